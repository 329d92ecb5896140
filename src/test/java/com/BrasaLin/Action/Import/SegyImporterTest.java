package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyImporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a SEG-Y file of three blank traces of 20 samples, written by the program's SEG-Y writer
	public static String writeSegy(File file) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = file.getPath();
		exporter.numSamples = 20;
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		for (int i = 0; i < 3; i++)
			ensemble.addTrace().data().insertArray(new float[20], 20);
		exporter.appendEnsemble(ensemble);
		return exporter.fileName;
	}

	// The main window's item fills the importer's parameters from the SEG-Y wizard's settings
	@Test
	public void anImportFromTheWizardSettingsStopsAtTheDictionaryCheck() throws Exception
	{
		SegyImportSettings settings = new SegyImportSettings();
		settings.fileList = new ArrayList<String>(Arrays.asList(writeSegy(new File(folder.getRoot(), "shot.sgy"))));
		settings.outputFile = "traces";
		SegyImporter importer = new SegyImporter();
		settings.save(importer.parameters);
		ActionQueue queue = new ActionQueue();
		queue.enqueue(importer);
		queue.waitFor();
		// the settings' keys and the importer's are its blanked string tables: every value lands in one slot, the
		// last one put (a flag), so the dictionary file name is not a file and the import stops before reading SEG-Y
		assertTrue(importer.failed);
		assertFalse(importer.storeHeaders);
		assertEquals(0, importer.segyFiles.size());
		assertEquals(Arrays.asList("shot.sgy"), Arrays.asList(folder.getRoot().list()));
	}
}

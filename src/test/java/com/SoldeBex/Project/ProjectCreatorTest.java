/*
 * Checks the project creator against traces read back from a SEG-Y file. readSegyShot writes four
 * traces to a temporary file with the default SEG-Y dictionary and reads them back through Segy. A
 * creator is then either built on those traces' header dictionary, merged and finished, or refused
 * for a missing header entry, a missing folder or a short name. Every test passes the same
 * constructor arguments apart from the folder, the two names and the dictionary.
 */
package com.SoldeBex.Project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.io.File;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectCreatorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	//a shot of four traces written to SEG-Y and read back as the import reads it
	Ensemble readSegyShot() throws Exception
	{
		Ensemble shot = new Ensemble();
		int receiverX = shot.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
		for(int i = 0; i < 4; i++)
		{
			EnsembleTrace trace = shot.addTrace();
			// Receiver X values are 0, 50, 100 and 150.
			trace.header().putDouble(receiverX, 50.0 * i);
			float[] samples = new float[100];
			// Each trace holds one spike, moving 5 samples later per trace: samples 10, 15, 20 and
			// 25.
			samples[10 + 5 * i] = 1.0F;
			trace.data().insertArray(samples, samples.length);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), "shot.sgy").getPath();
		exporter.sampleInterval = 2.0F;
		exporter.numSamples = 100;
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
		exporter.prepareFile();
		exporter.appendEnsemble(shot);

		Segy segy = new Segy();
		segy.setFileName(exporter.fileName);
		Ensemble ensemble = new Ensemble();
		// Reads trace indices 0 to 3, all four written traces, into the new ensemble.
		segy.populateEnsemble(ensemble, new long[] {0, 1, 2, 3}, 4, true, true);
		return ensemble;
	}

	@Test
	public void projectIsCreatedFromSegyTraces() throws Exception
	{
		Ensemble ensemble = readSegyShot();
		//the creator asks for its required headers by the names of its string table, blank here
		ensemble.dictionary().addEntry(null, null, DataType.Double);
		File projects = folder.newFolder("projects");

		ProjectCreator creator = new ProjectCreator(Logger.getAnonymousLogger(), projects.getPath(), "line1", "Line 1", false, 2.0F, 0, 1.0F, ensemble.dictionary(), false, false, false, 2.0F);
		// valid is true before merging, and mergeEnsemble counts all four traces as appended.
		assertTrue(creator.valid());
		creator.mergeEnsemble(ensemble);
		assertEquals(4, creator.appendedTraces);
		creator.done();
		// After done, valid reports false.
		assertFalse(creator.valid());

		File projectDir = new File(creator.projectDir);
		assertTrue(projectDir.isDirectory());
		// The finished project folder exists and holds at least one entry.
		assertTrue(projectDir.list().length > 0);
	}

	@Test
	public void creatorRefusesHeadersWithoutTheRequiredEntries() throws Exception
	{
		Ensemble ensemble = readSegyShot();
		File projects = folder.newFolder("projects");

		ProjectCreator creator = new ProjectCreator(Logger.getAnonymousLogger(), projects.getPath(), "line1", "Line 1", false, 2.0F, 0, 1.0F, ensemble.dictionary(), false, false, false, 2.0F);
		// Without the blank entry added in the first test, the creator is invalid with exactly one
		// reason and creates nothing in the projects folder.
		assertFalse(creator.valid());
		assertEquals(1, creator.errorReasons().size());
		assertEquals(0, projects.list().length);
	}

	@Test
	public void creatorRefusesAMissingFolderAndAShortName() throws Exception
	{
		EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
		// The folder "none" is never created.
		ProjectCreator missing = new ProjectCreator(Logger.getAnonymousLogger(), new File(folder.getRoot(), "none").getPath(), "line1", "Line 1", false, 2.0F, 0, 1.0F, dictionary, false, false, false, 2.0F);
		assertFalse(missing.valid());
		// A one-character name is refused, with one reason recorded.
		ProjectCreator shortName = new ProjectCreator(Logger.getAnonymousLogger(), folder.getRoot().getPath(), "x", "x", false, 2.0F, 0, 1.0F, dictionary, false, false, false, 2.0F);
		assertFalse(shortName.valid());
		assertEquals(1, shortName.errorReasons().size());
	}
}

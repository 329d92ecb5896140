/*
 * Writes six traces with shot numbers 1 to 6 and filters them through the header filter dialog.
 * The filter uses header index 9 with the range 2 to 4. The test checks that exactly the traces of
 * shots 2, 3 and 4 are copied, in order. As in the batch dialog test, the modal dialog is built on
 * its own thread, located by polling and driven on the event thread.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyHeaderFilterDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// six traces whose shot number (trace header bytes 9-12) is 1 to 6, written by the program's SEG-Y writer
	protected String writeSegy() throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), "six.sgy").getPath();
		exporter.numSamples = 50;
		// The exporter is given a header dictionary with the default entries, which the test
		// relies on to carry the shot id into the file.
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		// addEntry returns the header column index used below to store each trace's shot number.
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		for (int i = 1; i <= 6; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, i);
			trace.data().insertArray(new float[50], 50);
		}
		exporter.appendEnsemble(ensemble);
		return exporter.fileName;
	}

	/**
	 * Polls every 50 ms, up to 200 times or about 10 s. It returns null if no visible dialog
	 * appears, which the caller's assertNotNull then reports.
	 */
	protected static SegyHeaderFilterDialog showing() throws Exception
	{
		for (int wait = 0; wait < 200; wait++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof SegyHeaderFilterDialog && window.isVisible()) return (SegyHeaderFilterDialog) window;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void copiesTheTracesWhoseHeaderValueIsInTheRange() throws Exception
	{
		String input = writeSegy();
		String output = new File(folder.getRoot(), "kept.sgy").getPath();
		// the dialog is modal: it is opened on its own thread and driven from the event thread
		Thread opener = new Thread(() -> new SegyHeaderFilterDialog());
		opener.start();
		SegyHeaderFilterDialog dialog = showing();
		assertNotNull(dialog);
		boolean[] done = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog.inputFileWidget.setFileName(input);
			dialog.outputFileWidget.setFileName(output);
			// 9 is the first byte of the shot number.
			dialog.headerIndexField.setText("9");
			dialog.minValueField.setText("2");
			// Both ends of the range are kept: shots 2, 3 and 4, three of the six.
			dialog.maxValueField.setText("4");
			done[0] = dialog.runConversion();
			dialog.dispose();
		});
		// Waits up to 5 s for the opener thread to finish after dispose.
		opener.join(5000);
		assertTrue(done[0]);
		Segy kept = new Segy();
		kept.setFileName(output);
		assertEquals(3, kept.traceCount());
		Ensemble traces = new Ensemble();
		kept.populateEnsemble(traces, new long[] { 0, 1, 2 }, 3, false, false);
		// The shot entry is looked up in the dictionary read back from the file, so its value must
		// survive the round trip through the header bytes.
		int shot = traces.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
		for (int i = 0; i < 3; i++)
			assertEquals(i + 2, traces.trace(i).header().getInt(shot));
	}
}

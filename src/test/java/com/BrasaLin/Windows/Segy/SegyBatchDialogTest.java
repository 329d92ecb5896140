/*
 * Runs the SEG-Y batch dialog's check on a folder of two files sampled at 2 ms and expects both to
 * be rewritten with a 4 ms interval. The modal dialog is opened on a helper thread and found by
 * polling the open windows. It is then driven and disposed on the event thread, which lets the
 * helper's constructor call return.
 */
package com.BrasaLin.Windows.Segy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyBatchDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a SEG-Y file of three traces sampled every 2 ms, written by the program's SEG-Y writer
	protected String writeSegy(File directory, String name) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(directory, name).getPath();
		exporter.sampleInterval = 2.0F;
		exporter.numSamples = 20;
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		for (int i = 0; i < 3; i++)
			ensemble.addTrace().data().insertArray(new float[20], 20);
		exporter.appendEnsemble(ensemble);
		return exporter.fileName;
	}

	@Test
	public void checkSetsEveryFileOfTheFolderTo4Milliseconds() throws Exception
	{
		File source = folder.newFolder("source");
		String first = writeSegy(source, "a.sgy");
		String second = writeSegy(source, "b.sgy");
		// the dialog is modal: it is opened on its own thread and driven from the event thread
		Thread opener = new Thread(() -> new SegyBatchDialog());
		opener.start();
		SegyBatchDialog dialog = null;
		// Polls every 50 ms, up to 200 tries or about 10 s, until a visible SegyBatchDialog
		// appears.
		for (int wait = 0; wait < 200 && dialog == null; wait++, Thread.sleep(50))
			for (Window window : Window.getWindows())
				if (window instanceof SegyBatchDialog && window.isVisible()) dialog = (SegyBatchDialog) window;
		assertNotNull(dialog);
		// This final copy is needed because dialog is reassigned in the loop and so cannot be
		// captured by the lambda.
		SegyBatchDialog shown = dialog;
		boolean[] done = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// The source is given as the folder's path with a trailing separator. The result of
			// verifySegyFiles leaves the event thread through the array.
			shown.sourcePathField.setFileName(source.getPath() + File.separator);
			done[0] = shown.verifySegyFiles();
			shown.dispose();
		});
		// Waits up to 5 s for the opener thread, whose constructor returns once dispose closes the
		// modal dialog.
		opener.join(5000);
		assertTrue(done[0]);
		for (String file : new String[] { first, second })
		{
			Segy segy = new Segy();
			segy.setFileName(file);
			// The 4 ms interval is checked with zero tolerance.
			assertEquals(4.0F, segy.sampleInterval(), 0.0F);
		}
	}
}

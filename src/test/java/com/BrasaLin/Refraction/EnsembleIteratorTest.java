/*
 * Runs ensemble sequences that read a three-trace SEG-Y file. The first test fills the shared
 * settings sequence with an import and an export step, then clicks the main window's tools item on
 * the Swing thread. It checks that the output file holds three traces. The second test walks an
 * iterator over a separate sequence, starting with hasNext, and expects one ensemble of three
 * traces.
 */
package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.BrasaLin.Action.Import.SegyImporterTest;
import com.BrasaLin.Ensemble.Worker.Export.ExportSegy;
import com.BrasaLin.Ensemble.Worker.Import.ImportSegy;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Stack.StackMenuTest;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnsembleIteratorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The settings sequence reads a SEG-Y file of three traces and writes each ensemble to another
	@Test
	public void theToolsItemRunsTheSettingsSequenceOverItsEnsembles() throws Exception
	{
		File output = new File(folder.getRoot(), "out.sgy");
		EnsembleWorker_Sequence sequence = RefractionContext.getInstance().getSequence();
		// The sequence belongs to the shared context, so it is cleared before the test adds steps
		// and again afterwards.
		sequence.clear();
		ImportSegy input = new ImportSegy();
		input.parameterTree().string_put(ImportSegy.FILE, SegyImporterTest.writeSegy(new File(folder.getRoot(), "in.sgy")));
		sequence.add(input);
		ExportSegy export = new ExportSegy();
		export.parameterTree().string_put(ExportSegy.FILE, output.getPath());
		sequence.add(export);

		// The window is built and the item clicked on the event thread; invokeAndWait blocks until
		// that work returns, and the output is read only afterwards.
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuItem run = StackMenuTest.item(window.getJMenuBar(), "Run the sequence settings");
			assertNotNull(run);
			run.doClick();
			window.dispose();
		});
		sequence.clear();
		Segy segy = new Segy();
		segy.setFileName(output.getPath());
		// The export should hold the same three traces the input file was written with.
		assertEquals(3, segy.traceCount());
	}

	// An ordinary loop asks hasNext first, before any reset or next
	@Test
	public void hasNextBeforeResetStartsTheIteration() throws Exception
	{
		// A separate processing sequence, so the shared settings sequence is not touched.
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		ImportSegy input = new ImportSegy();
		input.parameterTree().string_put(ImportSegy.FILE, SegyImporterTest.writeSegy(new File(folder.getRoot(), "in.sgy")));
		sequence.add(input);
		EnsembleIterator ensembles = new EnsembleIterator(RefractionContext.getInstance(), true, sequence, "test");
		int count = 0;
		while(ensembles.hasNext())
		{
			assertEquals(3, ensembles.next().traceCount());
			count++;
		}
		// The three traces arrive as a single ensemble, so the loop runs exactly once.
		assertEquals(1, count);
	}
}

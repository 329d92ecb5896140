/*
 * JUnit tests of ActionQueue against a small opened project. An export run through
 * RefractionContext must finish off the test thread with full progress and one text file. A failed
 * first action must stop the queue, empty it and keep later actions from running. The setup writes
 * the project each test uses, and filesHolding checks for output by file content rather than by
 * name.
 */
package com.BrasaLin.Action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Action.JDBC.TraceTableExportAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ActionQueueTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File project;

	// A project folder with a one-column trace table of two rows
	@Before
	public void createProject() throws Exception
	{
		this.project = folder.newFolder("line1");
		// An empty parameter tree is saved as the project's parameter file.
		new ParameterTree().save(new File(this.project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int time = rows.column_append("time", DataType.Float);
		rows.putFloat(rows.row_increment(), time, 10.5f);
		rows.putFloat(rows.row_increment(), time, 20.5f);
		TraceTable_Huge traces = new TraceTable_Huge(new File(this.project, RefractionContext.TRACE_FOLDER).getPath(), "traces", rows, 8);
		traces.createAppender();
		traces.appendTable(rows);
		traces.finishedAppending(null);
		// Opened last, once the parameter file and the finished trace table are on disk.
		RefractionContext.openProject(this.project.getPath());
	}

	protected List<File> filesHolding(List<String> lines) throws Exception
	{
		List<File> found = new ArrayList<File>();
		// Only plain files directly in the project folder count, and their lines must match the
		// list exactly, header first.
		for (File file : this.project.listFiles())
			if (file.isFile() && Files.readAllLines(file.toPath()).equals(lines))
				found.add(file);
		return found;
	}

	@Test
	public void exportRunsToItsEndOffTheCallingThread() throws Exception
	{
		ActionQueue queue = RefractionContext.getInstance().getActions();
		ArrayList<Double> progress = new ArrayList<Double>();
		ArrayList<Thread> threads = new ArrayList<Thread>();
		// The monitor records the thread of each main message and every percentage for the checks
		// after waitFor.
		queue.setMonitor(new com.SoldeBex.Windows.Shared.IProgressMonitor()
		{
			public void setMessage_Level1(String message) { threads.add(Thread.currentThread()); }
			public void setMessage_Level2(String message) { }
			public void setPercentDone(double percent) { progress.add(percent); }
		});
		RefractionContext.getInstance().runAction(new TraceTableExportAction());
		queue.waitFor();

		assertNull(queue.getFailedAction());
		assertEquals(100.0, progress.get(progress.size() - 1), 0.0);
		// No main message may come from the test thread, which shows the export ran on another
		// thread.
		assertFalse(threads.contains(Thread.currentThread()));
		assertEquals(1, filesHolding(Arrays.asList("time", "10.5", "20.5")).size());
	}

	@Test
	public void failedActionStopsTheQueue() throws Exception
	{
		ActionQueue queue = new ActionQueue();
		TraceTableCsvImport missingFile = new TraceTableCsvImport();
		queue.add(missingFile);
		queue.add(new TraceTableExportAction());
		queue.start();
		queue.waitFor();

		// The import, given no input file, fails first; the same instance is reported, and the
		// export after it never writes its file.
		assertSame(missingFile, queue.getFailedAction());
		assertTrue(queue.getActions().isEmpty());
		assertTrue(filesHolding(Arrays.asList("time", "10.5", "20.5")).isEmpty());
	}
}

/*
 * Tests the dialog that adds a named pick column to the open project's trace table. The @Before
 * step writes a project folder whose trace table holds three rows with a float offset column, then
 * opens it as the current context. Each test builds the dialog inside onEventThread, which runs it
 * on the Swing event thread. The first test types a valid name, presses OK and reads the trace
 * table back to check what was added. The second checks which names leave OK disabled.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColumnNameDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A project folder with a trace table of three rows
	@Before
	public void createProject() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int offset = rows.column_append("offset", DataType.Float);
		// Three rows with offsets 0, 100 and 200.
		for (int i = 0; i < 3; i++)
			rows.putFloat(rows.row_increment(), offset, 100.0f * i);
		// The on-disk trace table is built from the in-memory rows.
		TraceTable_Huge traces = new TraceTable_Huge(new File(project, RefractionContext.TRACE_FOLDER).getPath(), "traces", rows, 8);
		// The rows are written through an appender that is created before the append and finished
		// after it, and only then is the project opened, so the context opens a table that already
		// holds all three rows.
		traces.createAppender();
		traces.appendTable(rows);
		traces.finishedAppending(null);
		// Makes this folder the current project, which the dialog's OK action and the later
		// getInstance call both use.
		RefractionContext.openProject(project.getPath());
	}

	@Test
	public void aPickColumnIsAddedWithoutPicks() throws Throwable
	{
		onEventThread(() -> {
			ColumnNameDialog dialog = new ColumnNameDialog();
			dialog.nameField.setText("first");
			assertTrue(dialog.okButton.isEnabled());
			dialog.okButton.doClick();

			assertTrue(dialog.accepted);
			ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
			// Copies the column names and drops offset, so only the columns the OK press added
			// remain; the size check of 1 rejects both no new column and several.
			ArrayList<String> added = new ArrayList<String>(table.columns());
			added.remove("offset");
			assertEquals(1, added.size());
			// Checks the end of the name rather than the whole name, so the stored column name may
			// carry text before the typed one.
			assertTrue(added.get(0).endsWith("first"));
			int column = table.column_indexOfColumn(added.get(0));
			// Each of the three rows must hold -9999 exactly (zero tolerance), so the new column
			// starts with no picks in it.
			for (long row = 0; row < table.rowCount(); row++)
				assertEquals(-9999.0f, table.getFloat(row, column), 0.0f);
			return null;
		});
	}

	@Test
	public void namesThatAreTooShortOrNotAlphanumericAreRefused() throws Throwable
	{
		onEventThread(() -> {
			ColumnNameDialog dialog = new ColumnNameDialog();
			// "ab" is too short, "two words" contains a space and "9lives" starts with a digit;
			// "lives9" then shows that a digit after the first character is accepted.
			for (String name : new String[] { "ab", "two words", "9lives" })
			{
				dialog.nameField.setText(name);
				assertFalse(name, dialog.okButton.isEnabled());
			}
			dialog.nameField.setText("lives9");
			assertTrue(dialog.okButton.isEnabled());
			dialog.dispose();
			return null;
		});
	}

	// Runs the Swing work on the event thread and passes on what it throws
	protected static void onEventThread(Callable<Object> work) throws Throwable
	{
		// A one-element array lets the lambda hand its throwable out. Catching inside the runnable
		// and rethrowing after invokeAndWait returns gives JUnit the original AssertionError, not
		// the InvocationTargetException that invokeAndWait would wrap it in.
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try { work.call(); }
			catch (Throwable t) { thrown[0] = t; }
		});
		if (thrown[0] != null)
			throw thrown[0];
	}
}

/*
 * Checks that the arrival-time adjuster tab, opened by the picking menu's tools item, writes one
 * value per shot into the project's shot table at that shot's row. The test replaces a project's
 * trace files with one trace table holding a single row for shot 101 with the value 10. It then
 * opens the project, clicks "Apply to shots" on the selected tab, and reads the shot table column
 * found by the same null name.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArrivalTimeAdjusterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Depth-first search for a button with exactly this text; returns null when there is none.
	 */
	protected static JButton button(Container container, String text)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			if (child instanceof Container && button((Container) child, text) != null) return button((Container) child, text);
		}
		return null;
	}

	@Test
	public void theValueOfEachShotIsWrittenAtItsRow() throws Exception
	{
		// the stations of a line, and a trace of the second shot in a table whose name and value column have the blanked names
		File project = new File(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		File traceFolder = new File(project, RefractionContext.TRACE_FOLDER);
		// The trace files made by the project builder are removed, so only the table written below
		// is read.
		for (File file : traceFolder.listFiles())
			file.delete();
		Table_Memory rows = new Table_Memory();
		int shot = rows.column_append(RefractionContext.SHOT_COLUMN, DataType.Int);
		// The value column is named null, and the same null name is used to find the result column
		// below.
		int value = rows.column_append(null, DataType.Float);
		rows.putInt(rows.row_increment(), shot, 101);
		rows.putFloat(0, value, 10f);
		TraceTable_Huge traces = new TraceTable_Huge(traceFolder.getPath(), null, rows, 8);
		traces.createAppender();
		traces.appendTable(rows);
		// Appending ends before openProject, so the project reads the finished table.
		traces.finishedAppending(null);
		RefractionContext context = RefractionContext.openProject(project.getPath());

		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			new PickingMenu(new JMenuBar()).toolsItem.doClick();
			// The button is searched for in the tab the window currently has selected.
			button((Container) window.getTabs().getSelectedComponent(), "Apply to shots").doClick();
			window.dispose();
		});
		// the value plus half of it (50 %), at the row of shot 101
		int column = context.shotTable().column_indexOfColumn(null);
		// Row 0 (shot 100) has no trace and stays 0; row 1 (shot 101) gets 10 + 10 × 50 % = 15.
		assertEquals(0.0, context.shotTable().getDouble(0, column), 0.0);
		assertEquals(15.0, context.shotTable().getDouble(1, column), 1e-6);
	}
}

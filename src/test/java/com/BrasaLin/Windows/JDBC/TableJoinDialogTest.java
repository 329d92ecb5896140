/*
 * Builds a project whose shot and receiver tables share x and y, then checks the columns that
 * TableJoinDialog and NearestValueDialog offer. refreshLeftColumns and refreshRightColumns rebuild
 * the join dialog's column lists from the state of its two keep boxes, so each box is set before
 * the refresh it affects.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableJoinDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Creates a one-row table of Double columns in the given order, fills them with 1.0, 2.0, 3.0
	 * and so on, and inserts it through the open connection.
	 */
	static void createTable(DatabaseConnection connection, String name, String... columns) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		for (String column : columns)
			table.column_append(column, DataType.Double);
		int row = table.row_increment();
		for (int j = 0; j < columns.length; j++)
			table.putDouble(row, j, j + 1.0);
		connection.createTable(table);
		connection.insertRows(table, 0);
	}

	// a project whose shot table has x, y and elevation, and whose receiver table has x, y and depth
	String createProject() throws Exception
	{
		File path = folder.newFolder("line1");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		createTable(connection, RefractionContext.SHOT_TABLE, "x", "y", "elevation");
		createTable(connection, RefractionContext.RECEIVER_TABLE, "x", "y", "depth");
		// The connection is closed before the test opens the project on the same database file.
		connection.close();
		return path.getPath();
	}

	@Test
	public void joinColumnsFollowTheChosenTables() throws Exception
	{
		RefractionContext.openProject(createProject());
		TableJoinDialog dialog = new TableJoinDialog(RefractionContext.SHOT_TABLE);
		dialog.refreshLeftColumns();
		// With the matched box in its starting state, the left list holds two columns, with y
		// second.
		assertEquals(2, dialog.leftColumnCombo.getItemCount());
		assertTrue("y".equalsIgnoreCase(dialog.leftColumnCombo.getItemAt(1)));

		dialog.keepMatchedBox.setSelected(false);
		// Clearing the matched box lists all three shot columns, with elevation last.
		dialog.refreshLeftColumns();
		assertEquals(3, dialog.leftColumnCombo.getItemCount());
		assertTrue("elevation".equalsIgnoreCase(dialog.leftColumnCombo.getItemAt(2)));

		dialog.keepMatchedBox.setSelected(true);
		dialog.keepUnmatchedBox.setSelected(false);
		dialog.refreshRightColumns();
		assertTrue("depth".equalsIgnoreCase(dialog.rightColumnCombo.getItemAt(2)));
		dialog.dispose();
	}

	@Test
	public void nearestValuesListTheValueColumnsOfTheDatabase() throws Exception
	{
		RefractionContext.openProject(createProject());
		NearestValueDialog dialog = new NearestValueDialog(RefractionContext.SHOT_TABLE);
		// Two value columns are offered, x then y, which are the names both tables share.
		assertEquals(2, dialog.valueCombo.getItemCount());
		assertTrue("x".equalsIgnoreCase(dialog.valueCombo.getItemAt(0)) && "y".equalsIgnoreCase(dialog.valueCombo.getItemAt(1)));
		dialog.dispose();
	}
}

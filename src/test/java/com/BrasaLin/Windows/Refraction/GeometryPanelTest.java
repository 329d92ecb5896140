/*
 * Checks that the first item of the project menu opens a GeometryPanel with one tab per table of
 * the project database. createProject writes an empty parameter file and a database with two
 * tables. The shot table has three rows with ids 100 to 102, and the receiver table has five rows
 * with ids 100 to 104. The project is opened in RefractionContext before the main window is built,
 * so the menu acts on it.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeometryPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a project folder with a database that holds a shot table of three rows and a receiver table of five
	String createProject() throws Exception
	{
		File path = folder.newFolder("line1");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		// The database folder is created first so that the connection can make its file inside it.
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		String[] names = { RefractionContext.SHOT_TABLE, RefractionContext.RECEIVER_TABLE };
		for (int t = 0; t < 2; t++)
		{
			Table_Memory table = new Table_Memory();
			table.setName(names[t]);
			int id = table.column_append("id", DataType.Int);
			// 3 + 2t rows: 3 for the shot table and 5 for the receiver table, with ids 100 + i.
			for (int i = 0; i < 3 + 2 * t; i++)
				table.putInt(table.row_increment(), id, 100 + i);
			connection.createTable(table);
			// Rows are inserted from row 0, so every row built above is written.
			connection.insertRows(table, 0);
		}
		// The connection is closed before the test opens the project, which reads the same file.
		connection.close();
		return path.getPath();
	}

	@Test
	public void projectMenuShowsTheTablesOfTheProjectDatabase() throws Exception
	{
		RefractionContext.openProject(createProject());
		MainWindow window = new MainWindow();
		JMenu projectMenu = window.getJMenuBar().getMenu(0);
		assertEquals("Project database tables", projectMenu.getItem(0).getText());
		projectMenu.getItem(0).doClick();

		JTabbedPane tabs = window.getTabs();
		// The menu item adds exactly one tab, the geometry panel, which itself holds one tab per
		// table.
		assertEquals(1, tabs.getTabCount());
		JTabbedPane tables = (JTabbedPane) tabs.getComponentAt(0);
		assertTrue(tables instanceof GeometryPanel);
		assertEquals(2, tables.getTabCount());
		// The receiver tab is looked up by name, not by position.
		int receivers = tables.indexOfTab(RefractionContext.RECEIVER_TABLE);
		// Each table sits in a scroll pane, so it is read from the viewport.
		JTable table = (JTable) ((JScrollPane) tables.getComponentAt(receivers)).getViewport().getView();
		assertEquals(5, table.getRowCount());
		// The fifth row holds id 104; trim() allows for spaces around the value's string form.
		assertEquals("104", String.valueOf(table.getValueAt(4, 0)).trim());
		window.dispose();
	}
}

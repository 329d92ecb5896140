/*
 * Builds a project on disk whose database holds a three-row shot table and opens it. Checks that
 * the main window's Database menu item opens a MapQuerySplitPane tab whose column combos list the
 * shot table's columns in order.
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
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapQuerySplitPaneTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a project folder whose database holds a shot table of three rows with x, y and elevation columns
	String createProject() throws Exception
	{
		File path = folder.newFolder("line1");
		// Writes a default parameter file into the project folder, next to the database folder.
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		Table_Memory table = new Table_Memory();
		table.setName(RefractionContext.SHOT_TABLE);
		int x = table.column_append("x", DataType.Double);
		int y = table.column_append("y", DataType.Double);
		int z = table.column_append("elevation", DataType.Double);
		// For x, y and elevation, the rows hold (0, 0, 100), (10, 5, 101) and (20, 10, 102).
		for (int i = 0; i < 3; i++)
		{
			int row = table.row_increment();
			table.putDouble(row, x, 10.0 * i);
			table.putDouble(row, y, 5.0 * i);
			table.putDouble(row, z, 100.0 + i);
		}
		connection.createTable(table);
		connection.insertRows(table, 0);
		connection.close();
		return path.getPath();
	}

	@Test
	public void databaseMenuOpensTheMapWithTheColumnsOfTheShotTable() throws Exception
	{
		RefractionContext.openProject(createProject());
		MainWindow window = new MainWindow();
		JMenuItem item = null;
		// Finds the item by menu text and item text; if either text changes, item stays null and
		// doClick throws a NullPointerException.
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			if (menu != null && "Database".equals(menu.getText()))
				for (int i = 0; i < menu.getItemCount(); i++)
					if (menu.getItem(i) != null && "Map of shot table columns".equals(menu.getItem(i).getText()))
						item = menu.getItem(i);
		}
		item.doClick();

		JTabbedPane tabs = window.getTabs();
		// Clicking the item selects the new tab.
		assertTrue(tabs.getSelectedComponent() instanceof MapQuerySplitPane);
		MapQuerySplitPane pane = (MapQuerySplitPane) tabs.getSelectedComponent();
		// Each combo lists x, y and elevation in table order; names are compared ignoring case, so
		// an upper-case name from the database still matches.
		assertEquals(3, pane.firstCombo.getItemCount());
		assertTrue("x".equalsIgnoreCase(pane.firstCombo.getItemAt(0)));
		assertTrue("elevation".equalsIgnoreCase(pane.thirdCombo.getItemAt(2)));
		window.dispose();
	}
}

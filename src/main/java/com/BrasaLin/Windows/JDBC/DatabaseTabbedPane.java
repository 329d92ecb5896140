package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionProject;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * Tabs with the tables of a project database, one tab a table.
 */
public abstract class DatabaseTabbedPane extends JTabbedPane
{
	public static final int MAX_ROWS = 100000;

	protected DatabaseConnection database;
	protected RefractionProject kind;

	public DatabaseTabbedPane(DatabaseConnection database, String name, RefractionProject kind)
	{
		this.database = database;
		this.kind = kind;
		setName(name);
		refresh();
	}

	public void refresh()
	{
		try
		{
			removeAll();
			if (database == null)
				return;
			for (String tableName : database.getTableNames())
			{
				Table_Abstract table = database.query(tableName, "SELECT * FROM \"" + tableName + "\"", MAX_ROWS);
				if (table != null)
					addTab(tableName, new JScrollPane(new JTable(new EditableTableModel(table))));
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// the marker that the JDBC dialogs check before they change a table; null while nothing blocks them
	public static String getKeyPrefix()
	{
		return null;
	}
}

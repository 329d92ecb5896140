/*
 * Loads every .csv file of a folder into an in-memory H2 database when constructed, and writes
 * each later change back to disk through the tableChanged hook. Each file becomes a table named
 * after the file without its extension. The table is built by createTextTable from the file's
 * header row and its values read as strings.
 */
package com.BrasaLin.JDBC;

import org.h2.tools.Csv;

import java.io.File;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

// a folder of CSV files, one table a file (name.csv); tables are worked on in memory and written back to their files.
public class CsvTableSource extends DatabaseConnection {

	protected File folder;

	public CsvTableSource(String connectString) throws Exception {
		folder = new File(connectString);
		// An unnamed in-memory database, so the tables exist only while this connection is open.
		connection = DriverManager.getConnection("jdbc:h2:mem:" + H2_SETTINGS);
		try {
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".csv"));
		// listFiles gives null when the folder is not a readable directory, which leaves the
		// database with no tables.
		for (File file : files == null ? new File[0] : files) {
			try (ResultSet result = new Csv().read(file.getAbsolutePath(), null, null)) {
				ArrayList<String> columnNames = new ArrayList<String>();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++)
					columnNames.add(result.getMetaData().getColumnLabel(i));
				ArrayList<String[]> rows = new ArrayList<String[]>();
				while (result.next()) {
					String[] row = new String[columnNames.size()];
					for (int i = 0; i < row.length; i++)
						row[i] = result.getString(i + 1);
					rows.add(row);
				}
				// Cutting the last four characters works for the extension in any case, so
				// Wells.CSV becomes table Wells.
				createTextTable(file.getName().substring(0, file.getName().length() - 4), columnNames, rows);
			}
		}
		} catch (Exception e) {
			connection.close();
			throw e;
		}
	}

	protected void tableChanged(String tableName) throws Exception {
		// A null name first deletes the files of tables that no longer exist, then rewrites every
		// remaining table in full.
		if (tableName == null) {
			File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".csv"));
			for (File file : files == null ? new File[0] : files)
				if (!tableExists(file.getName().substring(0, file.getName().length() - 4)))
					file.delete();
			for (String name : getTableNames())
				tableChanged(name);
			return;
		}
		File file = new File(folder, tableName + ".csv");
		if (!tableExists(tableName)) {
			file.delete();
			return;
		}
		try (Statement statement = connection.createStatement()) {
			new Csv().write(file.getAbsolutePath(), statement.executeQuery("SELECT * FROM " + quote(tableName)), null);
		}
	}
}

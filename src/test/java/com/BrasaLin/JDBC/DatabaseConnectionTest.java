/*
 * Round-trips Table_Memory tables through two DatabaseConnection implementations. One is
 * JdbcTableSource, opened either with false and a file path or with true and an empty path; the
 * other is CsvTableSource over a folder of .csv files. Each test creates a table, inserts rows,
 * and reads them back with SQL, checking column types and values. It closes the connection at the
 * end so the stored data can be reopened.
 */
package com.BrasaLin.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Three rows: ShotId 100 to 102, Easting 5000.5 to 5002.5 and labels S0 to S2. Only the middle
	 * row is Dead.
	 */
	static Table_Memory shots() throws Exception {
		Table_Memory table = new Table_Memory();
		table.setName("Shots");
		table.column_append("ShotId", DataType.Int);
		table.column_append("Easting", DataType.Double);
		table.column_append("Label", DataType.Text);
		table.column_append("Dead", DataType.Bool);
		for (int i = 0; i < 3; i++) {
			int row = table.row_increment();
			table.putInt(row, 0, 100 + i);
			table.putDouble(row, 1, 5000.5 + i);
			table.putString(row, 2, "S" + i);
			table.putBool(row, 3, i == 1);
		}
		return table;
	}

	@Test
	public void tableWrittenToTheProjectDatabaseReadsBack() throws Exception {
		// newFolder creates project/database, and the database takes the name project inside it.
		String path = new File(folder.newFolder("project", "database"), "project").getPath();
		DatabaseConnection db = new JdbcTableSource(false, path);
		db.createTable(shots());
		// A start of 1 leaves out the first row, so two rows beginning at ShotId 101 read back.
		db.insertRows(shots(), 1);
		db.close();

		// Reopening after close shows that the rows were kept at the path.
		db = new JdbcTableSource(false, path);
		// Table lookups ignore case: SHOTS and shots both find the table created as Shots. Column
		// names still come back in the case they were created with.
		assertTrue(db.tableExists("SHOTS"));
		assertEquals(Arrays.asList("ShotId", "Easting", "Label", "Dead"), db.getColumnNames("shots"));
		Table_Abstract read = db.query("Shots", "SELECT * FROM Shots ORDER BY ShotId", 0);
		assertEquals(2, read.row_count());
		assertEquals(DataType.Int, read.column_type(0));
		assertEquals(DataType.Double, read.column_type(1));
		assertEquals(DataType.Bool, read.column_type(3));
		assertEquals(101, read.getInt(0, 0));
		assertEquals(5002.5, read.getDouble(1, 1), 0.0);
		assertEquals("S2", read.getString(1, 2));
		// Row 0 is ShotId 101, the Dead row.
		assertTrue(read.getBool(0, 3));
		// A last argument of 0 reads all rows; 1 gives one row.
		assertEquals(1, db.query("Shots", "SELECT * FROM Shots", 1).row_count());
		db.close();
	}

	@Test
	public void columnUpdatedByKeyAndAddedWhenMissing() throws Exception {
		DatabaseConnection db = new JdbcTableSource(true, "");
		Table_Memory table = shots();
		db.createTable(table);
		db.insertRows(table, 0);
		// Row 2's Easting becomes −1 in memory, and a Static column is added with 0, 0.5 and 1.
		// Both columns are then written back to the rows with matching keys.
		table.putDouble(2, 1, -1.0);
		int statics = table.column_append("Static", DataType.Float);
		for (int row = 0; row < 3; row++)
			table.putFloat(row, statics, row * 0.5f);
		db.updateColumn(table, "Easting");
		db.updateColumn(table, "Static");
		// writeDouble sets Easting for ShotId 100 only, after the column update, so row 0 reads 7.
		db.writeDouble("Shots", "Easting", 100, 7.0);
		Table_Abstract read = db.query("Shots", "SELECT Easting, Static FROM Shots ORDER BY ShotId", 0);
		assertEquals(7.0, read.getDouble(0, 0), 0.0);
		assertEquals(-1.0, read.getDouble(2, 0), 0.0);
		// Static was added as a Float column, and row 2 holds 2 × 0.5 = 1.
		assertEquals(DataType.Float, read.column_type(1));
		assertEquals(1.0f, read.getFloat(2, 1), 0.0f);
		// A table's common names with itself begin with its four first columns.
		assertEquals(Arrays.asList("ShotId", "Easting", "Label", "Dead"), db.getCommonColumnNames("Shots", "Shots").subList(0, 4));
		db.dropTable("Shots");
		assertFalse(db.tableExists("Shots"));
		// Querying a dropped table gives null.
		assertNull(db.query("Shots", "SELECT * FROM Shots", 0));
		db.close();
	}

	@Test
	public void bigintColumnReadsBackAsLong() throws Exception {
		DatabaseConnection db = new JdbcTableSource(true, "");
		Table_Memory table = new Table_Memory();
		table.setName("Traces");
		table.column_append("Offset", DataType.Long);
		// 5,000,000,000 is above Integer.MAX_VALUE, so it comes back intact only through a 64-bit
		// column.
		table.putLong(table.row_increment(), 0, 5000000000L);
		db.createTable(table);
		db.insertRows(table, 0);
		Table_Abstract read = db.query("Traces", "SELECT * FROM Traces", 0);
		assertEquals(DataType.Long, read.column_type(0));
		assertEquals(5000000000L, read.getLong(0, 0));
		db.close();
	}

	@Test
	public void csvFolderReadsTypedTablesAndWritesThemBack() throws Exception {
		File csv = folder.newFolder("csv");
		// Row 2 has an empty Depth. The WHERE keeps only the 12.5 row, and Depth is still typed as
		// a double.
		Files.write(new File(csv, "Uphole.csv").toPath(), "Station,Depth,Name\n1,12.5,A\n2,,B\n".getBytes());
		DatabaseConnection source = new CsvTableSource(csv.getPath());
		// Table names are the file names without .csv.
		assertEquals(Arrays.asList("Uphole"), source.getTableNames());
		Table_Abstract table = source.query("Uphole", "SELECT * FROM Uphole WHERE Depth > 10", 0);
		assertEquals(1, table.row_count());
		assertEquals(DataType.Double, table.column_type(1));
		assertEquals(DataType.Text, table.column_type(2));
		assertEquals(12.5, table.getDouble(0, 1), 0.0);
		source.createTable(shots());
		source.insertRows(shots(), 0);
		source.close();
		// A header line plus three rows: the written table is in Shots.csv once the source is
		// closed.
		assertEquals(4, Files.readAllLines(new File(csv, "Shots.csv").toPath()).size());
	}

	@Test
	public void tableDroppedByStatementStaysGoneFromTheCsvFolder() throws Exception {
		File csv = folder.newFolder("csv");
		Files.write(new File(csv, "Uphole.csv").toPath(), "Station,Depth\n1,12.5\n".getBytes());
		Files.write(new File(csv, "Shots.csv").toPath(), "ShotId\n100\n".getBytes());
		DatabaseConnection source = new CsvTableSource(csv.getPath());
		// The drop is issued as SQL through the CSV source. After reopening, only Shots is listed,
		// so Uphole no longer appears among the folder's tables.
		source.executeStatement("DROP TABLE Uphole");
		source.close();
		source = new CsvTableSource(csv.getPath());
		assertEquals(Arrays.asList("Shots"), source.getTableNames());
		source.close();
	}
}

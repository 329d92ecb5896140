/*
 * Tests an in-memory table with typed columns: conversion between puts and gets, fixed-width
 * string output, row deletion and out-of-range errors, and a binary save and read. It also covers
 * appending one table to another and the trip through ensemble trace headers and back. The
 * stations helper builds the shared fixture of three rows over five columns of different types.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Ensemble.Ensemble;

public class Table_MemoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Three rows: ID 100 to 102, X 1000.25 to 1002.25, Live false only on row 1, UID above the int
	 * range, and labels S0 to S2.
	 */
	private Table_Memory stations() throws Exception {
		Table_Memory table = new Table_Memory();
		table.setName("Shot");
		int id = table.column_append("ID", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int live = table.column_append("Live", DataType.Bool);
		int uid = table.column_append("UID", DataType.Long);
		int label = table.column_append("Label", DataType.Text);
		for (int i = 0; i < 3; i++) {
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, 1000.25 + i);
			table.putBool(row, live, i != 1);
			table.putLong(row, uid, 5000000000L + i);
			table.putString(row, label, "S" + i);
		}
		return table;
	}

	@Test
	public void columnsKeepTheirTypeAndConvertValues() throws Exception {
		Table_Memory table = stations();
		// Appending "x" returns 1, the index of the existing X column, so column names match
		// without regard to case and no column is added.
		assertEquals(1, table.column_append("x", DataType.Double));
		assertEquals(DataType.Long, table.column_type(3));

		// 7.6 put into the int ID column reads back as 8, so the value is rounded, not truncated.
		table.putDouble(0, 0, 7.6);
		assertEquals(8, table.getInt(0, 0));
		// Text with surrounding spaces is parsed into the int column.
		table.putString(1, 0, " 42 ");
		assertEquals(42, table.getInt(1, 0));
		assertEquals("1001.25", table.getString(1, 1));
		// A width shorter than the text cuts it to 4 characters; a wider one pads it with spaces
		// on the right to 10.
		assertEquals("1001", table.getString(1, 1, 4));
		assertEquals("1001.25   ", table.getString(1, 1, 10));
		assertFalse(table.getBool(1, 2));
		assertEquals(5000000002L, table.getLong(2, 3));
		assertEquals("S2", table.getString(2, 4));

		// Deleting row 0 moves the other rows up, so S1 now sits in row 0.
		table.row_delete(0);
		assertEquals(2, table.row_count());
		assertEquals("S1", table.getString(0, 4));
		// After the deletion only rows 0 and 1 exist, so reading row 2 must throw.
		try {
			table.getInt(2, 0);
			fail("a row past the end is refused");
		} catch (Exception expected) {
		}
		// An unknown column name must throw rather than return an index.
		try {
			table.column_indexOfColumn("Y");
			fail("a missing column is refused");
		} catch (Exception expected) {
		}
	}

	@Test
	public void binaryFileReadsBackTheTable() throws Exception {
		Table_Memory table = stations();
		// The trace header index of row 2 is saved in the binary file and read back.
		table.traceHeader_setIndex(2, 17);
		File file = folder.newFile("shot.bin");
		table.saveBinary(file.getPath());

		Table_Memory read = new Table_Memory();
		read.readBinary(file.getPath());
		assertEquals("Shot", read.name());
		assertEquals(3, read.row_count());
		assertEquals(table.column_listOfNames(), read.column_listOfNames());
		assertEquals(1002.25, read.getDouble(2, 1), 0.0);
		assertTrue(read.getBool(2, 2));
		assertEquals(5000000002L, read.getLong(2, 3));
		assertEquals("S2", read.getString(2, 4));
		assertEquals(17, read.traceHeader_getIndex(2));
	}

	@Test
	public void tablesGoThroughEnsemblesAndAppend() throws Exception {
		Table_Memory table = stations();
		Table_Memory copy = new Table_Memory();
		// The copy starts with only an ID column. append returns 0 here and brings in the four
		// other columns, so all three rows arrive with every value.
		copy.column_append("ID", DataType.Int);
		assertEquals(0, copy.append(table));
		assertEquals(3, copy.row_count());
		assertEquals(5, copy.column_count());
		assertEquals(102, copy.getInt(2, 0));
		assertEquals("S2", copy.getString(2, 4));
		// createMapID maps each ID to its row, so 102 leads to row 2.
		assertEquals(2, table.createMapID().get(102));

		Ensemble ensemble = new Ensemble();
		// Each row becomes one trace whose headers are filed under the table's name, Shot, and the
		// column name.
		table.fillEnsemble(ensemble);
		assertEquals(3, ensemble.traceCount());
		int xEntry = ensemble.dictionary().getEntryIndex("Shot", "X");
		assertEquals(1001.25, ensemble.trace(1).header().getDouble(xEntry), 1e-9);

		ensemble.trace(1).header().putDouble(xEntry, 7.5);
		// Writing the ensemble back updates the three existing rows in place rather than adding
		// rows, and headers left alone, such as ID, keep their values.
		table.populateFromEnsemble(ensemble);
		assertEquals(3, table.row_count());
		assertEquals(7.5, table.getDouble(1, 1), 0.0);
		assertEquals(101, table.getInt(1, 0));
	}
}

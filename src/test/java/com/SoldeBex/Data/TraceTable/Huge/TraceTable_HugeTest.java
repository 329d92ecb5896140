/*
 * Tests a disk-backed trace table written into a folder in batches by TraceTable_Huge and reopened
 * through TraceTable_Huge_Wrapper. The writer takes its columns from a template table or ensemble
 * and appends batches. It is closed with finishedAppending before a wrapper reads the same folder.
 * Changes made after reopening are written with saveCurrentSection or mergeHeaderValue, and each
 * check opens the folder again to show they reached the disk.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

public class TraceTable_HugeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Row i gets shot i / 4, offset 12.5 * i and UID 10000000000 + i, so shots repeat in fours and
	 * UIDs need a long.
	 */
	private Table_Memory traces(int first, int count) throws Exception {
		Table_Memory table = new Table_Memory();
		table.setName("Trace");
		int shot = table.column_append("Shot", DataType.Int);
		int offset = table.column_append("Offset", DataType.Float);
		int uid = table.column_append("UID", DataType.Long);
		for (int i = first; i < first + count; i++) {
			int row = table.row_increment();
			table.putInt(row, shot, i / 4);
			table.putFloat(row, offset, 12.5F * i);
			table.putLong(row, uid, 10000000000L + i);
		}
		return table;
	}

	@Test
	public void tableWrittenInBatchesReadsBackFromItsFolder() throws Exception {
		String dir = folder.newFolder("traces").getPath();
		Table_Memory batch = traces(0, 6);
		// The first batch serves as the column template and is then appended as data too.
		TraceTable_Huge writer = new TraceTable_Huge(dir, "Trace", batch, 8);
		writer.appendTable(batch);
		writer.appendTable(traces(6, 4));
		writer.finishedAppending(null);

		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(dir);
		ITraceTable table = wrapper.traceTable();
		assertEquals(10L, table.rowCount());
		assertEquals(Arrays.asList("Shot", "Offset", "UID"), table.columns());
		// The lower-case fragment "off" selects Offset alone, so the name filter ignores case.
		assertEquals(Arrays.asList("Offset"), table.columns("off"));
		// Unlike Table_Memory, a missing column gives -1 here instead of throwing.
		assertEquals(-1, table.column_indexOfColumn("Receiver"));
		// Row 9 has shot 9 / 4 = 2, and row 7 has offset 12.5 * 7 = 87.5.
		assertEquals(2, table.getInt(9, 0));
		assertEquals(87.5F, table.getFloat(7, 1), 0.0F);
		assertEquals(10000000009L, table.getLong(9, 2));

		int pick = table.column_append("Pick", DataType.Float);
		// setColumnValue fills the new Pick column with -9999 on every row; then row 3 alone is
		// set to 41.5.
		table.setColumnValue(pick, -9999.0F);
		table.putFloat(3, pick, 41.5F);
		table.saveCurrentSection();

		// Reopening from disk shows that the added Float column and both of its values were saved.
		ITraceTable reopened = new TraceTable_Huge_Wrapper(dir).traceTable();
		assertEquals(DataType.Float, reopened.column_type(3));
		assertEquals(41.5F, reopened.getFloat(3, 3), 0.0F);
		assertEquals(-9999.0F, reopened.getFloat(4, 3), 0.0F);

		Table_Memory section = new Table_Memory();
		// Asking for 5 rows from row 8 of a 10-row table yields 2, and row 8's offset is 12.5 * 8
		// = 100.
		reopened.populateTable(section, 8, 5);
		assertEquals(2, section.row_count());
		assertEquals(100.0, section.getDouble(0, 1), 0.0);
	}

	@Test
	public void largeLongValuesSurviveAppendAndSave() throws Exception {
		String dir = folder.newFolder("uids").getPath();
		Table_Memory batch = traces(0, 2);
		// 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so it reads back
		// unchanged only if the long is never narrowed to a double.
		batch.putLong(1, 2, 9007199254740993L);
		TraceTable_Huge table = new TraceTable_Huge(dir, "Trace", batch, 8);
		table.appendTable(batch);
		table.finishedAppending(null);
		// putInt into the long UID column stores 7, which is read back later as 7L.
		table.putInt(0, 2, 7);
		table.saveCurrentSection();

		ITraceTable reopened = new TraceTable_Huge_Wrapper(dir).traceTable();
		assertEquals(7L, reopened.getLong(0, 2));
		assertEquals(9007199254740993L, reopened.getLong(1, 2));
	}

	@Test
	public void gathersComeFromTheRowsOfAKeyAndMergeBack() throws Exception {
		String dir = folder.newFolder("gathers").getPath();
		Ensemble template = new Ensemble();
		int shot = template.dictionary().addEntry("Trace", "Shot", DataType.Int);
		int offset = template.dictionary().addEntry("Trace", "Offset", DataType.Float);
		template.dictionary().addEntry("Receiver", "Elevation", DataType.Double);
		for (int i = 0; i < 8; i++) {
			template.addTrace().header().putInt(shot, i / 4);
			template.trace(i).header().putFloat(offset, 10.0F * i);
		}
		// The template's dictionary has three entries, but only the two filed under Trace become
		// columns, as the column count of 2 shows.
		TraceTable_Huge writer = new TraceTable_Huge(dir, "Trace", template, 6);
		// appendEnsemble returns the number of traces added, 8.
		assertEquals(8, writer.appendEnsemble(template));
		writer.finishedAppending(null);
		assertEquals(2, writer.column_count());

		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(dir);
		Ensemble gather = new Ensemble();
		// Selects the traces whose Shot is 1, rows 4 to 7; the second of them is row 5, with
		// offset 10 * 5 = 50.
		wrapper.populateEnsemble(gather, "Shot", 1, 1);
		assertEquals(4, gather.traceCount());
		int entry = gather.dictionary().getEntryIndex("Trace", "Offset");
		assertEquals(50.0, gather.trace(1).header().getDouble(entry), 0.0);

		int pick = gather.dictionary().addEntry("Trace", "Pick", DataType.Float);
		gather.trace(1).header().putFloat(pick, 33.0F);
		// mergeHeaderValue writes the gather's Pick header back to the matching row, here row 5,
		// and the reopened table shows it was saved.
		wrapper.traceTable().mergeHeaderValue(gather, "Pick");
		ITraceTable reopened = new TraceTable_Huge_Wrapper(dir).traceTable();
		assertEquals(33.0F, reopened.getFloat(5, reopened.column_indexOfColumn("Pick")), 0.0F);
	}
}

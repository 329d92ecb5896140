package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The scan's row rule: offset window, column ranges and include/exclude, on a trace table of three picks
public class TraceTableScannerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected TraceTable_Huge picks() throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int pick = rows.column_append("pick", DataType.Float);
		for (float value : new float[] { 5f, 6f, 7f })
			rows.putFloat(rows.row_increment(), pick, value);
		TraceTable_Huge table = new TraceTable_Huge(folder.newFolder().getPath(), "traces", rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
		return table;
	}

	// Offsets of the three rows and whether each meets the column range
	protected void runRows(TraceTableScanner scanner, double[] offsets, boolean[] inRange) throws Exception
	{
		TraceScanner.ColumnRange range = new TraceScanner.ColumnRange();
		scanner.activeRanges.add(range);
		for (int row = 0; row < offsets.length; row++)
		{
			scanner.rowIndex = row;
			scanner.offsetLength = offsets[row];
			range.inRange = inRange[row];
			scanner.processRow();
		}
	}

	protected float[] values(TraceTable_Huge table)
	{
		return new float[] { table.getFloat(0, 0), table.getFloat(1, 0), table.getFloat(2, 0) };
	}

	@Test
	public void rowsInsideWindowAndRangeGetTheNullValue() throws Exception
	{
		TraceTableScanner scanner = new TraceTableScanner();
		scanner.traceTable = picks();
		scanner.columnIndex = 0;
		scanner.start = 100;
		scanner.end = 1000;
		runRows(scanner, new double[] { 50, 500, 500 }, new boolean[] { true, true, false });
		assertArrayEquals(new float[] { 5f, -9999f, 7f }, values((TraceTable_Huge) scanner.traceTable), 0f);
		assertEquals(1, scanner.matchCount);
	}

	@Test
	public void excludeNullsTheOtherRows() throws Exception
	{
		TraceTableScanner scanner = new TraceTableScanner();
		scanner.traceTable = picks();
		scanner.columnIndex = 0;
		scanner.start = 100;
		scanner.end = 1000;
		scanner.include = false;
		runRows(scanner, new double[] { 50, 500, 500 }, new boolean[] { true, true, false });
		assertArrayEquals(new float[] { -9999f, 6f, -9999f }, values((TraceTable_Huge) scanner.traceTable), 0f);
	}

	@Test
	public void withoutColumnRowsAreCountedInOffsetSteps() throws Exception
	{
		TraceTableScanner scanner = new TraceTableScanner();
		scanner.traceTable = picks();
		scanner.startValue = 100;
		scanner.stepSize = 100;
		runRows(scanner, new double[] { 150, 320, 380 }, new boolean[] { true, true, true });
		assertArrayEquals(new long[] { 1, 0, 2 }, scanner.stepCounts);
		assertArrayEquals(new float[] { 5f, 6f, 7f }, values((TraceTable_Huge) scanner.traceTable), 0f);
	}
}

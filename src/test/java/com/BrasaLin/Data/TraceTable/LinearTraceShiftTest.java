package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertArrayEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Pick times of the picking menu's model tables, written row by row at the traces' offsets and read back
public class LinearTraceShiftTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected TraceTable_Huge picks(int count) throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int pick = rows.column_append("pick", DataType.Float);
		for (int i = 0; i < count; i++)
			rows.putFloat(rows.row_increment(), pick, -9999f);
		TraceTable_Huge table = new TraceTable_Huge(folder.newFolder().getPath(), "traces", rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
		return table;
	}

	protected float[] write(TraceScanner scanner, double[] offsets) throws Exception
	{
		TraceTable_Huge table = picks(offsets.length);
		scanner.traceTable = table;
		float[] values = new float[offsets.length];
		for (int row = 0; row < offsets.length; row++)
		{
			scanner.rowIndex = row;
			scanner.offsetLength = offsets[row];
			scanner.processRow();
		}
		for (int row = 0; row < offsets.length; row++)
			values[row] = table.getFloat(row, 0);
		return values;
	}

	// Offset 3000 m at 500 m/s over the next 100 m: 0.2 at 3000 m, growing in proportion to the offset
	@Test
	public void linearTimesGrowWithTheOffset() throws Exception
	{
		LinearTraceShift shift = new LinearTraceShift();
		shift.offsets = 3000.0;
		shift.slopes = 100.0 / 500.0;
		assertArrayEquals(new float[] { 0f, 0.1f, 0.2f, 0.3f }, write(shift, new double[] { 0, 1500, 3000, 4500 }), 1e-6f);
	}

	// Nodes (1000, 0), (2000, 100), (3000, -300): between them and along the end segments beyond
	@Test
	public void layeredTimesFollowTheirThreeNodes() throws Exception
	{
		LayeredTraceShift shift = new LayeredTraceShift();
		shift.offsets[0] = 1000.0;
		shift.offsets[1] = 2000.0;
		shift.offsets[2] = 3000.0;
		shift.slopes[1] = 100.0;
		shift.slopes[2] = -300.0;
		assertArrayEquals(new float[] { -50f, 50f, 100f, -100f, -500f }, write(shift, new double[] { 500, 1500, 2000, 2500, 3500 }), 1e-4f);
	}
}

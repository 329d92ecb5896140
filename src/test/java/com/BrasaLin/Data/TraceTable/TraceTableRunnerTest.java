package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertArrayEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The pick dialog's copy of one column into the pick column: offset window, limit per shot, kept picks, shift and clamp
public class TraceTableRunnerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected TraceTable_Huge table(float[] source, float[] target) throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int from = rows.column_append("time", DataType.Float);
		int to = rows.column_append("pick", DataType.Float);
		for (int i = 0; i < source.length; i++)
		{
			int row = rows.row_increment();
			rows.putFloat(row, from, source[i]);
			rows.putFloat(row, to, target[i]);
		}
		TraceTable_Huge table = new TraceTable_Huge(this.folder.newFolder().getPath(), "traces", rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
		return table;
	}

	protected float[] run(TraceTableRunner runner, TraceTable_Huge table, double[] offsets) throws Exception
	{
		runner.traceTable = table;
		runner.shotId = 7;
		float[] picks = new float[offsets.length];
		for (int row = 0; row < offsets.length; row++)
		{
			runner.rowIndex = row;
			runner.offsetLength = offsets[row];
			runner.processRow();
		}
		for (int row = 0; row < offsets.length; row++)
			picks[row] = table.getFloat(row, 1);
		return picks;
	}

	@Test
	public void valuesInsideTheOffsetWindowAreShiftedAndClamped() throws Exception
	{
		TraceTable_Huge table = table(new float[] { 10f, -1f, 20f, -30f, 40f }, new float[] { 1f, 1f, 1f, 1f, 1f });
		TraceTableRunner runner = new TraceTableRunner(table, "time", "pick", false, 0, true, -1.0f, 0.0f);
		runner.offset = 5.0f;
		runner.rangeStart = 100.0;
		runner.rangeEnd = 400.0;
		assertArrayEquals(new float[] { 1f, 1f, 25f, 0f, 1f }, run(runner, table, new double[] { 50, 150, 200, 300, 500 }), 0f);
	}

	@Test
	public void limitAndKeptPicksLeaveRowsUntouched() throws Exception
	{
		TraceTable_Huge table = table(new float[] { 10f, 20f, 30f, 40f }, new float[] { -1f, -1f, -1f, 8f });
		TraceTableRunner runner = new TraceTableRunner(table, "time", "pick", true, 0, false, -1.0f, -1.0e30f);
		runner.rangeStart = 0.0;
		runner.rangeEnd = 400.0;
		runner.rangeStep = 200.0;
		assertArrayEquals(new float[] { 10f, -1f, 30f, 8f }, run(runner, table, new double[] { 50, 150, 250, 300 }), 0f);
	}
}

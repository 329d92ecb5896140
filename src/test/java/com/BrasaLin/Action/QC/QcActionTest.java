package com.BrasaLin.Action.QC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Pick decimation: the first picks of each shot's offset interval stay, near picks stay, empty picks are not counted
public class QcActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected static class Rows extends QcAction.Decimator
	{
		protected float[] decimate(TraceTable_Huge table, int[] shots, double[] offsets) throws Exception
		{
			this.traceTable = table;
			float[] picks = new float[shots.length];
			for (int row = 0; row < shots.length; row++)
			{
				this.rowIndex = row;
				this.shotId = shots[row];
				this.offsetLength = offsets[row];
				processRow();
			}
			for (int row = 0; row < shots.length; row++)
				picks[row] = table.getFloat(row, 0);
			return picks;
		}
	}

	@Test
	public void onePickAnIntervalStaysInEachShot() throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int pick = rows.column_append("pick", DataType.Float);
		for (float value : new float[] { 1f, 2f, 3f, QcAction.NULL_PICK, 5f, 6f, 7f })
			rows.putFloat(rows.row_increment(), pick, value);
		TraceTable_Huge table = new TraceTable_Huge(this.folder.newFolder().getPath(), "traces", rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);

		Rows decimator = new Rows();
		decimator.interval = 100.0;
		decimator.count = 1;
		decimator.keepWithin = 50.0;
		float n = QcAction.NULL_PICK;
		assertArrayEquals(new float[] { 1f, 2f, 3f, n, 5f, 6f, n }, decimator.decimate(table, new int[] { 1, 1, 1, 1, 1, 2, 2 }, new double[] { 10, 20, 60, 110, 150, 60, 90 }), 0f);
		assertEquals(1, decimator.removed);
	}
}

package com.BrasaLin.Action.TraceTable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Refraction.RefractionContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The inversion limits the picking menu keeps, read back as the offset window of the trace-range marks
public class TraceRangeActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected static class Rows extends TraceRangeAction.RangeScanner
	{
		protected void mark(TraceTable_Huge table, double[] offsets) throws Exception
		{
			this.traceTable = table;
			for (int row = 0; row < offsets.length; row++)
			{
				this.rowIndex = row;
				this.offsetLength = offsets[row];
				processRow();
			}
		}
	}

	@Test
	public void tracesInsideTheInversionWindowAreMarked() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.setInversionLimits(5000.0, 3000.0, 1000.0);
		double[] limits = context.getInversionLimits();
		assertArrayEquals(new double[] { 1000.0, 3000.0, 5000.0 }, limits, 0.0);

		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int column = rows.column_append(TraceRangeAction.RANGE_COLUMN, DataType.Int);
		for (int i = 0; i < 4; i++)
			rows.putInt(rows.row_increment(), column, -1);
		TraceTable_Huge table = new TraceTable_Huge(this.folder.newFolder().getPath(), "traces", rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);

		Rows scanner = new Rows();
		scanner.minOffset = limits[0];
		scanner.maxOffset = limits[1];
		scanner.rangeColumn = 0;
		scanner.mark(table, new double[] { 500.0, 1000.0, 2500.0, 3500.0 });
		assertEquals(2, scanner.inRangeCount);
		assertArrayEquals(new int[] { 0, 1, 1, 0 }, new int[] { table.getInt(0, 0), table.getInt(1, 0), table.getInt(2, 0), table.getInt(3, 0) });
	}
}

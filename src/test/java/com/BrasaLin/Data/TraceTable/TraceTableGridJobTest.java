package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Refraction.RefractionContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Delay times binned at the trace midpoints become the mean thickness of the layer above the refractor
public class TraceTableGridJobTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void delayTimesBecomeLayerThicknessInTheirBin() throws Exception
	{
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int delay = rows.column_append("delay", DataType.Float);
		for (float value : new float[] { 8.660254f, 17.320508f })
			rows.putFloat(rows.row_increment(), delay, value);
		TraceTable_Huge table = new TraceTable_Huge(this.folder.newFolder().getPath(), "traces", rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);

		RefractionContext context = RefractionContext.getInstance();
		TraceTableGridJob job = new TraceTableGridJob(table, "delay", "thickness", 1000.0, 2000.0, context.createVelocityModel(500.0, 500.0, 500.0));
		job.traceTable = table;
		for (int row = 0; row < 2; row++)
		{
			job.rowIndex = row;
			job.midpointX = 1.0;
			job.midpointY = 1.0;
			job.processRow();
		}
		job.finish();
		assertEquals(15.0f, job.getGrid().getValues()[0][0], 1.0e-3f);
	}
}

package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeGridBuilderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected static Table_Abstract stations(String name, double[] xs) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		int x = table.column_append(Tools_Ensemble.X, DataType.Double);
		int y = table.column_append(Tools_Ensemble.Y, DataType.Double);
		for (int i = 0; i < xs.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, xs[i]);
			table.putDouble(row, y, 0.0);
		}
		return table;
	}

	@Test
	public void theLayerGridHoldsTheRefractorVelocityOfThePicks() throws Exception
	{
		// first-layer picks of a 2000 m/s refractor beyond 100 m, binned at their midpoints every 50 m
		File path = folder.newFolder("line");
		ParameterTree parameters = new ParameterTree();
		parameters.double_put("grid inline bin", 50.0);
		parameters.double_put("grid crossline bin", 50.0);
		parameters.save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		try (PrintWriter writer = new PrintWriter(new File(path, RefractionContext.DELAY_TIME_FILE)))
		{
			writer.println("100 10.0");
		}
		double[] shotX = { 0.0, 400.0 };
		double[] receiverX = { 0.0, 50.0, 100.0, 150.0, 200.0, 250.0, 300.0, 350.0, 400.0 };
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (Table_Abstract table : new Table_Abstract[] { stations(RefractionContext.SHOT_TABLE, shotX), stations(RefractionContext.RECEIVER_TABLE, receiverX) })
		{
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		Table_Memory traces = new Table_Memory();
		traces.setName(Tools_Ensemble.TRACE);
		int shot = traces.column_append(RefractionContext.SHOT_COLUMN, DataType.Int);
		int receiver = traces.column_append(RefractionContext.RECEIVER_COLUMN, DataType.Int);
		int pick = traces.column_append(DelayTimeProcessor.PICK, DataType.Float);
		int layer = traces.column_append(RefractionData.LAYER, DataType.Int);
		int offset = traces.column_append(Tools_Ensemble.OFFSET, DataType.Float);
		int kill = traces.column_append(Tools_Ensemble.KILL, DataType.Int);
		int inline = traces.column_append(Tools_Ensemble.INLINE, DataType.Int);
		int crossline = traces.column_append(Tools_Ensemble.CROSSLINE, DataType.Int);
		for (int s = 0; s < shotX.length; s++)
		{
			for (int r = 0; r < receiverX.length; r++)
			{
				double distance = Math.abs(receiverX[r] - shotX[s]);
				int row = traces.row_increment();
				traces.putInt(row, shot, 100 + s);
				traces.putInt(row, receiver, 100 + r);
				traces.putFloat(row, pick, (float) (1000.0 * distance / 2000.0));
				traces.putInt(row, layer, (distance < 100.0) ? 0 : 1);
				traces.putFloat(row, offset, (float) distance);
				traces.putInt(row, inline, (int) Math.round(0.5 * (receiverX[r] + shotX[s]) / 50.0));
			}
		}
		File traceFolder = new File(path, RefractionContext.TRACE_FOLDER);
		traceFolder.mkdirs();
		TraceTable_Huge table = new TraceTable_Huge(traceFolder.getPath(), Tools_Ensemble.TRACE, traces, 0);
		table.appendTable(traces);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.openProject(path.getPath());

		assertTrue(new DelayTimeGridBuilder().execute(null));

		Table_Abstract receivers = context.receiverTable();
		int velocity = receivers.column_indexOfColumn(Pecos.getColNameVel(1));
		for (int row = 1; row < receivers.row_count() - 1; row++)
			assertEquals(2000.0, receivers.getDouble(row, velocity), 1.0);
	}
}

/*
 * Builds small refraction projects on disk and tests delay-time processing on them. A project has
 * two shots and nine receivers on a flat two-layer model, stored in a JDBC database, plus a trace
 * table of first-break picks. The tests check that the processor recovers the two-layer delay at
 * each station. They check that delay data applied through the settings reaches the station tables
 * and can be restored. They also check that the picker picks near the predicted time, or falls
 * back to that time when a trace has no data.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeProcessorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// weathering 500 m/s, 10 m thick, over a 2000 m/s refractor: delay time 10 * sqrt(V2^2 - V1^2) / (V1 * V2) s
	public static final double V1 = 500.0, V2 = 2000.0, THICKNESS = 10.0;
	/**
	 * The delay is in milliseconds: 1000 · 10 · √(2000² − 500²) / (500 · 2000) ≈ 19.36 ms.
	 */
	public static final double DELAY = 1000.0 * THICKNESS * Math.sqrt(V2 * V2 - V1 * V1) / (V1 * V2);

	/**
	 * Builds an in-memory station table: ids from 100, x from xs, y = 0, and the layer-1 velocity
	 * set to V2.
	 */
	protected static Table_Abstract stations(String name, double[] xs) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		int x = table.column_append(Tools_Ensemble.X, DataType.Double);
		int y = table.column_append(Tools_Ensemble.Y, DataType.Double);
		int velocity = table.column_append(Pecos.getColNameVel(1), DataType.Double);
		for (int i = 0; i < xs.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, xs[i]);
			table.putDouble(row, y, 0.0);
			table.putDouble(row, velocity, V2);
		}
		return table;
	}

	// a project with two shots and nine receivers, and a first-break pick beyond the crossover of each trace
	protected String createProject() throws Exception
	{
		return createProject(folder.newFolder("line"));
	}

	public static String createProject(File path) throws Exception
	{
		// Writes an empty parameter file and creates the database folder before the tables are
		// written into it.
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		double[] shotX = { 0.0, 400.0 };
		double[] receiverX = { 0.0, 50.0, 100.0, 150.0, 200.0, 250.0, 300.0, 350.0, 400.0 };
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		// Shot and receiver tables are created and filled in the same database; the connection is
		// closed once both are written.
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
		for (int s = 0; s < shotX.length; s++)
		{
			for (int r = 0; r < receiverX.length; r++)
			{
				double offset = Math.abs(receiverX[r] - shotX[s]);
				int row = traces.row_increment();
				traces.putInt(row, shot, 100 + s);
				traces.putInt(row, receiver, 100 + r);
				// Traces nearer than 100 m get 0. The others get the head-wave time offset/V2 plus
				// two delays: at 150 m that is 75 + 38.73 ≈ 113.73 ms.
				traces.putFloat(row, pick, (offset < 100.0) ? 0.0F : (float) (1000.0 * offset / V2 + 2.0 * DELAY));
			}
		}
		File traceFolder = new File(path, RefractionContext.TRACE_FOLDER);
		traceFolder.mkdirs();
		// The trace table is built from the memory table, its rows appended, and appending then
		// finished in the trace folder.
		TraceTable_Huge table = new TraceTable_Huge(traceFolder.getPath(), Tools_Ensemble.TRACE, traces, 0);
		table.appendTable(traces);
		table.finishedAppending(null);
		return path.getPath();
	}

	@Test
	public void delaysOfAFlatRefractorMatchTheTwoLayerFormula() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject());

		DelayTimeProcessor.getInstance().update(2, 1);

		// Every shot and every receiver on the flat refractor should carry the same layer-1 delay,
		// DELAY, within 0.01 ms.
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int column = table.column_indexOfColumn(Pecos.getColNameDT(1));
			for (int row = 0; row < table.row_count(); row++)
				assertEquals(DELAY, table.getDouble(row, column), 0.01);
		}
	}

	@Test
	public void appliedDelayTimesReachTheStationTablesAndTheProjectFile() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject());
		File file = folder.newFile("delays.txt");
		try (PrintWriter writer = new PrintWriter(file))
		{
			writer.println("100 4.0 9.0");
			writer.println("101 5.0 10.0");
		}
		DelayTimeData data = new DelayTimeData();
		data.load(file.getPath());
		DelayTimeSettings settings = RefractionContext.getDelayTimeSettings();

		// Data is set, committed and applied; the table values checked below are read after the
		// rollback.
		settings.setData(data);
		settings.commit();
		settings.update();
		settings.rollback();

		Table_Abstract shots = context.shotTable();
		// Shot row 1 is station 101, whose layer-2 delay in the file is 10.0.
		assertEquals(10.0, shots.getDouble(1, shots.column_indexOfColumn(Pecos.getColNameDT(2))), 0.0);
		Table_Abstract receivers = context.receiverTable();
		assertEquals(4.0, receivers.getDouble(0, receivers.column_indexOfColumn(Pecos.getColNameDT(1))), 0.0);
		// Receiver row 2 is station 102, which is not in the file, and reads 0.0 rather than NaN.
		assertEquals(0.0, receivers.getDouble(2, receivers.column_indexOfColumn(Pecos.getColNameDT(1))), 0.0);
		settings.restore();
		// Once restored, the settings again hold the loaded data, where station 100's layer-2
		// delay is 9.0.
		assertEquals(9.0, settings.getDelayTimeData().delayTime(100, 2), 0.0);
	}

	@Test
	public void thePickerPicksTheFirstBreakNearThePredictedTime() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		int offset = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Float);
		int velocity = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Pecos.getColNameVel(1), DataType.Float);
		int shotDelay = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Pecos.getColNameDT(1), DataType.Float);
		int receiverDelay = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Pecos.getColNameDT(1), DataType.Float);
		float[] samples = new float[100];
		// Samples 0 to 30 are zero and the signal starts at sample 31, which is 62 ms at a 2 ms
		// interval.
		for (int i = 31; i < samples.length; i++)
			samples[i] = 1.0F;
		for (int t = 0; t < 2; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putFloat(offset, 100.0F);
			trace.header().putFloat(velocity, 2000.0F);
			trace.header().putFloat(shotDelay, 5.0F);
			trace.header().putFloat(receiverDelay, 5.0F);
			// Only the first trace gets samples; the second has none and should keep the predicted
			// time.
			if (t == 0)
			{
				trace.data().setSampleInterval(2.0F);
				trace.data().insertArray(samples, samples.length);
			}
		}

		new DelayTimeSettings().runPicker(ensemble, true, false, true, false, true);

		// Neither entry was added above; the test reads both only after the picker has run.
		int pick = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, DelayTimeProcessor.PICK);
		int tau = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, DelayTimeSettings.TAU);
		// predicted 100 m / 2000 m/s + 5 + 5 ms = 60 ms; the signal starts at sample 31 (62 ms); no data: the predicted time
		assertEquals(62.0, ensemble.trace(0).header().getFloat(pick), 1.0e-4);
		// Tau is the pick minus offset over velocity: 62 − 100 / 2000 · 1000 = 62 − 50 = 12 ms.
		assertEquals(12.0, ensemble.trace(0).header().getFloat(tau), 1.0e-4);
		assertEquals(60.0, ensemble.trace(1).header().getFloat(pick), 1.0e-4);
	}
}

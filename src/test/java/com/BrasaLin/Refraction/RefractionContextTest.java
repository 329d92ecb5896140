/*
 * Creates project folders under one class-wide temporary root and opens them through
 * RefractionContext.openProject. Each project holds a parameter file and a JDBC database with shot
 * and receiver tables, and some also get a trace table. The tests check loading, saving and
 * reloading, database switching, binning, gathers, fold and LayerFactory queries. Because
 * openProject installs the opened context as the one getInstance returns, LayerFactory and later
 * lookups work on the project opened last. Every test uses its own project name because the root
 * is shared.
 */
package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Math.BinIndexer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionContextTest
{
	/**
	 * A class rule makes one folder for all tests. root is set inside it once, before the first
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	protected static File root;

	@BeforeClass
	public static void setUpProjects() throws Exception
	{
		root = folder.newFolder("projects");
	}

	/**
	 * Row i gets id 100 + i at x = 10 * i and y = 0, so a station's row index is its id minus 100.
	 * With count 3 the ids are 100, 101 and 102 at x 0, 10 and 20. The index-map and row
	 * assertions rely on this.
	 */
	protected static Table_Abstract stationTable(String name, int count) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		int x = table.column_append(Tools_Ensemble.X, DataType.Double);
		int y = table.column_append(Tools_Ensemble.Y, DataType.Double);
		for (int i = 0; i < count; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, 10.0 * i);
			table.putDouble(row, y, 0.0);
		}
		return table;
	}

	// a project folder as the program keeps it: parameters, and a database with the shot and receiver tables
	protected static String createProject(String name, int shots, int receivers) throws Exception
	{
		File path = new File(root, name);
		path.mkdirs();
		ParameterTree parameters = new ParameterTree();
		// This flag is what units_feet() later reports as true.
		parameters.bool_put("units feet", true);
		parameters.save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (Table_Abstract table : new Table_Abstract[] { stationTable(RefractionContext.SHOT_TABLE, shots), stationTable(RefractionContext.RECEIVER_TABLE, receivers) })
		{
			connection.createTable(table);
			// Rows are inserted from row 0, so the database gets every row of the memory table.
			connection.insertRows(table, 0);
		}
		connection.close();
		return path.getPath();
	}

	@Test
	public void opensAProjectFolderWithItsTables() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject("line1", 3, 5));

		// openProject makes the opened context the instance that getInstance returns.
		assertTrue(RefractionContext.getInstance() == context);
		assertEquals("line1", context.projectName());
		assertTrue(context.isProjectLoaded() && context.isValid());
		assertTrue(context.units_feet());
		assertEquals(3, context.shotTable().row_count());
		assertEquals(5, context.receiverTable().row_count());
		// Id 102 maps to row 2 and id 104 to row 4, following the 100 + i numbering.
		assertEquals(2, context.shotIndexMap().get(102));
		assertEquals(4, context.receiverIndexMap().get(104));
		// No trace folder was created for this project, so there is no trace data. Compare with
		// the project that gets one further down.
		assertNull(context.getTraceData());
	}

	@Test
	public void savedColumnsComeBackOnReload() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject("line2", 2, 2));
		context.ensureShotColumn("elevation", 12.5);
		// The second call does not overwrite the existing column: after the reload the value is
		// still 12.5, not 99.0.
		context.ensureShotColumn("elevation", 99.0);
		assertTrue(context.isDirty());
		context.saveProject();
		assertFalse(context.isDirty());

		context.reload();
		Table_Abstract shots = context.shotTable();
		int column = shots.column_indexOfColumn("elevation");
		assertTrue(column >= 0);
		// Row 1 is shot 101. The value set when the column was created survives the save and
		// reload.
		assertEquals(12.5, shots.getDouble(1, column), 0.0);
		assertTrue(context.getColumnNames(RefractionContext.SHOT_TABLE, true).contains("elevation"));

		// Shot 101 (row 1) is moved to y 66. The reload shows the new y without a saveProject call
		// in between.
		context.applyShotTarget(101, 55.0, 66.0);
		context.reload();
		assertEquals(66.0, context.shotTable().getDouble(1, context.shotTable().column_indexOfColumn(Tools_Ensemble.Y)), 0.0);
	}

	@Test
	public void switchingDatabasesKeepsEachItsOwnTables() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject("line3", 2, 4));
		// The new database has no tables, so the shot table is null. Switching back by the
		// DATABASE_FOLDER name restores the original tables with their 4 receivers.
		context.switchDatabase("copy");
		assertEquals("copy", context.getDatabaseName());
		assertNull(context.shotTable());
		assertTrue(context.listTables().isEmpty());

		context.switchDatabase(RefractionContext.DATABASE_FOLDER);
		assertEquals(4, context.receiverTable().row_count());
	}

	@Test
	public void binsOfTheLineLieOnStationsAndMidpoints() throws Exception
	{
		// One shot at x 0 and receivers at x 0, 10 and 20. The expected bins fall every 5 from 0,
		// on stations and midpoints: xOf(3) is 15, x 6 goes to bin 1 (at 5) and x 21 to bin 4 (at
		// 20). x -3, before the first station, still gives bin 0.
		BinIndexer bins = RefractionContext.openProject(createProject("line4", 1, 3)).getBinIndexer();
		assertEquals(0, bins.getBinIndex(-3.0, 0.0));
		assertEquals(1, bins.getBinIndex(6.0, 0.0));
		assertEquals(4, bins.getBinIndex(21.0, 1.0));
		assertEquals(15.0, bins.xOf(3), 0.0);
	}

	@Test
	public void aMissingProjectFolderIsRefused()
	{
		try
		{
			// The constructor is expected to throw, with a message, for a folder that does not
			// exist.
			new RefractionContext(new File(root, "nothing here").getPath(), true);
			fail();
		}
		catch (Exception e)
		{
			assertNotNull(e.getMessage());
		}
	}

	@Test
	public void aShotGatherComesWithTheHeadersOfItsStations() throws Exception
	{
		String path = createProject("line5", 2, 3);
		Table_Memory traces = new Table_Memory();
		traces.setName(Tools_Ensemble.TRACE);
		int shot = traces.column_append(RefractionContext.SHOT_COLUMN, DataType.Int);
		int receiver = traces.column_append(RefractionContext.RECEIVER_COLUMN, DataType.Int);
		// Two shots (100 and 101) times three receivers (100 to 102) give 6 trace rows. Their ids
		// match the station ids in the tables.
		for (int s = 100; s < 102; s++)
		{
			for (int r = 100; r < 103; r++)
			{
				int row = traces.row_increment();
				traces.putInt(row, shot, s);
				traces.putInt(row, receiver, r);
			}
		}
		File folder = new File(path, RefractionContext.TRACE_FOLDER);
		folder.mkdirs();
		// The trace table is written into the project's TRACE_FOLDER before the project is opened,
		// so getTraceData finds its 6 rows.
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), Tools_Ensemble.TRACE, traces, 0);
		table.appendTable(traces);
		table.finishedAppending(null);

		RefractionContext context = RefractionContext.openProject(path);
		assertEquals(6, context.getTraceData().traceTable().rowCount());
		Ensemble ensemble = new Ensemble();
		// The gather for shot 101 holds its 3 traces.
		context.ensemble_Shot(ensemble, 101, true);
		assertEquals(3, ensemble.traceCount());
		context.updateEnsemble(ensemble, true, true);
		context.finishEnsemble(ensemble);
		int offset = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		// Shot 101 is at x 10. Receiver 101 at x 10 gives offset 0, and receiver 102 at x 20 gives
		// offset 10. The offsets are only checked after updateEnsemble and finishEnsemble.
		assertEquals(0.0, ensemble.trace(1).header().getDouble(offset), 1.0e-9);
		assertEquals(10.0, ensemble.trace(2).header().getDouble(offset), 1.0e-9);

		// Asking for 10 traces from row 4 of the 6-row table yields only rows 4 and 5, so the
		// second trace has index 5.
		context.loadTraces(ensemble, 4, 10, true);
		assertEquals(2, ensemble.traceCount());
		assertEquals(5, ensemble.trace(1).traceIndex);

		// A clone is changed and handed back through setGridConversion, rather than editing the
		// context's grid in place.
		Grid3D_Conversion grid = context.gridConversion().clone();
		grid.setBinSize(5.0, 5.0);
		context.setGridConversion(grid);
		float fold = 0.0F;
		for (float[] values : context.foldGrid().getValues())
		{
			for (float value : values)
				fold += value;
		}
		// The fold adds up to 6, one count per trace, at the new bin size.
		assertEquals(6.0F, fold, 0.0F);
		// Reopening the project reads back the 5.0 bin size, so setGridConversion stores it with
		// the project.
		assertEquals(5.0, RefractionContext.openProject(path).gridConversion().crosslineBinSize(), 0.0);
	}

	@Test
	public void theBinsFollowANewGridAndAMovedShot() throws Exception
	{
		String path = createProject("line8", 1, 3);
		Table_Memory traces = new Table_Memory();
		traces.setName(Tools_Ensemble.TRACE);
		int shot = traces.column_append(RefractionContext.SHOT_COLUMN, DataType.Int);
		int receiver = traces.column_append(RefractionContext.RECEIVER_COLUMN, DataType.Int);
		for (int r = 100; r < 103; r++)
		{
			int row = traces.row_increment();
			traces.putInt(row, shot, 100);
			traces.putInt(row, receiver, r);
		}
		File folder = new File(path, RefractionContext.TRACE_FOLDER);
		folder.mkdirs();
		TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), Tools_Ensemble.TRACE, traces, 0);
		table.appendTable(traces);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.openProject(path);
		assertEquals(1.0, context.foldGrid().inlineBinSize(), 0.0);
		// With the default bin size of 1.0 and receivers spanning x 0 to 20, the largest inline
		// index is 20.
		assertEquals(20, context.getBinGeometry().inlineMax());

		Grid3D_Conversion grid = context.gridConversion().clone();
		grid.setBinSize(5.0, 5.0);
		context.setGridConversion(grid);
		assertEquals(5.0, context.foldGrid().inlineBinSize(), 0.0);
		// Worked number: 20 / 5 gives an inline maximum of 4 at bin size 5.
		assertEquals(4, context.getBinGeometry().inlineMax());
		context.applyShotTarget(100, 500.0, 0.0);
		// Moving shot 100 to x 500 stretches the geometry: 500 / 5 gives an inline maximum of 100.
		assertEquals(100, context.getBinGeometry().inlineMax());
	}

	@Test
	public void stationLayersGiveRangesAnglesAndGrids() throws Exception
	{
		// The returned context is not kept. The LayerFactory calls below work on the instance that
		// openProject installed.
		RefractionContext.openProject(createProject("line6", 2, 5));
		assertTrue(LayerFactory.hasColumn(Tools_Ensemble.X, false, true));
		assertFalse(LayerFactory.hasColumn("depth", true, true));
		// The largest x over the stations is 40, the fifth receiver at 4 * 10. The two shots reach
		// only 10.
		assertEquals(40.0, LayerFactory.getRange(Tools_Ensemble.X, true, true).rangeMax(), 0.0);
		assertEquals(0.0, LayerFactory.getProjectionAngle(), 1.0e-9);

		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinSize(10.0, 10.0);
		LayerFactory.padGrid(grid, 5.0);
		// The expected origin is 5 before the stations' smallest x and y, which are both 0.
		assertEquals(-5.0, grid.originX(), 1.0e-9);
		assertEquals(-5.0, grid.originY(), 1.0e-9);

		BinGeometry values = new BinGeometry(grid);
		LayerFactory.loadColumn(values, Tools_Ensemble.X, 0);
		float largest = 0.0F;
		for (float[] row : values.getValues())
		{
			for (float value : row)
				largest = Math.max(largest, value);
		}
		// The largest gridded X value equals the largest receiver x, 40.
		assertEquals(40.0F, largest, 0.0F);

		RefractionContext.getInstance().setGridConversion(grid);
		Table_Abstract receivers = RefractionContext.getInstance().receiverTable();
		LayerFactory.prepareTable(receivers);
		// Receivers at x 0 and 40 on the grid with 10-wide bins lie 40 / 10 = 4 inline bins apart.
		assertEquals(4, receivers.getInt(4, receivers.column_indexOfColumn(Tools_Ensemble.INLINE)) - receivers.getInt(0, receivers.column_indexOfColumn(Tools_Ensemble.INLINE)));
	}
}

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
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Math.BinIndexer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionContextTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	protected static File root;

	@BeforeClass
	public static void setUpProjects() throws Exception
	{
		root = folder.newFolder("projects");
	}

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
		parameters.bool_put("units feet", true);
		parameters.save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (Table_Abstract table : new Table_Abstract[] { stationTable(RefractionContext.SHOT_TABLE, shots), stationTable(RefractionContext.RECEIVER_TABLE, receivers) })
		{
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		return path.getPath();
	}

	@Test
	public void opensAProjectFolderWithItsTables() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject("line1", 3, 5));

		assertTrue(RefractionContext.getInstance() == context);
		assertEquals("line1", context.projectName());
		assertTrue(context.isProjectLoaded() && context.isValid());
		assertTrue(context.units_feet());
		assertEquals(3, context.shotTable().row_count());
		assertEquals(5, context.receiverTable().row_count());
		assertEquals(2, context.shotIndexMap().get(102));
		assertEquals(4, context.receiverIndexMap().get(104));
		assertNull(context.getTraceData());
	}

	@Test
	public void savedColumnsComeBackOnReload() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject("line2", 2, 2));
		context.ensureShotColumn("elevation", 12.5);
		context.ensureShotColumn("elevation", 99.0);
		assertTrue(context.isDirty());
		context.saveProject();
		assertFalse(context.isDirty());

		context.reload();
		Table_Abstract shots = context.shotTable();
		int column = shots.column_indexOfColumn("elevation");
		assertTrue(column >= 0);
		assertEquals(12.5, shots.getDouble(1, column), 0.0);
		assertTrue(context.getColumnNames(RefractionContext.SHOT_TABLE, true).contains("elevation"));
	}

	@Test
	public void switchingDatabasesKeepsEachItsOwnTables() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(createProject("line3", 2, 4));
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
			new RefractionContext(new File(root, "nothing here").getPath(), true);
			fail();
		}
		catch (Exception e)
		{
			assertNotNull(e.getMessage());
		}
	}
}

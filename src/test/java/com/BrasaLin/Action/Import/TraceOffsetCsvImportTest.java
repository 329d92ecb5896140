package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceOffsetCsvImportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected IProgressMonitor monitor = new IProgressMonitor()
	{
		public void setMessage_Level1(String message) { }
		public void setMessage_Level2(String message) { }
		public void setPercentDone(double percent) { }
	};

	// A project folder with a shot table and a trace table of four rows
	@Before
	public void createProject() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(project, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		Table_Memory shots = new Table_Memory();
		shots.setName(RefractionContext.SHOT_TABLE);
		int id = shots.column_append(Tools_Ensemble.ID, DataType.Int);
		shots.putInt(shots.row_increment(), id, 100);
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		connection.createTable(shots);
		connection.insertRows(shots, 0);
		connection.close();
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int shot = rows.column_append(RefractionContext.SHOT_COLUMN, DataType.Int);
		for (int i = 0; i < 4; i++)
			rows.putInt(rows.row_increment(), shot, 100);
		TraceTable_Huge traces = new TraceTable_Huge(new File(project, RefractionContext.TRACE_FOLDER).getPath(), "traces", rows, 8);
		traces.createAppender();
		traces.appendTable(rows);
		traces.finishedAppending(null);
		RefractionContext.openProject(project.getPath());
	}

	// The shot table's key columns have the names of the action's blanked string table
	@Test
	public void aShotTableWithoutTheKeyColumnsFailsTheImport() throws Exception
	{
		File csv = folder.newFile("picks.csv");
		Files.write(csv.toPath(), Arrays.asList("shot,100,1", "trace,12.5"));
		TraceOffsetCsvImport action = new TraceOffsetCsvImport();
		action.fileName = csv.getPath();
		action.offset = 5.0;
		action.valueColumnName = "picks";
		assertFalse(action.perform(this.monitor));
		assertTrue(action.failed);
		assertNotNull(action.errorMessage);
		assertFalse(RefractionContext.getInstance().getTraceData().traceTable().column_exists("picks"));
	}

	@Test
	public void aMissingFileImportsNothing() throws Exception
	{
		TraceOffsetCsvImport action = new TraceOffsetCsvImport();
		action.fileName = new File(folder.getRoot(), "none.csv").getPath();
		action.valueColumnName = "picks";
		assertFalse(action.perform(this.monitor));
		assertFalse(RefractionContext.getInstance().getTraceData().traceTable().column_exists("picks"));
	}
}

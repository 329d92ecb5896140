package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableTextExporterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// with the verbose flag off the trace table's text file still gets its header line and every row
	@Test
	public void theQuietExportWritesTheHeaderAndEveryRow() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory traces = new Table_Memory();
		traces.setName("Trace");
		int shot = traces.column_append("Shot", DataType.Int);
		for (int i = 0; i < 3; i++)
			traces.putInt(traces.row_increment(), shot, 7 + i);
		File traceFolder = new File(project, RefractionContext.TRACE_FOLDER);
		traceFolder.mkdirs();
		TraceTable_Huge writer = new TraceTable_Huge(traceFolder.getPath(), "Trace", traces, 8);
		writer.appendTable(traces);
		writer.finishedAppending(null);
		RefractionContext.openProject(project.getPath());

		TableTextExporter.setVerbose(false);
		TableTextExporter export = new TableTextExporter();
		try { assertTrue(export.perform(new ActionQueue())); }
		finally { TableTextExporter.setVerbose(true); }
		// the file's name comes from the blanked string table: it is the one file the export adds to the project folder
		File[] written = project.listFiles(f -> f.isFile() && !f.getName().equals(RefractionContext.PARAMETER_FILE));
		assertEquals(1, written.length);
		assertEquals(4, Files.readAllLines(written[0].toPath()).size());
	}
}

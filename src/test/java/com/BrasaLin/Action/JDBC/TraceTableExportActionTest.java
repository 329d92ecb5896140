package com.BrasaLin.Action.JDBC;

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
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTableExportActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exportOpensItsTextFileInTheProjectAndReportsTheBlankedSeparator() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory traces = new Table_Memory();
		traces.setName("Trace");
		int shot = traces.column_append("Shot", DataType.Int);
		int offset = traces.column_append("Offset", DataType.Int);
		for (int i = 0; i < 3; i++)
		{
			int row = traces.row_increment();
			traces.putInt(row, shot, 7);
			traces.putInt(row, offset, 25 * i);
		}
		File traceFolder = new File(project, RefractionContext.TRACE_FOLDER);
		traceFolder.mkdirs();
		TraceTable_Huge writer = new TraceTable_Huge(traceFolder.getPath(), "Trace", traces, 8);
		writer.appendTable(traces);
		writer.finishedAppending(null);
		RefractionContext.openProject(project.getPath());

		TraceTableExportAction action = new TraceTableExportAction();
		action.perform(new ActionQueue());

		// the text file is opened in the project folder; the column separator comes from the blanked string table, so writing it fails and the action says so
		List<File> written;
		try (Stream<java.nio.file.Path> files = Files.walk(project.toPath()))
		{
			written = files.map(java.nio.file.Path::toFile).filter(f -> f.isFile() && f.getParentFile().equals(project) && !f.getName().equals(RefractionContext.PARAMETER_FILE)).collect(Collectors.toList());
		}
		assertEquals(written.toString(), 1, written.size());
		assertTrue(action.failed);
		assertTrue(action.errorMessage.contains("null"));
	}
}

package com.BrasaLin.Action.QC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZeroColumnActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// The column that the action zeroes has the name of its blanked string table: none
	@Test
	public void theColumnIsZeroedAndTheOthersKept() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int flag = rows.column_append(null, DataType.Int);
		int offset = rows.column_append("offset", DataType.Float);
		for (int i = 0; i < 3; i++)
		{
			int row = rows.row_increment();
			rows.putInt(row, flag, 7 + i);
			rows.putFloat(row, offset, 100.0f * i);
		}
		TraceTable_Huge traces = new TraceTable_Huge(new File(project, RefractionContext.TRACE_FOLDER).getPath(), "traces", rows, 8);
		traces.createAppender();
		traces.appendTable(rows);
		traces.finishedAppending(null);
		RefractionContext context = RefractionContext.openProject(project.getPath());

		ActionQueue queue = context.getActions();
		context.runAction(new ZeroColumnAction());
		queue.waitFor();

		assertNull(queue.getFailedAction());
		ITraceTable table = context.getTraceData().traceTable();
		for (long row = 0; row < 3; row++)
		{
			assertEquals(0, table.getInt(row, table.column_indexOfColumn(null)));
			assertEquals(100.0f * row, table.getFloat(row, table.column_indexOfColumn("offset")), 0.0f);
		}
	}
}

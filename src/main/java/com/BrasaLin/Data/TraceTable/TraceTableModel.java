/*
 * Shows a trace table in a Swing JTable as strings, one row per trace-table row. A null table
 * shows as empty, and read errors are recorded and shown as empty text instead of breaking
 * painting.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

// Read-only Swing table model over a trace table
public class TraceTableModel extends AbstractTableModel
{
	protected ITraceTable table;

	public TraceTableModel(ITraceTable table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		if (this.table == null)
			return 0;
		// The row count is a long and Swing counts rows with int, so it is capped at
		// Integer.MAX_VALUE and rows beyond that are not shown.
		return (int) Math.min(this.table.rowCount(), Integer.MAX_VALUE);
	}

	@Override
	public int getColumnCount()
	{
		if (this.table == null)
			return 0;
		return this.table.column_count();
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			return this.table.column_name(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			return this.table.getString(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}
}

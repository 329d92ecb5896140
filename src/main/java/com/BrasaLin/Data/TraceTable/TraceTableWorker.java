/*
 * Fills a trace-table column with modelled refraction times. run sets the model's thickness to the
 * constructor value, finds or appends the float column and scans the table; processRow asks the
 * model for the time at the trace's shot position and offset. The model object is the caller's,
 * and its thickness stays changed after the run.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// Writes the refraction model's time of every trace (at its shot, for its offset) into a trace-table column
public class TraceTableWorker extends TraceScanner
{
	protected String column;
	protected float thickness;
	protected RefractionModel model;
	protected int columnIndex;

	public TraceTableWorker(String column, float thickness, RefractionModel model)
	{
		this.column = column;
		this.thickness = thickness;
		this.model = model;
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor)
	{
		try
		{
			this.model.thickness = this.thickness;
			// An existing column is overwritten row by row; a missing one is appended as float.
			this.columnIndex = table.column_exists(this.column) ? table.column_indexOfColumn(this.column) : table.column_append(this.column, DataType.Float);
			scan(table, monitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void processRow() throws Exception
	{
		this.traceTable.putFloat(this.rowIndex, this.columnIndex, this.model.getTime(this.shotX, this.shotY, (float) this.offsetLength, true));
	}

	@Override
	public void finish() throws Exception
	{
	}
}

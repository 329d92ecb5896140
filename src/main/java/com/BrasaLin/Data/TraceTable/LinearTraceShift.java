package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

// Writes the pick time of a linear model into the project's pick column: the time grows with the offset and is slopes at offsets
public class LinearTraceShift extends TraceScanner
{
	public double offsets;
	public double slopes;
	protected int columnIndex;

	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor)
	{
		try
		{
			String column = RefractionContext.getInstance().getPicking();
			this.columnIndex = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, DataType.Float);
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
		this.traceTable.putFloat(this.rowIndex, this.columnIndex, (float) (this.slopes * this.offsetLength / this.offsets));
	}

	@Override
	public void finish() throws Exception
	{
	}
}

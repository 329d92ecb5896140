/*
 * Sets each trace's pick time from a piecewise-linear model over offset with three knots. apply
 * finds or appends the float pick column named by the context and scans the table. processRow uses
 * the first segment for offsets below offsets[1] and the second otherwise, so offsets outside the
 * knots are extrapolated along the end segments.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

// Writes the pick time of a three-segment model into the project's pick column: slopes[i] at offsets[i], linear in between and along the end segments beyond
public class LayeredTraceShift extends TraceScanner
{
	public double[] offsets = new double[3];
	public double[] slopes = new double[3];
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
		// Example: knots 0, 100, 300 with times 0, 50, 90; offset 200 uses segment 1 and gives 50
		// + 40 * 100 / 200 = 70, and offset 400 extrapolates to 50 + 40 * 300 / 200 = 110.
		int i = (this.offsetLength < this.offsets[1]) ? 0 : 1;
		double time = this.slopes[i] + (this.slopes[i + 1] - this.slopes[i]) * (this.offsetLength - this.offsets[i]) / (this.offsets[i + 1] - this.offsets[i]);
		this.traceTable.putFloat(this.rowIndex, this.columnIndex, (float) time);
	}

	@Override
	public void finish() throws Exception
	{
	}
}

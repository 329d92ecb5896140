/*
 * Flags each trace as inside or outside the project's inversion offset window. execute reads the
 * two limits from the shared RefractionContext, finds or appends the integer range column and lets
 * a RangeScanner walk the trace table, which writes 1 or 0 per row and counts the ones. Progress
 * and scanner messages go to the caller's monitor, and any exception is recorded and marks the
 * action as failed.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.RefractionContext;

// Marks the traces whose source-receiver offset lies inside the inversion offset window of the project
public class TraceRangeAction extends ProcessAction
{
	public static final String RANGE_COLUMN = "in_range";

	// Writes 1 into the range column for rows inside [minOffset, maxOffset], 0 otherwise
	public static class RangeScanner extends TraceScanner
	{
		public double minOffset;
		public double maxOffset;
		public int rangeColumn;
		public long inRangeCount = 0;

		@Override
		public void processRow() throws Exception
		{
			// Both bounds are inclusive: with limits 100 and 500, offsets 100 and 500 give 1 and
			// 99.9 gives 0.
			boolean inside = this.offsetLength >= this.minOffset && this.offsetLength <= this.maxOffset;
			if (inside)
				this.inRangeCount++;
			this.traceTable.putInt(this.rowIndex, this.rangeColumn, inside ? 1 : 0);
		}

		@Override
		public void finish() throws Exception
		{
		}
	}

	public TraceRangeAction()
	{
		enabled = true;
		title = "Trace offset range";
		modal = false;
		bufferSize = 512;
	}

	@Override
	public boolean execute(final IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			double[] limits = context.getInversionLimits();
			ITraceTable table = context.getTraceData().traceTable();
			RangeScanner scanner = new RangeScanner();
			// Min and max make the window independent of the order the limits are stored in, so
			// limits {500, 100} still give the window 100 to 500.
			scanner.minOffset = Math.min(limits[0], limits[1]);
			scanner.maxOffset = Math.max(limits[0], limits[1]);
			// An existing column is reused, so running again overwrites the earlier flags instead
			// of adding a second column.
			scanner.rangeColumn = table.column_exists(RANGE_COLUMN) ? table.column_indexOfColumn(RANGE_COLUMN) : table.column_append(RANGE_COLUMN, DataType.Int);
			monitor.setMessage_Level1(this.title);
			scanner.scan(table, new ITraceTableScannerMonitor()
			{
				public void setPercentDone(double percent)
				{
					monitor.setPercentDone(percent);
				}

				public void setMessage(String message)
				{
					monitor.setMessage_Level2(message);
				}
			});
			monitor.setMessage_Level2("Traces in range: " + scanner.inRangeCount);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}
	}
}

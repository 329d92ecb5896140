/*
 * Nulls out surplus picks in the project's trace table. execute reads the bin interval and the
 * picks-per-bin count from the parameters, configures a Decimator and lets the TraceScanner base
 * walk the table, passing its progress and messages on to the action's monitor. Decimator bins
 * each row that has a pick by shot and offset interval. Once a bin already holds count picks, it
 * overwrites further picks with NULL_PICK. Rows nearer than keepWithin are skipped. Which picks
 * survive in a bin depends on the order of the scan.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.HashMap;

// Decimates the project's picks: in each shot, keeps the first picks of each offset interval and nulls the others;
// with keepNear set, the picks nearer than keepWithinOffset are all kept
public class QcAction extends ProcessAction
{
	/**
	 * Marks a missing pick; rows already holding it are skipped and take no place in a bin.
	 */
	public static final float NULL_PICK = -9999.0f;

	public boolean keepNear = false;
	public double keepWithinOffset = 0.0;

	public static class Decimator extends TraceScanner
	{
		public int pickColumn;
		public double interval;
		public int count;
		/**
		 * With the default -1 and non-negative offsets, no row is exempt from decimation.
		 */
		public double keepWithin = -1.0;
		public long removed = 0;
		/**
		 * Number of picks kept so far for each (shot, offset bin) key; it lasts as long as the
		 * decimator, so one decimator serves one scan.
		 */
		protected HashMap<Long, Integer> kept = new HashMap<Long, Integer>();

		@Override
		public void processRow() throws Exception
		{
			if (this.offsetLength < this.keepWithin || this.traceTable.getFloat(this.rowIndex, this.pickColumn) == NULL_PICK)
				return;
			// The shot id goes into the upper 32 bits and the truncated bin number offset /
			// interval into the lower 32; for example, shot 7 at offset 350 with interval 100
			// falls in bin 3, giving key 7·2^32 + 3.
			Long key = Long.valueOf(((long) this.shotId << 32) | ((long) (this.offsetLength / this.interval) & 0xffffffffL));
			int picks = this.kept.getOrDefault(key, 0);
			// With count 2, the first two picks seen in a bin are kept and the third and later
			// ones are replaced.
			if (picks < this.count)
			{
				this.kept.put(key, picks + 1);
				return;
			}
			this.traceTable.putFloat(this.rowIndex, this.pickColumn, NULL_PICK);
			this.removed++;
		}

		@Override
		public void finish() throws Exception
		{
		}
	}

	public QcAction()
	{
		enabled = true;
		title = "Pick decimation";
		modal = false;
		bufferSize = 512;
	}

	@Override
	public boolean execute(final IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceData().traceTable();
			Decimator decimator = new Decimator();
			decimator.pickColumn = table.column_indexOfColumn(context.getPicking());
			// The interval is clamped to at least 1.0, so a parameter of 0 becomes 1 and the bin
			// division above never divides by zero.
			decimator.interval = Math.max(this.parameters.double_get("decimation interval", 100.0), 1.0);
			// The count parameter is used only when its flag is set, and it is truncated to an int
			// (2.7 becomes 2); otherwise each bin keeps one pick.
			decimator.count = this.parameters.bool_get("decimation count enabled", false) ? (int) this.parameters.double_get("decimation count", 1.0) : 1;
			if (this.keepNear)
				decimator.keepWithin = this.keepWithinOffset;
			monitor.setMessage_Level1(this.title);
			decimator.scan(table, new ITraceTableScannerMonitor()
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
			monitor.setMessage_Level2("Picks removed: " + decimator.removed);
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

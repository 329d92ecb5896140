/*
 * Works in one of two modes set by the constructor. With a TraceGrid, each trace is only
 * accumulated into the grid at its midpoint with its shot, receiver and receiver position.
 * Otherwise a trace that passes every active column range and the optional offset window has its
 * source value copied into the target column, subject to no-data checks, an optional count limit
 * per shot and offset bin, an added offset, optional summing with the current value and a lower
 * clamp at threshold. run clears the counts before each scan.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Paintables.TraceGrid;

import java.util.HashMap;

// Copies the values of one trace-table column into a pick column for the traces inside the ranges and the offset window
public class TraceTableRunner extends TraceScanner
{
	public boolean aggregate = false;
	public float offset = 0.0f;
	public double rangeStart = 0.0;
	public double rangeEnd = 0.0;
	public double rangeStep = 0.0;

	protected int sourceColumn;
	protected int targetColumn;
	protected boolean limit;
	protected int limitCount;
	protected boolean overwrite;
	protected float noData;
	protected float threshold;
	protected HashMap<Long, Integer> counts = new HashMap<Long, Integer>();
	protected TraceGrid grid;

	public TraceTableRunner(ITraceTable table, String source, String target, boolean limit, int limitCount, boolean overwrite, float noData, float threshold)
	{
		this.sourceColumn = table.column_indexOfColumn(source);
		this.targetColumn = table.column_indexOfColumn(target);
		this.limit = limit;
		// Stored as one more than requested, so a limit of 3 lets 4 traces through per key.
		this.limitCount = limitCount + 1;
		this.overwrite = overwrite;
		this.noData = noData;
		this.threshold = threshold;
	}

	/** gathers each trace (shot, receiver and receiver position) into the cells of the grid around its midpoint. */
	public TraceTableRunner(TraceGrid grid)
	{
		this.grid = grid;
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor)
	{
		try
		{
			this.counts.clear();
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
		if (this.grid != null)
		{
			this.grid.accumulateSample(this.midpointX, this.midpointY, this.shotId, this.receiverId, (float) this.receiverX, (float) this.receiverY);
			return;
		}
		for (ColumnRange range : this.activeRanges)
			if (!range.inRange)
				return;
		// The offset window applies only when rangeEnd exceeds rangeStart, so the defaults of 0
		// and 0 turn it off.
		boolean window = this.rangeEnd > this.rangeStart;
		if (window && (this.offsetLength < this.rangeStart || this.offsetLength > this.rangeEnd))
			return;
		float value = this.traceTable.getFloat(this.rowIndex, this.sourceColumn);
		if (value == this.noData)
			return;
		float current = this.traceTable.getFloat(this.rowIndex, this.targetColumn);
		// Without overwrite, only targets that still hold the no-data value are filled.
		if (!this.overwrite && current != this.noData)
			return;
		if (this.limit)
		{
			// The key holds the shot id in the high 32 bits and the offset bin in the low 32:
			// start 0, step 50 and offset 120 give bin 2, so shot 7 gives 7 << 32 | 2. Without a
			// window or a step, all traces of a shot share bin 0.
			long bin = (window && this.rangeStep > 0.0) ? (long) ((this.offsetLength - this.rangeStart) / this.rangeStep) : 0;
			Long key = Long.valueOf(((long) this.shotId << 32) | (bin & 0xffffffffL));
			int count = this.counts.getOrDefault(key, 0);
			if (count >= this.limitCount)
				return;
			this.counts.put(key, count + 1);
		}
		value += this.offset;
		// With aggregate an existing value is added to; the threshold then clamps the sum from
		// below, so threshold 0 turns -3 into 0.
		if (this.aggregate && current != this.noData)
			value += current;
		if (value < this.threshold)
			value = this.threshold;
		this.traceTable.putFloat(this.rowIndex, this.targetColumn, value);
	}

	@Override
	public void finish() throws Exception
	{
	}
}

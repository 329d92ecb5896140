/*
 * Applies a filter to every trace and either writes the null value into the chosen column of the
 * selected rows or tallies them by offset step. scan copies the three option flags into the base
 * scanner's region checks, keeps the monitor and resets the counters before the base scan runs.
 * finish reports the match count and, when detailed or when counting, one line per offset step.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// Scans the trace table: rows that meet the conditions (offset window, column ranges, region) get the null value in
// the chosen column; without a column it counts the rows in offset steps from startValue
public class TraceTableScanner extends TraceScanner
{
	public int columnIndex = -1;
	public float nullValue = -9999.0f;
	public boolean detailed = false;
	public double start = 0.0;
	public double end = 1.0e30;
	public boolean primaryOption = false;
	public boolean secondaryOption = false;
	public boolean tertiaryOption = false;
	public boolean include = true;
	public double startValue = 0.0;
	public double stepSize = 0.0;
	public long matchCount = 0;
	public long[] stepCounts = new long[0];

	public void addCondition(String name, String column, double minValue, double maxValue)
	{
		addRange(name, column, minValue, maxValue);
	}

	@Override
	public void scan(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		this.checkStart = this.primaryOption;
		this.checkSource = this.secondaryOption;
		this.checkMidpoint = this.tertiaryOption;
		this.monitor = monitor;
		// The counters are reset on every scan, so a new scan never adds to the results of an
		// earlier one.
		this.matchCount = 0;
		this.stepCounts = new long[0];
		super.scan(table, monitor);
	}

	// True when the current row meets every condition
	protected boolean matches()
	{
		if (this.offsetLength < this.start || this.offsetLength > this.end)
			return false;
		for (ColumnRange range : this.activeRanges)
			if (!range.inRange)
				return false;
		// Region checks apply only when the row has geometry; without it the region options are
		// ignored and the row can still match.
		if (this.hasGeometry)
		{
			if (this.checkStart && !this.startInside)
				return false;
			if (this.checkSource && !this.endInside)
				return false;
			if (this.checkMidpoint && !this.midInside)
				return false;
		}
		return true;
	}

	@Override
	public void processRow() throws Exception
	{
		// A row is selected when its match result equals include: include true takes the matching
		// rows, include false the rest.
		if (matches() != this.include)
			return;
		this.matchCount++;
		if (this.columnIndex >= 0)
		{
			this.traceTable.putFloat(this.rowIndex, this.columnIndex, this.nullValue);
		}
		else if (this.stepSize > 0 && this.offsetLength >= this.startValue)
		{
			// Example: startValue 100, stepSize 50 and offset 260 give step 3, and the tally array
			// grows to step + 1 entries when needed. Selected offsets below startValue are counted
			// as matches but fall in no step.
			int step = (int) ((this.offsetLength - this.startValue) / this.stepSize);
			if (step >= this.stepCounts.length)
				this.stepCounts = java.util.Arrays.copyOf(this.stepCounts, step + 1);
			this.stepCounts[step]++;
		}
	}

	@Override
	public void finish() throws Exception
	{
		if (this.monitor == null)
			return;
		this.monitor.setMessage("Rows matched: " + this.matchCount);
		// Each line is labelled with the lower bound of its step, so step 3 above prints 250.
		if (this.detailed || this.columnIndex < 0)
			for (int step = 0; step < this.stepCounts.length; step++)
				this.monitor.setMessage((this.startValue + step * this.stepSize) + ": " + this.stepCounts[step]);
	}
}

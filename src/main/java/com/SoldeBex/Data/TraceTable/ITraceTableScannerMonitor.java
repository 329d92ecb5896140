package com.SoldeBex.Data.TraceTable;

/**
 * Progress of a scan through the trace table.
 */
public interface ITraceTableScannerMonitor
{
	void setPercentDone(double ad_percent);
	void setMessage(String as_message);
}

package com.BrasaLin.Echos;

/**
 * The counts of an Echos value transfer: rows read, values written, rows without a value and rows
 * without a matching station.
 */
public class EchoResult
{
	public int processedCount;
	public int labelCount;
	public int flaggedCount;
	public int failedCount;
}

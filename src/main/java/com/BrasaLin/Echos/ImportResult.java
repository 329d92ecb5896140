package com.BrasaLin.Echos;

/**
 * The counts of an import of station configurations: records read, stations added, stations updated
 * and records skipped.
 */
public class ImportResult
{
	public int readCount;
	public int addedCount;
	public int updatedCount;
	public int skippedCount;
}

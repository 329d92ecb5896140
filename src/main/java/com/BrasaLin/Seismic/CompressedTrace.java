package com.BrasaLin.Seismic;

/**
 * A trace kept as 16-bit samples with the scale that restores them (value = sample / scale),
 * with its inline and crossline numbers and its index in the trace table.
 */
public class CompressedTrace
{
	public short[] samples;
	public float scale = 1.0F;
	public int inlineNo;
	public int crosslineNo;
	public int traceIndex;
}

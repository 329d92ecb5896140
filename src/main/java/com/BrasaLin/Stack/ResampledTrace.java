package com.BrasaLin.Stack;

/**
 * One station of a ResamplingGrid: its position on the line and its resampled values
 * (none when the station has no data).
 */
public class ResampledTrace
{
	public int position;
	public float[] samples = new float[0];

	public int getSampleCount()
	{
		return samples.length;
	}
}

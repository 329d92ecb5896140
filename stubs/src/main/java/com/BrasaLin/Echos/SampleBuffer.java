/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A native buffer of trace samples.
 */
package com.BrasaLin.Echos;

public class SampleBuffer
{
	protected float[] samples;

	public SampleBuffer(int count)
	{
		samples = new float[count];
	}
}

/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. Access to the samples of a native sample buffer.
 */
package com.BrasaLin.Echos;

public class ArrayHelper
{
	public static SampleBuffer newSampleBuffer(int count)
	{
		return new SampleBuffer(count);
	}

	public static float getSample(SampleBuffer buffer, int index)
	{
		return buffer.samples[index];
	}
}

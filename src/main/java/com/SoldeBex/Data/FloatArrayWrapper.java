package com.SoldeBex.Data;

/**
 * Samples of one trace with their sample interval and the coordinate of the first sample,
 * initial and after the static shifts applied to it.
 */
public class FloatArrayWrapper
{
	protected float[] samples = new float[0];
	protected float sampleInterval = 1.0F;
	protected float firstSampleCoord = 0.0F;
	protected float totalShifts = 0.0F;
	protected int polarity = 1;

	public int length()
	{
		return samples.length;
	}

	//replaces the samples by the first ai_count values of af_array
	public void insertArray(float[] af_array, int ai_count)
	{
		if(samples.length != ai_count)
		{samples = new float[ai_count];}
		System.arraycopy(af_array, 0, samples, 0, ai_count);
	}

	public void copyToArray(float[] af_array)
	{
		System.arraycopy(samples, 0, af_array, 0, Math.min(samples.length, af_array.length));
	}

	public float absoluteMax()
	{
		float lf_max = 0.0F;
		for(float lf_value : samples)
		{lf_max = Math.max(lf_max, Math.abs(lf_value));}
		return lf_max;
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float af_interval)
	{
		sampleInterval = af_interval;
	}

	//sets the initial first sample coordinate and clears the shifts
	public void setFirstSampleCoord(float af_coord)
	{
		firstSampleCoord = af_coord;
		totalShifts = 0.0F;
	}

	public void addShiftToFirstSampleCoord(float af_shift)
	{
		totalShifts += af_shift;
	}

	public float getFirstSampleCoord_Initial()
	{
		return firstSampleCoord;
	}

	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + totalShifts;
	}

	public float getTotalFirstSampleShifts()
	{
		return totalShifts;
	}

	//sets the polarity (1 or -1), negating the samples when it changes
	public void setPolarity(int ai_polarity)
	{
		if(ai_polarity * polarity < 0)
		{
			for(int i=0; i<samples.length; i++)
			{samples[i] = -samples[i];}
		}
		polarity = ai_polarity;
	}
}

/*
 * Evaluates a trace at arbitrary times by Catmull-Rom cubic interpolation over a private copy of
 * its samples. prepareInput must be called first to copy the samples and record the first sample
 * time and the interval. interpolate then turns a time into a fractional sample position and
 * blends the four samples around it, clamping indexes at the ends. Until the input has at least
 * two samples and a positive interval, every result is 0.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Cubic (Catmull-Rom) interpolation of trace samples at any time; times outside the trace give 0.
 */
public class CubicTraceInterpolator
{
	protected float[] samples = new float[0];
	protected float firstSampleCoord = 0.0F;
	protected float sampleInterval = 1.0F;

	public void prepareInput(float[] af_samples, float af_firstSampleCoord, float af_sampleInterval)
	{
		// The buffer is reused when the length matches, and the samples are copied, so the caller
		// may change its array afterwards.
		if(samples.length != af_samples.length)
		{samples = new float[af_samples.length];}
		System.arraycopy(af_samples, 0, samples, 0, af_samples.length);
		firstSampleCoord = af_firstSampleCoord;
		sampleInterval = af_sampleInterval;
	}

	public void prepareInput(EnsembleTrace at)
	{
		FloatArrayWrapper ld = at.data();
		float[] lf_samples = new float[ld.length()];
		ld.copyToArray(lf_samples);
		prepareInput(lf_samples, ld.getFirstSampleCoord_WithShifts(), ld.getSampleInterval());
	}

	public boolean inputValid()
	{
		return samples.length >= 2 && sampleInterval > 0.0F;
	}

	protected float sample(int ai_index)
	{
		// Clamping repeats the end samples, so i - 1 at the first segment and i + 2 at the last
		// one stay in range.
		return samples[Math.max(0, Math.min(samples.length - 1, ai_index))];
	}

	public float interpolate(float af_coord)
	{
		// Example: first sample at 100, interval 4, time 110 gives position 2.5, between samples 2
		// and 3.
		float lf_pos = (af_coord - firstSampleCoord) / sampleInterval;
		if(!inputValid() || lf_pos < 0.0F || lf_pos > samples.length - 1)
		{return 0.0F;}
		// A position exactly on the last sample falls in the last segment: with 5 samples, 4.0
		// gives i = 3 and t = 1, and the formula returns p2, which is samples[4].
		int i = Math.min((int) lf_pos, samples.length - 2);
		float t = lf_pos - i;
		float p0 = sample(i - 1);
		float p1 = sample(i);
		float p2 = sample(i + 1);
		float p3 = sample(i + 2);
		// At t = 0 this gives p1 and at t = 1 it gives p2, so the curve passes through every
		// sample.
		return p1 + 0.5F * t * (p2 - p0 + t * (2.0F * p0 - 5.0F * p1 + 4.0F * p2 - p3 + t * (3.0F * (p1 - p2) + p3 - p0)));
	}

	//fills af_output with values at af_firstCoord, af_firstCoord + af_interval, ...
	public void interpolate(float[] af_output, float af_firstCoord, float af_interval)
	{
		for(int i=0; i<af_output.length; i++)
		{af_output[i] = interpolate(af_firstCoord + i * af_interval);}
	}
}

package com.SoldeBex.Data;

/**
 * Amplitude normalisation of sample arrays: automatic gain control, pre/post scaling and noise level.
 */
public class ArrayRenormalization
{
	//where the AGC window sits relative to the sample
	public enum AgcMethod { Center, Bottom }

	protected float[] work = new float[0];

	//mean absolute amplitude of the window at each sample
	protected float[] windowMeans(float[] af_samples, int ai_window, boolean ab_centered)
	{
		int n = af_samples.length;
		int li_window = Math.max(1, Math.min(ai_window, n));
		double[] ld_sum = new double[n + 1];
		for(int i=0; i<n; i++)
		{ld_sum[i + 1] = ld_sum[i] + Math.abs(af_samples[i]);}
		if(work.length != n)
		{work = new float[n];}
		for(int i=0; i<n; i++)
		{
			int li_start = ab_centered ? i - li_window / 2 : i - li_window + 1;
			li_start = Math.max(0, Math.min(li_start, n - li_window));
			work[i] = (float) ((ld_sum[li_start + li_window] - ld_sum[li_start]) / li_window);
		}
		return work;
	}

	//divides each sample by the mean absolute amplitude of its window, plus ai_level percent of the trace mean
	public void applyAGC(float[] af_samples, float af_level, int ai_window, AgcMethod ae_method)
	{
		if(af_samples.length == 0)
		{return;}
		float[] lf_means = windowMeans(af_samples, ai_window, ae_method == AgcMethod.Center);
		double ld_total = 0.0;
		for(float lf_value : af_samples)
		{ld_total += Math.abs(lf_value);}
		float lf_floor = (float) (0.01 * af_level * ld_total / af_samples.length) + 1.0E-20F;
		for(int i=0; i<af_samples.length; i++)
		{af_samples[i] /= lf_means[i] + lf_floor;}
	}

	//pre: removes the mean; then divides by the window mean plus af_level of the largest window mean; post: scales the peak to 1
	public void applyPrePost(float[] af_samples, float af_level, int ai_window, boolean ab_pre, boolean ab_post)
	{
		int n = af_samples.length;
		if(n == 0)
		{return;}
		if(ab_pre)
		{
			double ld_mean = 0.0;
			for(float lf_value : af_samples)
			{ld_mean += lf_value;}
			ld_mean /= n;
			for(int i=0; i<n; i++)
			{af_samples[i] -= ld_mean;}
		}
		float[] lf_means = windowMeans(af_samples, ai_window, true);
		float lf_max = 0.0F;
		for(float lf_value : lf_means)
		{lf_max = Math.max(lf_max, lf_value);}
		float lf_floor = af_level * lf_max + 1.0E-20F;
		for(int i=0; i<n; i++)
		{af_samples[i] /= lf_means[i] + lf_floor;}
		if(ab_post)
		{
			float lf_peak = 0.0F;
			for(float lf_value : af_samples)
			{lf_peak = Math.max(lf_peak, Math.abs(lf_value));}
			if(lf_peak > 0.0F)
			{
				for(int i=0; i<n; i++)
				{af_samples[i] /= lf_peak;}
			}
		}
	}

	//mean absolute amplitude of the first window relative to the loudest window (0 to 1)
	public float computeNoiseLevel(float[] af_samples, int ai_window)
	{
		if(af_samples.length == 0)
		{return 0.0F;}
		float[] lf_means = windowMeans(af_samples, ai_window, false);
		int li_window = Math.max(1, Math.min(ai_window, af_samples.length));
		float lf_max = 0.0F;
		for(float lf_value : lf_means)
		{lf_max = Math.max(lf_max, lf_value);}
		if(lf_max <= 0.0F)
		{return 0.0F;}
		return lf_means[li_window - 1] / lf_max;
	}
}

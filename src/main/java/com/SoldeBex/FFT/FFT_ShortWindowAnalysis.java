package com.SoldeBex.FFT;

import java.util.Arrays;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Short-window amplitude spectra along one trace: for every sample the amplitude spectrum of the
 * window nearest to it. Times are in milliseconds, frequencies in hertz.
 */
public class FFT_ShortWindowAnalysis
{
	protected float[] trace = new float[0];
	protected float firstSampleTime = 0.0F;
	protected float sampleInterval = 1.0F;
	protected float[] resampled = new float[0];
	protected float resampledInterval = 1.0F;
	protected float[][] amplitudes = new float[0][0];
	protected float frequencyIncrement = 0.0F;

	public void insertTraceData(float[] af_samples, float af_firstSampleTime, float af_sampleInterval)
	{
		trace = af_samples.clone();
		firstSampleTime = af_firstSampleTime;
		sampleInterval = af_sampleInterval;
	}

	//linear resampling of the trace onto a power-of-two number of samples over the same time span
	public void computeResampledTrace()
	{
		int n = trace.length;
		int li_count = Integer.highestOneBit(Math.max(1, n));
		if(li_count < n)
		{li_count *= 2;}
		resampled = new float[li_count];
		resampledInterval = n > 1 ? sampleInterval * (n - 1) / Math.max(1, li_count - 1) : sampleInterval;
		for(int i=0; i<li_count; i++)
		{
			double ld_pos = n > 1 ? (double) i * (n - 1) / Math.max(1, li_count - 1) : 0.0;
			int li_low = (int) Math.floor(ld_pos);
			int li_high = Math.min(n - 1, li_low + 1);
			double ld_w = ld_pos - li_low;
			resampled[i] = n == 0 ? 0.0F : (float) ((1.0 - ld_w) * trace[li_low] + ld_w * trace[li_high]);
		}
	}

	//spectra of windows ad_windowLength long (ms) stepped by the window length less the overlap (ms), Hann tapered when ab_taper
	public void computeAllData(float af_windowLength, float af_overlap, boolean ab_taper)
	{
		int li_window = Math.max(2, Math.round(af_windowLength / resampledInterval));
		int li_step = Math.max(1, Math.round((af_windowLength - af_overlap) / resampledInterval));
		int li_fft = Integer.highestOneBit(li_window);
		if(li_fft < li_window)
		{li_fft *= 2;}
		frequencyIncrement = 1000.0F / (li_fft * resampledInterval);
		FloatFFT_1D lf_fft = new FloatFFT_1D(li_fft);

		int li_windows = Math.max(1, (resampled.length - li_window) / li_step + 1);
		float[][] lf_spectra = new float[li_windows][li_fft];
		float[] lf_work = new float[2 * li_fft];
		for(int w=0; w<li_windows; w++)
		{
			Arrays.fill(lf_work, 0.0F);
			int li_start = w * li_step;
			for(int i=0; i<li_window && li_start + i < resampled.length; i++)
			{
				float lf_taper = ab_taper ? (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / (li_window - 1))) : 1.0F;
				lf_work[i] = resampled[li_start + i] * lf_taper;
			}
			lf_fft.realForwardFull(lf_work);
			for(int k=0; k<li_fft; k++)
			{lf_spectra[w][k] = (float) Math.hypot(lf_work[2 * k], lf_work[2 * k + 1]);}
		}

		amplitudes = new float[trace.length][];
		for(int i=0; i<trace.length; i++)
		{
			double ld_pos = i * sampleInterval / resampledInterval;
			int li_nearest = (int) Math.round((ld_pos - 0.5 * (li_window - 1)) / li_step);
			amplitudes[i] = lf_spectra[Math.max(0, Math.min(li_windows - 1, li_nearest))];
		}
	}

	//amplitude spectrum per trace sample, indexed [sample][frequency bin]
	public float[][] fftAmp()
	{
		return amplitudes;
	}

	public float frequencyIncrement()
	{
		return frequencyIncrement;
	}
}

package com.SoldeBex.FFT;

import org.jtransforms.fft.FloatFFT_2D;

/**
 * 2-D FFT of a gather: columns are traces, rows are samples. Filled by column, transformed forward,
 * filtered in frequency and wavenumber, transformed back and read by column.
 */
public class FFT_2D_Wrapper
{
	protected int sampleCount = 0;
	protected int traceCount = 0;
	protected float[][] data;

	public void setExternalDimensions(int ai_samples, int ai_traces)
	{
		sampleCount = ai_samples;
		traceCount = ai_traces;
		data = new float[ai_samples][2 * ai_traces];
	}

	public void insertColumn_Float(int ai_column, float[] af_values)
	{
		for(int i=0; i<sampleCount; i++)
		{
			data[i][2 * ai_column] = i < af_values.length ? af_values[i] : 0.0F;
			data[i][2 * ai_column + 1] = 0.0F;
		}
	}

	public void getColumn_Float(int ai_column, float[] af_values)
	{
		for(int i=0; i<Math.min(sampleCount, af_values.length); i++)
		{af_values[i] = data[i][2 * ai_column];}
	}

	public void forward()
	{
		new FloatFFT_2D(sampleCount, traceCount).complexForward(data);
	}

	public void inverse()
	{
		new FloatFFT_2D(sampleCount, traceCount).complexInverse(data, true);
	}

	//removes frequencies above ad_frequencyCut and wavenumbers above ad_wavenumberCut, both fractions of their Nyquist
	public void filter(double ad_frequencyCut, double ad_wavenumberCut)
	{
		for(int i=0; i<sampleCount; i++)
		{
			double ld_f = Math.min(i, sampleCount - i) / (0.5 * sampleCount);
			for(int j=0; j<traceCount; j++)
			{
				double ld_k = Math.min(j, traceCount - j) / (0.5 * traceCount);
				if(ld_f > ad_frequencyCut || ld_k > ad_wavenumberCut)
				{
					data[i][2 * j] = 0.0F;
					data[i][2 * j + 1] = 0.0F;
				}
			}
		}
	}
}

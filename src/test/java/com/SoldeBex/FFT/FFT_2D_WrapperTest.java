/*
 * Checks that a 2D FFT run forward, filtered with (0.5, 0.5) and run back returns the part shared
 * by all traces and drops a part that flips sign from trace to trace.
 */
package com.SoldeBex.FFT;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFT_2D_WrapperTest {
	@Test
	public void filterKeepsCoherentSignalAndRemovesTraceToTraceNoise() {
		int samples = 32;
		int traces = 8;
		FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
		fft.setExternalDimensions(samples, traces);
		for (int j = 0; j < traces; j++) {
			float[] column = new float[samples];
			for (int i = 0; i < samples; i++)
				column[i] = (float) Math.cos(2.0 * Math.PI * 2 * i / samples) + (j % 2 == 0 ? 0.5F : -0.5F);
			fft.insertColumn_Float(j, column);
		}
		fft.forward();
		fft.filter(0.5, 0.5);
		fft.inverse();

		float[] out = new float[samples];
		for (int j = 0; j < traces; j++) {
			fft.getColumn_Float(j, out);
			for (int i = 0; i < samples; i++)
				assertEquals(Math.cos(2.0 * Math.PI * 2 * i / samples), out[i], 1e-4);
		}
	}
}

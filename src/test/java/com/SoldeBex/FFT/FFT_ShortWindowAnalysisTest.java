/*
 * Checks that a short-window analysis gives every sample of a trace its own spectrum, so a
 * frequency change partway along the trace shows up in the spectra on either side of it.
 */
package com.SoldeBex.FFT;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFT_ShortWindowAnalysisTest {
	private static int peakBin(float[] spectrum) {
		// The search starts at bin 1, so the zero-frequency bin is never picked, and it stops
		// below half the length; on ties the lowest bin is kept.
		int peak = 1;
		for (int k = 1; k < spectrum.length / 2; k++)
			if (spectrum[k] > spectrum[peak])
				peak = k;
		return peak;
	}

	@Test
	public void eachSampleGetsTheSpectrumOfItsWindow() {
		float[] trace = new float[512];
		for (int i = 0; i < trace.length; i++) {
			// Sample spacing is 0.002 s; the first 256 samples are at 62.5 Hz and the rest at 125
			// Hz.
			double hz = i < 256 ? 62.5 : 125.0;
			trace[i] = (float) Math.sin(2.0 * Math.PI * hz * i * 0.002);
		}
		FFT_ShortWindowAnalysis analysis = new FFT_ShortWindowAnalysis();
		analysis.insertTraceData(trace, 0.0F, 2.0F);
		analysis.computeResampledTrace();
		analysis.computeAllData(64.0F, 0.0F, true);

		// At 15.625 Hz per bin, 62.5 Hz falls in bin 4 and 125 Hz in bin 8.
		assertEquals(15.625F, analysis.frequencyIncrement(), 1e-3F);
		float[][] spectra = analysis.fftAmp();
		// One spectrum for each of the 512 samples.
		assertEquals(512, spectra.length);
		// Samples 100 and 400 lie well inside each half, away from the change at sample 256.
		assertEquals(62.5, peakBin(spectra[100]) * analysis.frequencyIncrement(), 1e-3);
		assertEquals(125.0, peakBin(spectra[400]) * analysis.frequencyIncrement(), 1e-3);
	}
}

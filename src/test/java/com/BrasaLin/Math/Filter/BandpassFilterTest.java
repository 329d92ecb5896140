/*
 * Runs a 121-point bandpass filter with corners 5, 10, 35 and 45 Hz at 4 ms sampling over unit
 * sines at 20, 2 and 100 Hz. The 20 Hz sine, inside the band, should keep the RMS of a unit sine,
 * √0.5 ≈ 0.707. The other two should fall below 0.01. The RMS is taken over samples 100 to 900,
 * which keeps it more than half the filter length (60 samples) away from both ends.
 */
package com.BrasaLin.Math.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BandpassFilterTest {

	/**
	 * Samples a unit sine of the given frequency at an interval of ms milliseconds.
	 */
	static float[] sine(double hertz, int n, float ms) {
		float[] s = new float[n];
		for (int i = 0; i < n; i++)
			s[i] = (float) Math.sin(2 * Math.PI * hertz * i * ms / 1000.0);
		return s;
	}

	/**
	 * Square root of the mean square over indices from up to but not including to.
	 */
	static double rms(float[] s, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i++)
			sum += s[i] * s[i];
		return Math.sqrt(sum / (to - from));
	}

	@Test
	public void passesTheBandAndStopsTheRest() {
		FilterCorners corners = new FilterCorners();
		BandpassFilter filter = new BandpassFilter();
		filter.setCorners(corners);
		corners.set(5f, 10f, 35f, 45f);
		filter.setLength(121);
		filter.setSampleInterval(4f);
		float[] pass = sine(20, 1000, 4f);
		float[] low = sine(2, 1000, 4f);
		float[] high = sine(100, 1000, 4f);
		filter.apply(pass, pass.length);
		filter.apply(low, low.length);
		filter.apply(high, high.length);
		assertEquals(Math.sqrt(0.5), rms(pass, 100, 900), 0.01);
		assertTrue(rms(low, 100, 900) < 0.01);
		assertTrue(rms(high, 100, 900) < 0.01);
	}
}

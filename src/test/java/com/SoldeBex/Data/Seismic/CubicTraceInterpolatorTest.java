/*
 * Samples the parabola 0.01 (t - 130)^2 at t = 100, 104, ..., 176. It checks that cubic
 * interpolation reproduces the curve between samples, returns zero outside the sampled span, and
 * resamples into an array from a start and a step.
 */
package com.SoldeBex.Data.Seismic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CubicTraceInterpolatorTest {
	@Test
	public void quadraticCurveIsInterpolatedExactly() {
		float[] samples = new float[20];
		for (int i = 0; i < samples.length; i++) {
			float t = 100.0F + 4.0F * i;
			samples[i] = 0.01F * (t - 130.0F) * (t - 130.0F);
		}
		CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		assertFalse(interpolator.inputValid());
		interpolator.prepareInput(samples, 100.0F, 4.0F);
		assertTrue(interpolator.inputValid());

		// 133 lies between the samples at 132 and 136; expected 0.01 * 3^2 = 0.09.
		assertEquals(0.01F * 3.0F * 3.0F, interpolator.interpolate(133.0F), 1e-4);
		assertEquals(0.01F * 20.5F * 20.5F, interpolator.interpolate(150.5F), 1e-4);
		// 99 is before the first sample at 100 and 177 is past the last at 176; both give 0.
		assertEquals(0.0F, interpolator.interpolate(99.0F), 0.0F);
		assertEquals(0.0F, interpolator.interpolate(177.0F), 0.0F);

		float[] resampled = new float[3];
		// Three values at 128, 129 and 130. The first is 0.01 * 2^2 = 0.04, and the third is the
		// vertex, 0.
		interpolator.interpolate(resampled, 128.0F, 1.0F);
		assertEquals(0.04F, resampled[0], 1e-4);
		assertEquals(0.0F, resampled[2], 1e-4);
	}
}

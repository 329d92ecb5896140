/*
 * Checks gain control and peak scaling on a 400-sample sine whose amplitude jumps a hundredfold
 * halfway, and measures the noise level of the same signal.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArrayRenormalizationTest {
	/**
	 * Amplitude 0.1 on samples 0 to 199 and 10 on 200 to 399, a factor of 100 between the halves.
	 */
	private static float[] quietThenLoud() {
		float[] samples = new float[400];
		for (int i = 0; i < samples.length; i++)
			samples[i] = (float) ((i < 200 ? 0.1 : 10.0) * Math.sin(0.3 * i));
		return samples;
	}

	@Test
	public void gainControlEvensOutAmplitude() {
		ArrayRenormalization renormalization = new ArrayRenormalization();
		float[] samples = quietThenLoud();
		renormalization.applyAGC(samples, 0.0F, 40, ArrayRenormalization.AgcMethod.Center);
		float quiet = 0.0F;
		float loud = 0.0F;
		// Peaks are taken away from the jump at 200 and from the ends, so the 40-sample windows
		// that straddle the jump do not skew the ratio.
		for (int i = 50; i < 150; i++)
			quiet = Math.max(quiet, Math.abs(samples[i]));
		for (int i = 250; i < 350; i++)
			loud = Math.max(loud, Math.abs(samples[i]));
		assertEquals(1.0, quiet / loud, 0.05);

		float[] scaled = quietThenLoud();
		// With both flags true, the largest absolute value of the result is 1.
		renormalization.applyPrePost(scaled, 0.0F, 40, true, true);
		float peak = 0.0F;
		for (float value : scaled)
			peak = Math.max(peak, Math.abs(value));
		assertEquals(1.0F, peak, 1e-6F);
	}

	@Test
	public void noiseLevelIsTheFirstWindowAgainstTheLoudest() {
		ArrayRenormalization renormalization = new ArrayRenormalization();
		// Expected 0.01 is the quiet amplitude 0.1 over the loud 10. An all-zero array gives
		// exactly 0.
		assertEquals(0.01F, renormalization.computeNoiseLevel(quietThenLoud(), 100), 0.002F);
		assertTrue(renormalization.computeNoiseLevel(new float[10], 5) == 0.0F);
	}
}

/*
 * Writes floats as four-byte IBM hexadecimal floats and reads them back, and checks how infinities
 * are written.
 */
package com.SoldeBex.Tools;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class Tools_ByteArrayTest {
	@Test
	public void writesAndReadsIbmFloats() {
		float[] samples = { 1.0f, -118.625f, 0f, 3.0e-5f };
		byte[] bytes = new byte[16];
		Tools_ByteArray.convertFloatToIBM(bytes, samples, samples.length);

		// 1.0 is 1/16 times 16^1: sign 0, exponent 64 + 1 = 0x41, fraction 0x100000.
		assertArrayEquals(new byte[] { 0x41, 0x10, 0, 0 }, java.util.Arrays.copyOf(bytes, 4));
		// -118.625 is hex 76.A, or 0x76A000 / 2^24 times 16^2: exponent 64 + 2 = 0x42, and the
		// sign bit makes it 0xC2.
		assertArrayEquals(new byte[] { (byte) 0xC2, 0x76, (byte) 0xA0, 0 }, java.util.Arrays.copyOfRange(bytes, 4, 8));

		float[] read = new float[4];
		Tools_ByteArray.populateFloatUsingIBM(bytes, read);
		assertArrayEquals(samples, read, 1e-10f);
	}

	/**
	 * The timeout makes the test fail instead of hanging if conversion of an infinity never ends.
	 */
	@Test(timeout = 10000)
	public void infiniteSampleIsWrittenAsTheLargestIbmFloat() {
		byte[] bytes = new byte[8];
		Tools_ByteArray.convertFloatToIBM(bytes, new float[] { Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY }, 2);
		// +infinity gives 7F FF FF FF and -infinity gives FF FF FF FF, the same largest magnitude
		// with the sign bit set.
		assertArrayEquals(new byte[] { 0x7F, -1, -1, -1, -1, -1, -1, -1 }, bytes);
	}
}

/*
 * Converts between Java floats and 4-byte big-endian IBM hexadecimal floats. The public methods
 * loop over arrays and split or join the bytes, and the private pair does the number conversion,
 * where value = sign × fraction/2^24 × 16^(exponent−64).
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Conversions between float samples and big-endian IBM floating-point bytes, as SEG-Y stores them.
 */
public class Tools_ByteArray {

	/** Writes the first aCount floats of aInput into aOutput as 4-byte IBM floats. */
	public static void convertFloatToIBM(byte[] aOutput, float[] aInput, int aCount) {
		// aOutput must hold 4 × aCount bytes; a shorter array throws, which is logged, and the
		// samples written so far stay.
		try {
			for (int i = 0; i < aCount; i++) {
				int ibm = floatToIBM(aInput[i]);
				aOutput[4 * i] = (byte) (ibm >>> 24);
				aOutput[4 * i + 1] = (byte) (ibm >>> 16);
				aOutput[4 * i + 2] = (byte) (ibm >>> 8);
				aOutput[4 * i + 3] = (byte) ibm;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Fills aOutput with the IBM floats held in aInput. */
	public static void populateFloatUsingIBM(byte[] aInput, float[] aOutput) {
		try {
			// Trailing bytes that don't make a whole sample are ignored.
			int count = Math.min(aOutput.length, aInput.length / 4);
			for (int i = 0; i < count; i++) {
				int ibm = ((aInput[4 * i] & 0xff) << 24) | ((aInput[4 * i + 1] & 0xff) << 16)
						| ((aInput[4 * i + 2] & 0xff) << 8) | (aInput[4 * i + 3] & 0xff);
				aOutput[i] = ibmToFloat(ibm);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static float ibmToFloat(int aIbm) {
		int fraction = aIbm & 0x00ffffff;
		// A zero fraction reads as 0 whatever the sign and exponent.
		if (fraction == 0)
			return 0f;
		int exponent = ((aIbm >>> 24) & 0x7f) - 64;
		double value = fraction / (double) 0x1000000 * Math.pow(16.0, exponent);
		return (float) ((aIbm & 0x80000000) != 0 ? -value : value);
	}

	private static int floatToIBM(float aValue) {
		if (aValue == 0f || Float.isNaN(aValue))
			return 0;
		int sign = aValue < 0 ? 0x80000000 : 0;
		if (Float.isInfinite(aValue))
			return sign | 0x7fffffff;
		double value = Math.abs((double) aValue);
		int exponent = 64;
		// Normalises to 1/16 ≤ value < 1. For example, 1.0 becomes 0.0625 with exponent 65, which
		// gives fraction 0x100000 and the result 0x41100000.
		while (value >= 1.0) {
			value /= 16.0;
			exponent++;
		}
		while (value < 0.0625) {
			value *= 16.0;
			exponent--;
		}
		int fraction = (int) Math.round(value * 0x1000000);
		// Rounding can push the fraction up to 2^24; dropping one hex digit and raising the
		// exponent keeps it within 24 bits.
		if (fraction >= 0x1000000) {
			fraction >>>= 4;
			exponent++;
		}
		if (exponent < 0)
			return 0;
		if (exponent > 127)
			return sign | 0x7fffffff;
		return sign | (exponent << 24) | fraction;
	}
}

package com.BrasaLin.Tools;

public class Tools_Math {

	// the largest power of ten that fits at least count times into value.
	public static double getExponent10(double value, int count) {
		return Math.pow(10.0, Math.floor(Math.log10(Math.abs(value) / count)));
	}
}

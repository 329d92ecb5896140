package com.SoldeBex.Shared;

/**
 * Which flavour of the program runs: this one is the refraction statics program.
 */
public class AppType {

	public static boolean isRefraction() {
		return true;
	}

	public static boolean isVelocity() {
		return false;
	}
}

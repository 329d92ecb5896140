/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The library session of a user: nothing to start without the library.
 */
package com.BrasaLin.Echos;

public class EchosSession
{
	public static void start(String userName)
	{
	}
}

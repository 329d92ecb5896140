/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. Prepares the library's access to a survey of an owner: nothing to prepare without the library.
 */
package com.BrasaLin.Echos;

public class SurveyAccess
{
	public static void prepare(String owner, String name)
	{
	}
}

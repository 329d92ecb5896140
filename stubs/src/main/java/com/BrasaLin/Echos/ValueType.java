/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The type of a trace header entry of a gather.
 */
package com.BrasaLin.Echos;

public enum ValueType
{
	XtTypeInt, XtTypeFloat, XtTypeDouble
}

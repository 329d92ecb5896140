/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The header of a trace read from a trace file.
 */
package com.BrasaLin.Echos;

public class XtTraceHeader
{
	protected XtParadigmTraceFile file;

	public XtTraceHeader(XtParadigmTraceFile file)
	{
		this.file = file;
	}
}

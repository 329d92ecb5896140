/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A trace file of a survey: without the library it cannot be mapped or read.
 */
package com.BrasaLin.Echos;

public class XtParadigmTraceFile
{
	protected XtParadigmFileRec record;

	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
		this.record = record;
	}

	public int getSampleCount() { return 0; }

	public long getTraceCount() { return 0L; }

	public int getMapState() { return 0; }

	public boolean map() { return false; }

	public String getLastError() { return "The Echos library is not installed"; }

	public void setHeaderDictionary(String dictionary) { }

	public void setOperations(String operations) { }

	public void readTrace(SampleBuffer buffer, int sampleCount, int firstSample, XtTraceHeader header, long trace) throws Exception
	{
		throw new Exception(getLastError());
	}
}

/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A file record of a survey: the trace file id, its survey and index.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileRec
{
	protected long traceId;
	protected String surveyName;
	protected int traceIndex;

	public XtParadigmFileRec(long traceId, String surveyName, int traceIndex)
	{
		this.traceId = traceId;
		this.surveyName = surveyName;
		this.traceIndex = traceIndex;
	}

	public long getTraceId() { return traceId; }

	public String getSurveyName() { return surveyName; }

	public int getTraceIndex() { return traceIndex; }
}

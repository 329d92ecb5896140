package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.GatherLayout;

/**
 * An Echos trace record opened from its XML header: the trace file, the layout of its headers and
 * its identifiers.
 */
public class GatherRecord
{
	public GatherLayout layout;
	public XtParadigmTraceFile traceFile;
	public String gatherName;
	public String surveyLine;
	public String originPath;
	public long traceId;
	public int sampleCount;
	public int traceIndex;

	public GatherRecord(GatherLayout layout, XtParadigmTraceFile traceFile, String gatherName, String surveyLine, String originPath, long traceId, int sampleCount, int traceIndex)
	{
		this.layout = layout;
		this.traceFile = traceFile;
		this.gatherName = gatherName;
		this.surveyLine = surveyLine;
		this.originPath = originPath;
		this.traceId = traceId;
		this.sampleCount = sampleCount;
		this.traceIndex = traceIndex;
	}
}

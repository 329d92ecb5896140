package com.BrasaLin.Echos;

/**
 * The identifiers of an Echos trace record as read from its XML header.
 */
public class HeaderInfo
{
	public String gatherName = "";
	public String surveyLine = "";
	public String surveyName = "";
	public int traceIndex = -1;
	public int sampleCount = 0;
	public long traceId = 0L;
}

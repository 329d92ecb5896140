/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The attributes of a seismic line of a survey.
 */
package com.BrasaLin.Echos;

public class XtParadigmSeisDataAttributeInfo
{
	protected String lineName;
	protected String surveyName;
	protected String shotLabel;
	protected String recLabel;
	protected int firstShot;
	protected int lastShot;
	protected int firstRec;
	protected int lastRec;
	protected int lineType;

	public XtParadigmSeisDataAttributeInfo(String lineName, String surveyName, String shotLabel, String recLabel, int firstShot, int lastShot, int firstRec, int lastRec, int lineType)
	{
		this.lineName = lineName;
		this.surveyName = surveyName;
		this.shotLabel = shotLabel;
		this.recLabel = recLabel;
		this.firstShot = firstShot;
		this.lastShot = lastShot;
		this.firstRec = firstRec;
		this.lastRec = lastRec;
		this.lineType = lineType;
	}

	public String getLineName() { return lineName; }

	public String getSurveyName() { return surveyName; }

	public String getShotLabel() { return shotLabel; }

	public String getRecLabel() { return recLabel; }

	public int getFirstShot() { return firstShot; }

	public int getLastShot() { return lastShot; }

	public int getFirstRec() { return firstRec; }

	public int getLastRec() { return lastRec; }

	public int getLineType() { return lineType; }
}

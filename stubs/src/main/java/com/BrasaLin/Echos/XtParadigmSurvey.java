/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A survey of the installation: without the library no survey opens.
 */
package com.BrasaLin.Echos;

public class XtParadigmSurvey
{
	protected String name;

	public XtParadigmSurvey(String name, int mode)
	{
		this.name = name;
	}

	public boolean isOpen() { return false; }

	public String getErrorMessage() { return "The Echos library is not installed: cannot open the survey " + name; }

	public int getLineCount() { return 0; }

	public XtLineInfo getLine(int index)
	{
		throw new IndexOutOfBoundsException("The survey " + name + " has no lines");
	}

	public XtParadigmFileRecList getFileRecList() { return new XtParadigmFileRecList(); }
}

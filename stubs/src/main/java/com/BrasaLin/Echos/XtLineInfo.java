/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A line of a survey: its id, name and text.
 */
package com.BrasaLin.Echos;

public class XtLineInfo
{
	protected long id;
	protected String name;
	protected String text;

	public XtLineInfo(long id, String name, String text)
	{
		this.id = id;
		this.name = name;
		this.text = text;
	}

	public long getId() { return id; }

	public String getName() { return name; }

	public String getText() { return text; }
}

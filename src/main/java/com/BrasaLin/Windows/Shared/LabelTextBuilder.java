/*
 * Accumulates escaped lines and bold key-value entries, and wraps them in html tags only when the
 * text is read.
 */
package com.BrasaLin.Windows.Shared;

/**
 * Builds the HTML text of a label line by line.
 */
public class LabelTextBuilder
{
	protected StringBuilder text = new StringBuilder();

	public void addLine(String line)
	{
		text.append(escape(line)).append("<br>");
	}

	public void addEntry(String key, String value)
	{
		text.append("<b>").append(escape(key)).append("</b> ").append(escape(value)).append("<br>");
	}

	public String getText()
	{
		return "<html>" + text + "</html>";
	}

	/**
	 * Null becomes empty. The ampersand is replaced first so the entities added afterwards are not
	 * escaped again; "<a&b>" becomes "&lt;a&amp;b&gt;".
	 */
	protected static String escape(String s)
	{
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

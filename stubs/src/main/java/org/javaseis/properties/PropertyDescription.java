/*
 * Stand-in for the JavaSeis data-set library (org.javaseis), which no package registry serves:
 * one trace header property (label, description, format, count and byte offset).
 */
package org.javaseis.properties;

public class PropertyDescription
{
	protected String label;
	protected String description;
	protected String format;
	protected int count;
	protected int offset;

	public PropertyDescription(String label, String description, String format, int count, int offset)
	{
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel() { return label; }

	public String getDescription() { return description; }

	public String getFormatString() { return format; }

	public int getCount() { return count; }

	public int getOffset() { return offset; }
}

/*
 * Stand-in for the JavaSeis data-set library (org.javaseis), which no package registry serves:
 * the trace header properties of a data set.
 */
package org.javaseis.properties;

public class TraceProperties
{
	protected PropertyDescription[] properties;

	public TraceProperties(PropertyDescription[] properties)
	{
		this.properties = properties;
	}

	public PropertyDescription[] getTraceProperties() { return properties; }
}

/*
 * Stand-in for the JavaSeis data-set library (org.javaseis), which no package registry serves:
 * how the samples of a data set are stored (byte order, data type, trace format).
 */
package org.javaseis.properties;

public class DataDefinition
{
	protected String byteOrder;
	protected String dataType;
	protected String traceFormat;

	public DataDefinition(String byteOrder, String dataType, String traceFormat)
	{
		this.byteOrder = byteOrder;
		this.dataType = dataType;
		this.traceFormat = traceFormat;
	}

	public String getByteOrderString() { return byteOrder; }

	public String getDataTypeString() { return dataType; }

	public String getTraceFormatString() { return traceFormat; }
}

/*
 * Stand-in for the JavaSeis data-set library (org.javaseis), which no package registry serves:
 * one axis of a data-set grid (label, units, domain, length, logical and physical origin and step).
 */
package org.javaseis.properties;

public class AxisDefinition
{
	protected String label;
	protected String units;
	protected String domain;
	protected long length;
	protected long logicalOrigin;
	protected long logicalDelta;
	protected double physicalOrigin;
	protected double physicalDelta;

	public AxisDefinition(String label, String units, String domain, long length, long logicalOrigin, long logicalDelta, double physicalOrigin, double physicalDelta)
	{
		this.label = label;
		this.units = units;
		this.domain = domain;
		this.length = length;
		this.logicalOrigin = logicalOrigin;
		this.logicalDelta = logicalDelta;
		this.physicalOrigin = physicalOrigin;
		this.physicalDelta = physicalDelta;
	}

	public String getLabel() { return label; }

	public String getUnits() { return units; }

	public String getDomain() { return domain; }

	public long getLength() { return length; }

	public long getLogicalOrigin() { return logicalOrigin; }

	public long getLogicalDelta() { return logicalDelta; }

	public double getPhysicalOrigin() { return physicalOrigin; }

	public double getPhysicalDelta() { return physicalDelta; }
}

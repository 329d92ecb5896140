/*
 * Stand-in for the JavaSeis data-set library (org.javaseis), which no package registry serves:
 * the grid of a data set, its axes from samples (axis 0) to hypercubes.
 */
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

public class GridDefinition
{
	protected AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes)
	{
		this.axes = axes;
	}

	public long getNumDimensions() { return axes.length; }

	public AxisDefinition getAxis(int index) { return axes[index]; }

	public long getNumSamplesPerTrace() { return axes[0].getLength(); }

	public long getNumTracesPerFrame() { return axes[1].getLength(); }

	public long getNumFramesPerVolume() { return axes[2].getLength(); }

	public long getNumVolumesPerHypercube() { return axes[3].getLength(); }

	public String getAxisLabelString(int index) { return axes[index].getLabel(); }

	public String getAxisUnitsString(int index) { return axes[index].getUnits(); }

	public String getAxisDomainString(int index) { return axes[index].getDomain(); }

	public long getAxisLength(int index) { return axes[index].getLength(); }

	public long getAxisLogicalOrigin(int index) { return axes[index].getLogicalOrigin(); }

	public long getAxisLogicalDelta(int index) { return axes[index].getLogicalDelta(); }

	public double getAxisPhysicalOrigin(int index) { return axes[index].getPhysicalOrigin(); }

	public double getAxisPhysicalDelta(int index) { return axes[index].getPhysicalDelta(); }
}

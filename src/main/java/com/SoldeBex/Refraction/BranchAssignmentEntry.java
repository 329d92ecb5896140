/*
 * Holds one record for a BranchAssignmentLocation: a refractor number, a minimum and a maximum
 * offset, and the time value paired with each offset. All five values are set once in the
 * constructor and read back through getters.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

/**
 * An entry for
 * {@link BranchAssignmentLocation}
 * 
 */
public class BranchAssignmentEntry implements Serializable 
{	int refractor;
	
	double minOffset;
	double maxOffset;
	double timeAtMinOffset;
	double timeAtMaxOffset;
	
	public BranchAssignmentEntry( int refractor, double minOffset, double maxOffset, double timeAtMinOffset, double timeAtMaxOffset )
	{
		this.refractor = refractor;
		this.minOffset = minOffset;
		// The settings are read from BranchAssignmentLocation's static field before the remaining
		// fields are stored. If they are null, the shared ExceptionMonitor settings are set to an
		// empty string.
		String settings = BranchAssignmentLocation.getSettings();
		this.maxOffset = maxOffset;
		this.timeAtMinOffset = timeAtMinOffset;
		this.timeAtMaxOffset = timeAtMaxOffset;
		if( settings == null )
			ExceptionMonitor.setSettings( "" );
	}
	
	public int getRefractor()
	{
		return refractor;
	}
	
	public double getMinOffset()
	{
		return minOffset;
	}
	
	public double getMaxOffset()
	{
		return maxOffset;
	}
	
	public double getTimeAtMinOffset()
	{
		return timeAtMinOffset;
	}
	
	public double getTimeAtMaxOffset()
	{
		return timeAtMaxOffset;
	}
}

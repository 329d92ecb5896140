/*
 * Stores a point (x, y) together with an ordered, growable list of BranchAssignmentEntry records,
 * which are added one at a time and read back by index. A static settings string is shared by all
 * instances and is set to an empty string in the static block when null; BranchAssignmentEntry
 * reads it.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A location with its branch assignment entries.
 *
 */
public class BranchAssignmentLocation implements Serializable 
{
	double x;
	double y;
	
	ArrayList< BranchAssignmentEntry > entries = new ArrayList();
	
	public BranchAssignmentLocation( double x, double y )
	{
		this.x = x;
		this.y = y;
		// When the shared ExceptionMonitor settings are null, this class's own static settings are
		// set to an empty string.
		if( ExceptionMonitor.getSettings() == null )
			setSettings( "" );
	}

	/**
	 * Returns the internal list itself, so any change the caller makes alters this location's
	 * entries.
	 */
	public ArrayList<BranchAssignmentEntry> getEntries()
	{
		return entries;
	}

	public void addBranchAssignmentEntry( BranchAssignmentEntry info )
	{
		// No checks are made, so null or repeated entries are kept exactly as given, in insertion
		// order.
		entries.add( info );
	}
	
	public int getEntryCount()
	{
		return entries.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless i is from 0 to getEntryCount()-1.
	 */
	public BranchAssignmentEntry getEntry( int i )
	{
		return entries.get( i );
	}
	
	public double getX()
	{
		return x;
	}
	
	public double getY()
	{
		return y;
	}
	
	private static String settings;

	public static void setSettings(String settings) {
		BranchAssignmentLocation.settings = settings;
	}

	public static String getSettings() {
		return settings;
	}

	static {
		if (getSettings() == null) {
			setSettings("");
		}
	}
}

/*
 * Holds the state of a JavaSeis dataset: its path, a validity flag, a raw header table,
 * per-dimension counts and sizes, and the number of dimensions, each read through a short
 * accessor. A new wrapper starts invalid, with zero dimensions and ready set to true, while the
 * path, counts, sizes and header table stay null. A static settings array is shared by every
 * instance.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A wrapper for a JavaSeis dataset.
 * 
 */
public class JavaSeisWrapper
{	protected String path;
	protected boolean valid;
	
	protected Table_Abstract rawHeaderTable;
	
	protected long[] counts;
	protected int numDimensions;
	public int[] sizes;
	
	protected boolean ready;
	
	public String path(){ return path; }
	public boolean valid(){ return valid; }
	public int numDimensions(){ return numDimensions; }
	/**
	 * Returns the array itself, so a caller's changes alter this wrapper's counts.
	 */
	public long[] counts(){ return counts; }
	
	public JavaSeisWrapper()
	{
		valid = false;
		numDimensions = 0;
		ready = true;
		// If the ExceptionMonitor settings are null, this class's static settings are replaced
		// with a new three-element array of null strings.
		if( ExceptionMonitor.getSettings() == null )
			setSettings( new String[3] );
	}
	
	public void setJavaSeisPath( String path )
	{try{
	}catch(Exception ee){ExceptionMonitor.add(ee);}}
	
	public Table_Abstract rawHeaderTable()
	{
		return rawHeaderTable;
	}
	
	protected void loadEnsemble() throws Exception
	{
	}
	
	public boolean load_Cube_Volume_Frame( int s, int i, int forceLoad ) throws Exception
	{
		return true;
	}
	
	private static String[] settings;

	public static void setSettings(String[] settings) {
		JavaSeisWrapper.settings = settings;
	}

	public static String[] getSettings() {
		return settings;
	}

	static {
		if (getSettings() != null) {
			setSettings(new String[4]);
		}
	}
}

package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A segment reader over a Segy file.
 * 
 */
public class SegyReadSegment 
{	protected boolean atFirstEnsemble = true;
	
	protected Segy segy = null;
	
	protected DataType headerDataType = DataType.Int;
	protected DataType sampleDataType = DataType.Int;
	
	protected int ensembleIndex = -9999;
	protected int traceIndex = -9999;
	protected int headerWord = -9999;
	protected int cachedValue = -9999;
	
	/**
	 * Checks that ensembles remain; returns null.
	 * 
	 * @exception Exception If no more ensembles are available
	 */
	public Ensemble nextEnsemble() throws Exception
	{try{
		if( !hasMoreEnsembles() )
			throw passThrough( new Exception( errorMessage ));
		
		return null;
	}catch(Exception ee){ExceptionMonitor.add(ee);throw ee;}}
	private static final String errorMessage;

	static {
		// Decodes the stored error message text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 31;
					break;
			}
			chars[i] = (char) (chars[i] ^ (44 ^ mask));
		}
		errorMessage = new String(chars).intern();
	}
	
	/**
	 * Whether another ensemble can be read.
	 * 
	 * @return True if another ensemble is available
	 */
	public boolean hasMoreEnsembles()
	{try{
		if( segy == null )
			return false;
		
		if( !segy.isFileOK() )
			return false;
		
		if( segy.traceCount() < 1 )
			return false;
		
		if( headerWord < 0 )
			return false;
		
		if( atFirstEnsemble )
			return true;
		
		if( traceIndex < segy.traceCount()-1 )
			return true;
		
		return false;
	}catch(Exception ee){ExceptionMonitor.add(ee);return false;}}
	
	/**
	 * Set the reader back to the start of the Segy
	 */
	public void reset()
	{
		atFirstEnsemble = true;
		ensembleIndex = -9999;
		traceIndex = -9999;
	}
	
	/**
	 * @param word Segy header word
	 * @param dataType Header word data type
	 */
	public void setHeader( int word, DataType dataType )
	{try{
		headerWord = word;
		headerDataType = dataType;
		cachedValue = -9999;
		reset();
	}catch(Exception ee){ExceptionMonitor.add(ee);}}
	
	/**
	 * @param segy The segy to read
	 */
	public void setSegy( Segy segy )
	{try{
		this.segy = segy;
		reset();
	}catch(Exception ee){ExceptionMonitor.add(ee);}}
	
	/**
	 * The Segy it is reading
	 * @return The Segy
	 */
	public Segy segy()
	{
		return segy;
	}
	
	/**
	 * Returns the given exception unchanged.
	 */
	private static Exception passThrough( Exception e )
	{
		return e;
	}
}

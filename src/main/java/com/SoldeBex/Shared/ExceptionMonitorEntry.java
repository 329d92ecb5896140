package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * An entry for one exception, exposed as a table of its stack trace.
 * 
 */
public class ExceptionMonitorEntry extends AbstractTableModel
{	public Exception exception;
	public String timestamp;
	protected StackTraceElement[] stackTrace;
	
	public ExceptionMonitorEntry( Exception ex )
	{try{
		exception = ex;
		Date now = new Date();
		timestamp = now.toString();
		stackTrace = ex.getStackTrace();
	}catch( Exception ee ){ee.printStackTrace();}}
	
	public StackTraceElement[] getStackTraceArray()
	{
		return stackTrace;
	}
	
	public int getRowCount()
	{
		if( stackTrace == null )
			return 0;
		return stackTrace.length;
	}
	
	public int getColumnCount()
	{
		if( stackTrace == null )
			return 0;
		return 4;
	}
	
	public Object getValueAt( int r, int c )
	{try{
		if( stackTrace == null )
			return "";
		if( r < 0 || r >= getRowCount() )
			return "";
		if( c < 0 || c >= getColumnCount() )
			return "";
		
		if( c == 0 )	return stackTrace[ r ].getClassName();
		if( c == 1 )	return stackTrace[ r ].getFileName();
		if( c == 2 )	return Integer.toString( stackTrace[ r ].getLineNumber() );
		if( c == 3 )	return stackTrace[ r ].getMethodName();

		return "";
	}catch( Exception ee ){ee.printStackTrace();}return "";
	}
	
	@Override
	public String getColumnName( int c )
	{try{
		if( c == 0 )	return columnNames[ 0 ];
		if( c == 1 )	return columnNames[ 3 ];
		if( c == 2 )	return columnNames[ 4 ];
		if( c == 3 )	return columnNames[ 2 ];
		
		return columnNames[ 1 ];
	}catch( Exception ee ){ee.printStackTrace();return columnNames[ 5 ];}}
	
	private static final String[] columnNames;

	static {
		// Decodes the column names from two packed sources; the first part's
		// length is given, each later part is preceded by its length.
		String[] strings = new String[6];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int partLength = '\n';
		int position = -1;
		int key = 81;
		boolean secondSource = false;

		while (true) {
			if (sourceLength == 0) break;
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0: mask = 32; break;
					case 1: mask = 118; break;
					case 2: mask = 87; break;
					case 3: mask = 41; break;
					case 4: mask = 111; break;
					case 5: mask = 90; break;
					default: mask = 103; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();

			position += partLength;
			if (position < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}

			source = "";
			sourceLength = "".length();
			partLength = '\u000b';
			position = -1;
			key = 47;
			secondSource = true;
		}
		columnNames = strings;
	}
}

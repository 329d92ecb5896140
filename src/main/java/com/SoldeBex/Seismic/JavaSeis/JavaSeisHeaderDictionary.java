/*
 * Keeps a public list of Entry records, each describing one trace header field by keyword, label,
 * units, data type, byte position and length, header word and slot. Entry is a non-static inner
 * class, so each instance needs an enclosing dictionary. A new Entry starts disabled, with an
 * empty comment, the Int data type and the keyword decoded once in Entry's static block.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * A dictionary of trace header definitions.
 * 
 */
public class JavaSeisHeaderDictionary 
{
	/**
	 * Public, so the list can be changed from outside without going through this class.
	 */
	public ArrayList< Entry > entries = new ArrayList();
	
	public JavaSeisHeaderDictionary()
	{try{
	}catch(Exception ee){ExceptionMonitor.add(ee);}}
	
	public void confirmDictionary()
	{
	}
	
	public class Entry
	{	public String keyword;
		public String comment;
		public String label;
		public String units;
		public int elementCount;
		public int dimensionIndex;
		public DataType dataType;
		public boolean enabled;
		public int startByte;
		public int byteLength;
		public int headerWord;
		public int slot;
		
		private static final String DEFAULT_KEYWORD;
		
		static
		{
			// Decodes the stored default keyword text
			char[] chars = "".toCharArray();
			// Each character is XORed with 37 XOR a mask chosen by its index modulo 7, so the mask
			// pattern repeats every 7 characters; index 8, for example, uses mask 111, giving 37 ^
			// 111 = 74.
			for( int i = 0; i < chars.length; i++ )
			{
				int mask;
				switch( i % 7 )
				{
					case 0: mask = 61; break;
					case 1: mask = 111; break;
					case 2: mask = 97; break;
					case 3: mask = 75; break;
					case 4: mask = 40; break;
					case 5: mask = 11; break;
					default: mask = 72; break;
				}
				chars[ i ] = (char)( chars[ i ] ^ ( 37 ^ mask ) );
			}
			// intern() returns the pooled copy, so every Entry shares one keyword instance.
			DEFAULT_KEYWORD = new String( chars ).intern();
		}
		
		public Entry()
		{
			// When JavaSeisWrapper's static settings are non-null, the shared ExceptionMonitor
			// settings are set to an empty string.
			String[] settings = JavaSeisWrapper.getSettings();
			enabled = false;
			keyword = DEFAULT_KEYWORD;
			comment = "";
			dataType = DataType.Int;
			if( settings != null )
				ExceptionMonitor.setSettings( "" );
		}
	}
}

/*
 * Fills nineteen public string constants once, at class initialization. It decodes two packed
 * sources into a 19-slot array, then copies chosen slots into the fields in a fixed,
 * non-sequential order: slot 0 goes to text12, slot 3 to text01, and so on.
 */
package com.SoldeBex.Shared;

public class Aram
{public static final String text01,text02,text03,text04,
	text05,text06,text07,text08,text09,text10,text11,text12,
	text13,text14,text15,text16,text17,text18,text19;

static
{
	// Decodes the text constants from two packed sources; the first part's
	// length is given, each later part is preceded by its length.
	String[] array = new String[19];
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	int partLength = '\t';
	int position = -1;
	int key = 48;
	boolean secondSource = false;
	
	// Each pass decodes one part. Position is first advanced past the length character; for the
	// first part it moves from -1 to 0. Then partLength characters are taken: a first part of 9
	// occupies 0 to 8, the next part's length is read at 9, and that part begins at 10.
	while( true )
	{
		if( sourceLength == 0 ) break;
		position++;
		char[] chars = source.substring( position, position + partLength ).toCharArray();
		for( int i = 0; i < chars.length; i++ )
		{
			int mask;
			switch( i % 7 )
			{
				case 0: mask = 108; break;
				case 1: mask = 51; break;
				case 2: mask = 21; break;
				case 3: mask = 42; break;
				case 4: mask = 7; break;
				case 5: mask = 32; break;
				default: mask = 96; break;
			}
			// The mask cycles every 7 characters and is XORed with the source key; for the first
			// source at index 0 this gives 48 ^ 108 = 92.
			chars[ i ] = (char)( chars[ i ] ^ ( key ^ mask ) );
		}
		// count grows by one per part, so more than 19 parts in total would throw
		// ArrayIndexOutOfBoundsException.
		array[ count++ ] = new String( chars ).intern();
		
		position += partLength;
		if( position < sourceLength )
		{
			partLength = source.charAt( position );
			continue;
		}
		// Once the first source is used up, the loop switches to the second, with first-part
		// length 8 and key 13; finishing the second ends the loop.
		if( secondSource )
			break;
		
		source = "";
		sourceLength = "".length();
		partLength = '\b';
		position = -1;
		key = 13;
		secondSource = true;
	}
	
	text12 = array[ 0 ];
	text04 = array[ 1 ];
	text13 = array[ 2 ];
	text16 = array[ 4 ];
	text07 = array[ 5 ];
	text06 = array[ 6 ];
	text18 = array[ 7 ];
	text09 = array[ 8 ];
	text11 = array[ 11 ];
	text17 = array[ 12 ];
	text05 = array[ 13 ];
	text14 = array[ 15 ];
	text08 = array[ 17 ];
	text19 = array[ 18 ];
	
	text10 = array[ 9 ];
	text15 = array[ 10 ];
	text01 = array[ 3 ];
	text03 = array[ 14 ];
	text02 = array[ 16 ];
}
}

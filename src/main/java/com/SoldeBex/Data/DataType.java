/*
 * Value types for columns and header entries, each with a display text used to find it again.
 */
package com.SoldeBex.Data;

/**
 * Value type of a table column or trace header entry.
 */
public enum DataType
{
	Bool("Bool"),
	Short("Short"),
	Int("Int"),
	Long("Long"),
	Float("Float"),
	FloatIBM("Float IBM"),
	Double("Double"),
	Text("Text");

	public final String Description;

	DataType(String as_description)
	{
		Description = as_description;
	}

	/**
	 * Case-insensitive match on the display text, so "float ibm" gives FloatIBM; returns null when
	 * nothing matches.
	 */
	public static DataType typeFromDescription(String as_description)
	{
		for(DataType le_type : values())
		{
			if(le_type.Description.equalsIgnoreCase(as_description))
			{return le_type;}
		}
		return null;
	}
}

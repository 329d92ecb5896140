package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The settings of an uphole table import: the input file and the names of its columns, which the
 * import pages rename to the names they assign (entries is the same list).
 */
public class ConfigData
{
	public String inputFile = "";
	public ArrayList<String> columnArray = new ArrayList<String>();
	public ArrayList<String> entries = columnArray;
}

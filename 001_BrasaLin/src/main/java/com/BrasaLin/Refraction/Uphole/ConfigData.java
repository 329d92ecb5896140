package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The settings of an uphole table import: the input file, the names of its columns and the column
 * names the import pages assign to them.
 */
public class ConfigData
{
	public String inputFile = "";
	public ArrayList<String> columnArray = new ArrayList<String>();
	public ArrayList<String> entries = new ArrayList<String>();
}

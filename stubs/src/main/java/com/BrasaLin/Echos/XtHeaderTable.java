/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The trace header names of a data file: none without the library.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtHeaderTable
{
	protected ArrayList<String> names = new ArrayList<String>();

	public int getCount() { return names.size(); }

	public String getName(int index) { return names.get(index); }
}

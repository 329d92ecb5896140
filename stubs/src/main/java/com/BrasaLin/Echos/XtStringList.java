/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A list of strings handed to the library.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtStringList extends ArrayList<String>
{
}

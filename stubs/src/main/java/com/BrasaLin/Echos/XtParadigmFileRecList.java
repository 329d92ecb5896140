/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The list of file records of a survey.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtParadigmFileRecList extends ArrayList<XtParadigmFileRec>
{
}

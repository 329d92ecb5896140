/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The list of studies (surveys) of the installation: always empty here.
 */
package com.BrasaLin.Echos;

import java.util.ArrayList;

public class XtStudyInfoList extends ArrayList<String>
{
}

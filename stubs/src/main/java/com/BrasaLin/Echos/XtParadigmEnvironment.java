/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. The library's environment: it is only created once the native library has loaded, which never happens here.
 */
package com.BrasaLin.Echos;

public class XtParadigmEnvironment
{
	public Result initialize(XtStringList arguments)
	{
		return new Result(-1, "The Echos library is not installed");
	}

	public XtStudyInfoList getStudyInfoList()
	{
		return new XtStudyInfoList();
	}
}

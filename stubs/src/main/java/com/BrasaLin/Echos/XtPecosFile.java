/*
 * Stand-in for the native Echos seismic data library (its JNI wrapper classes), which cannot be had
 * here. A data file of the installation opened for random access: without the library it cannot be opened.
 */
package com.BrasaLin.Echos;

public class XtPecosFile
{
	protected String path;

	public XtPecosFile(String path)
	{
		this.path = path;
	}

	public void openPecosRAF() throws Exception
	{
		throw new Exception("The Echos library is not installed: cannot open " + path);
	}

	public void closePecosRAF()
	{
	}

	public XtHeaderTable getHeaderTable()
	{
		return new XtHeaderTable();
	}
}

/*
 * Stand-in for the JavaSeis data-set library (org.javaseis), which no package registry serves.
 * It recognises a JavaSeis data set (a folder holding FileProperties.xml) but cannot read one:
 * open() always fails with a message naming the data set.
 */
package org.javaseis.io;

import java.io.File;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.TraceProperties;

public class Seisio
{
	protected String path;

	public Seisio(String path)
	{
		this.path = path;
	}

	public static boolean isJavaSeis(String path)
	{
		return path != null && new File(path, "FileProperties.xml").isFile();
	}

	public void open(String mode) throws Exception
	{
		throw new Exception("The JavaSeis library is not installed: cannot open the data set " + path);
	}

	public GridDefinition getGridDefinition()
	{
		throw new IllegalStateException("The JavaSeis data set is not open: " + path);
	}

	public DataDefinition getDataDefinition()
	{
		throw new IllegalStateException("The JavaSeis data set is not open: " + path);
	}

	public TraceProperties getTraceProperties()
	{
		throw new IllegalStateException("The JavaSeis data set is not open: " + path);
	}

	public void close()
	{
	}
}

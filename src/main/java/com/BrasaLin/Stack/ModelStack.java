package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder of the project's stacked seismic lines: one sub-folder a line, named by number.
 */
public class ModelStack
{
	public static final String PREFIX = "line";

	protected String directory;
	protected ArrayList<String> names = new ArrayList<String>();

	public ModelStack(String directory)
	{
		this.directory = Tools_FileSystem.confirmSubDirectoryExists(directory, null);
		refresh();
	}

	public String getDirectory()
	{
		return directory;
	}

	public ArrayList<String> getNames()
	{
		return names;
	}

	public void refresh()
	{
		names = Tools_FileSystem.subdirectories(directory, false);
	}

	// first number not taken by a line folder
	public int nextId()
	{
		int id = 1;
		while (new File(directory, PREFIX + id).exists()) id++;
		return id;
	}

	public String nextName()
	{
		return PREFIX + nextId();
	}

	// makes the empty folder of a new line; false when the name is taken
	public boolean prepareOutput(String name)
	{
		try
		{
			File folder = new File(directory, name);
			if (folder.exists()) return false;
			return folder.mkdirs();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}

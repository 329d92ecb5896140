package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// A geometry project: a folder of the geometry projects path with its settings file and its tables by name
public class GeometryProject
{
	public static String mainTableName = "sources";
	public static String auxTableName = "receivers";
	public static String detailTableName = "relations";

	public String geometryName = "";
	public ParameterTree settings = new ParameterTree();
	public HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();
	// the column layout of each table's text file, by table name
	protected HashMap<String, AsciiFormat> checkers = new HashMap<String, AsciiFormat>();

	protected String directoryPath = "";
	protected String settingsPath = "";
	protected boolean initialized = false;

	public GeometryProject()
	{
	}

	public ParameterTree getParameters()
	{
		return settings;
	}

	// The layout of the named table's text file, read from its layout file in the project folder the first time
	public AsciiFormat getChecker(String tableName)
	{
		try
		{
			if (!checkers.containsKey(tableName))
			{
				AsciiFormat checker = new AsciiFormat();
				checker.load(getFirstSetting(tableName));
				for (String line : settings.stringList_get(tableName + ".headers"))
				{
					String[] parts = line.split("\t");
					for (AsciiFormat.AsciiRecord record : checker.getRecords())
					{
						if (!record.name.equals(parts[0]))
							continue;
						record.selected = Boolean.parseBoolean(parts[1]);
						record.bytePosition = Integer.parseInt(parts[2]);
						record.flagged = Boolean.parseBoolean(parts[3]);
						record.locked = Boolean.parseBoolean(parts[4]);
					}
				}
				checkers.put(tableName, checker);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return checkers.get(tableName);
	}

	// The layout file of the named table
	public String getFirstSetting(String tableName)
	{
		return new File(directoryPath, tableName + ".layout").getPath();
	}

	// The text file that holds the named table
	public String getSecondSetting(String tableName)
	{
		return settings.string_get(tableName, "");
	}

	public void putValue(String tableName, String filePath)
	{
		settings.string_put(tableName, filePath);
	}

	// Writes the settings and the layouts into the project folder
	public void save()
	{
		try
		{
			for (String tableName : checkers.keySet())
			{
				// the trace header settings of the columns are kept beside the layout
				ArrayList<String> headers = new ArrayList<String>();
				for (AsciiFormat.AsciiRecord record : checkers.get(tableName).getRecords())
					headers.add(record.name + "\t" + record.selected + "\t" + record.bytePosition + "\t" + record.flagged + "\t" + record.locked);
				settings.stringList_put(tableName + ".headers", headers);
				checkers.get(tableName).setFilter(getFirstSetting(tableName));
			}
			settings.save(settingsPath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void close()
	{
		tables.clear();
		checkers.clear();
		initialized = false;
	}
}

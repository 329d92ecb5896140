package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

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

	protected String directoryPath = "";
	protected String settingsPath = "";
	protected boolean initialized = false;

	public GeometryProject()
	{
	}
}

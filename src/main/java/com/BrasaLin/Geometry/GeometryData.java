package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

// A geometry made from two table files (the sources and the cables), joined and saved into one folder
public class GeometryData
{
	// One input table file
	public class Part
	{
		public String path;
		public Table_Abstract table;

		// Reads the table from its file
		public void prepare()
		{
			try
			{
				Table_Memory loaded = new Table_Memory();
				loaded.setName(new File(this.path).getName());
				loaded.importXML(this.path);
				this.table = loaded;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	protected String outputPath;
	protected ParameterTree parameters = new ParameterTree();
	protected Part first = new Part();
	protected Part second = new Part();
	protected GeometryBase join;
	public String errorMessage = "";

	public GeometryData(String outputPath)
	{
		this.outputPath = outputPath;
	}

	public ParameterTree getParameters()
	{
		return this.parameters;
	}

	public Part getPart(GeometrySlot slot)
	{
		return slot == GeometrySlot.FIRST ? this.first : this.second;
	}

	public void setFile(GeometrySlot slot, String path)
	{
		getPart(slot).path = path;
	}

	public GeometryBase getJoin()
	{
		return this.join;
	}

	// Joins the second table to the first
	public void process()
	{
		try
		{
			if (this.first.table == null || this.second.table == null)
			{
				this.errorMessage = "Geometry files not read";
				return;
			}
			this.join = new GeometryBase(this.first.table, this.second.table, new HashMap_Integers<String>());
			if (!this.join.isLoaded())
				this.errorMessage = this.join.getErrorMessage();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Writes the parameters, both tables and the join into the output folder
	public void save()
	{
		try
		{
			File folder = new File(this.outputPath);
			folder.mkdirs();
			this.parameters.save(new File(folder, "geometry.xml").getPath());
			if (this.first.table != null)
				this.first.table.exportXML(new File(folder, "first.xml").getPath());
			if (this.second.table != null)
				this.second.table.exportXML(new File(folder, "second.xml").getPath());
			if (this.join != null && this.join.isLoaded())
				this.join.getResultTable().exportXML(new File(folder, "joined.xml").getPath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

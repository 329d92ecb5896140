package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Echos.ValueType;

import java.util.ArrayList;

/**
 * Which header entries of an Echos gather go to which trace header columns of an ensemble.
 */
public class GatherLayout
{
	public static class ColumnMapping
	{
		public String name;
		public String table;
		public String column;
		public double defaultValue;
		public int entryIndex = -1;
		public ValueType valueType;
		public boolean resolved = false;
		public int headerColumn = -1;
	}

	protected ArrayList<ColumnMapping> mappings = new ArrayList<ColumnMapping>();

	/** maps the gather entry name to the header column (table, column), with the value used when the gather lacks the entry. */
	public GatherLayout add(String name, String table, String column, double defaultValue)
	{
		ColumnMapping mapping = new ColumnMapping();
		mapping.name = name;
		mapping.table = table;
		mapping.column = column;
		mapping.defaultValue = defaultValue;
		mappings.add(mapping);
		return this;
	}

	public int getMappingCount()
	{
		return mappings.size();
	}

	public ColumnMapping getMapping(int index)
	{
		return mappings.get(index);
	}

	/** finds the header column of each mapping in the dictionary, adding the columns it lacks. */
	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (ColumnMapping mapping : mappings)
		{
			mapping.headerColumn = dictionary.getEntryIndex(mapping.table, mapping.column);
			if (mapping.headerColumn < 0) mapping.headerColumn = dictionary.addEntry(mapping.table, mapping.column, DataType.Double);
		}
	}
}

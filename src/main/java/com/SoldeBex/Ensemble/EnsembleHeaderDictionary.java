package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * The header entries of an ensemble: each (table name, column name, type) has an index
 * into the header column of every trace.
 */
public class EnsembleHeaderDictionary
{
	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * One entry: its table name, column name, type and index in the trace header.
	 */
	public static class Entry
	{
		public String tableName;
		public String columnName;
		public DataType type;
		public int index;
	}

	protected static boolean sameName(String as_first, String as_second)
	{
		if(as_first == null || as_second == null)
		{return as_first == as_second;}
		return as_first.equalsIgnoreCase(as_second);
	}

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int ai_index)
	{
		return entries.get(ai_index);
	}

	//index of the entry, or -1
	public int getEntryIndex(String as_table, String as_column)
	{
		for(Entry le_entry : entries)
		{
			if(sameName(le_entry.tableName, as_table) && sameName(le_entry.columnName, as_column))
			{return le_entry.index;}
		}
		return -1;
	}

	public boolean containsEntry(String as_table, String as_column)
	{
		return getEntryIndex(as_table, as_column) >= 0;
	}

	//adds the entry unless it is there; returns its index
	public int addEntry(String as_table, String as_column, DataType ae_type)
	{
		try
		{
			int li_index = getEntryIndex(as_table, as_column);
			if(li_index >= 0)
			{return li_index;}
			Entry le_entry = new Entry();
			le_entry.tableName = as_table;
			le_entry.columnName = as_column;
			le_entry.type = ae_type;
			le_entry.index = entries.size();
			entries.add(le_entry);
			return le_entry.index;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	//type of the entry, or null
	public DataType getPreferredType(String as_table, String as_column)
	{
		int li_index = getEntryIndex(as_table, as_column);
		if(li_index < 0)
		{return null;}
		return entries.get(li_index).type;
	}

	public ArrayList<String> getListOfTableNames()
	{
		ArrayList<String> ls_names = new ArrayList<String>();
		for(Entry le_entry : entries)
		{
			if(!ls_names.contains(le_entry.tableName))
			{ls_names.add(le_entry.tableName);}
		}
		return ls_names;
	}

	public ArrayList<String> getListOfColumnNames(String as_table)
	{
		ArrayList<String> ls_names = new ArrayList<String>();
		for(Entry le_entry : entries)
		{
			if(sameName(le_entry.tableName, as_table))
			{ls_names.add(le_entry.columnName);}
		}
		return ls_names;
	}

	//true if both hold the same entries at the same indices
	public boolean compare(EnsembleHeaderDictionary ad_other)
	{
		if(ad_other == null || ad_other.size() != size())
		{return false;}
		for(int i=0; i<size(); i++)
		{
			Entry le_mine = entries.get(i);
			Entry le_other = ad_other.getEntry(i);
			if(!sameName(le_mine.tableName, le_other.tableName) || !sameName(le_mine.columnName, le_other.columnName) || le_mine.type != le_other.type || le_mine.index != le_other.index)
			{return false;}
		}
		return true;
	}

	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary ld_copy = new EnsembleHeaderDictionary();
		for(Entry le_entry : entries)
		{
			Entry le_copy = new Entry();
			le_copy.tableName = le_entry.tableName;
			le_copy.columnName = le_entry.columnName;
			le_copy.type = le_entry.type;
			le_copy.index = le_entry.index;
			ld_copy.entries.add(le_copy);
		}
		return ld_copy;
	}

}

package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The pick columns drawn over an ensemble, each with its colour, size and symbol,
 * and the picks that the ensemble's workers need.
 */
public class EnsembleFirstBreakPickPlotData
{
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected ArrayList<String> requiredPicks = new ArrayList<String>();

	/**
	 * How one pick column is drawn.
	 */
	public static class Entry
	{
		public String fieldName;
		public Color color;
		public int size;
		public Java2D_PointSymbol symbol;
	}

	//adds the pick column, or restyles it when it is there
	public void add(String as_fieldName, Color ac_color, int ai_size, Java2D_PointSymbol ae_symbol)
	{
		try
		{
			Entry le_entry = null;
			for(Entry le_existing : entries)
			{
				if(EnsembleHeaderDictionary.sameName(le_existing.fieldName, as_fieldName))
				{le_entry = le_existing;}
			}
			if(le_entry == null)
			{
				le_entry = new Entry();
				le_entry.fieldName = as_fieldName;
				entries.add(le_entry);
			}
			le_entry.color = ac_color;
			le_entry.size = ai_size;
			le_entry.symbol = ae_symbol;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addRequiredPick(String as_fieldName)
	{
		if(!requiredPicks.contains(as_fieldName))
		{requiredPicks.add(as_fieldName);}
	}

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int ai_index)
	{
		return entries.get(ai_index);
	}
}

package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Splits an ensemble into groups of traces. Each group is an ensemble that shares the
 * parent's dictionary and trace objects, so that work on a group changes the parent.
 */
public class EnsembleGroupManager
{
	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	protected Ensemble parent;

	/**
	 * One group: its traces and the key value that they share.
	 */
	public static class GroupInfo
	{
		public Ensemble ensemble;
		public int value;
	}

	public void setParentEnsemble(Ensemble ae_parent)
	{
		parent = ae_parent;
		groups.clear();
	}

	protected GroupInfo newGroup(int ai_value)
	{
		GroupInfo lg = new GroupInfo();
		lg.ensemble = new Ensemble(parent.dictionary());
		lg.value = ai_value;
		groups.add(lg);
		return lg;
	}

	//one group holding every trace
	public void prepareNoGrouping()
	{
		try
		{
			groups.clear();
			newGroup(0).ensemble.traces.addAll(parent.traces);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//consecutive groups of ai_count traces
	public void prepareGroupsBasedOnCount(int ai_count)
	{
		try
		{
			groups.clear();
			ai_count = Math.max(1, ai_count);
			for(int i=0; i<parent.traceCount(); i++)
			{
				if(i % ai_count == 0)
				{newGroup(i / ai_count);}
				groups.get(groups.size() - 1).ensemble.traces.add(parent.trace(i));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//one group for each value of the integer header, in increasing order
	public void prepareGroupsBasedOnInteger(String as_table, String as_column)
	{
		try
		{
			groups.clear();
			int li_index = parent.dictionary().getEntryIndex(as_table, as_column);
			if(li_index < 0)
			{return;}
			TreeMap<Integer, GroupInfo> lm_groups = new TreeMap<Integer, GroupInfo>();
			for(int i=0; i<parent.traceCount(); i++)
			{
				int li_value = parent.trace(i).header().getInt(li_index);
				GroupInfo lg = lm_groups.get(li_value);
				if(lg == null)
				{
					lg = new GroupInfo();
					lg.ensemble = new Ensemble(parent.dictionary());
					lg.value = li_value;
					lm_groups.put(li_value, lg);
				}
				lg.ensemble.traces.add(parent.trace(i));
			}
			groups.addAll(lm_groups.values());
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

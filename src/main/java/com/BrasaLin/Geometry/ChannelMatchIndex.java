package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

// Join of a receiver table with the cable table that also finds the receiver row of a channel
public class ChannelMatchIndex extends GeometryBase
{
	public ChannelMatchIndex(Table_Abstract sourceTable, Table_Abstract otherTable, HashMap_Integers<String> nameLookup)
	{
		super(sourceTable, otherTable, nameLookup);
	}

	// The source row joined to the one of the other rows whose id is the given id; -1 when there is none
	public int findRow(ArrayList<Integer> otherRows, int id)
	{
		try
		{
			for (int otherRow : otherRows)
			{
				if (this.otherTable.getInt(otherRow, this.otherIdColumn) != id)
					continue;
				int groupId = this.otherGroupColumn >= 0 ? this.otherTable.getInt(otherRow, this.otherGroupColumn) : 0;
				int parentId = this.otherParentColumn >= 0 ? this.otherTable.getInt(otherRow, this.otherParentColumn) : 0;
				if (this.rowLookup.containsKey(groupId, id, parentId))
					return this.rowLookup.get(groupId, id, parentId);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return -1;
	}
}

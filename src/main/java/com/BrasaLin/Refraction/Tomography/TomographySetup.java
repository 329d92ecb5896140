package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;

import java.util.ArrayList;

/**
 * The station inputs of the tomography: the delays of the shots and receivers by station, and whether they
 * changed since the tomography last read them.
 */
public class TomographySetup
{
	/** The delay (ms) of a shot or receiver station. */
	public static class DelayEntry
	{
		public double delay;
	}

	public HashMap_Integers<DelayEntry> shotDelays = new HashMap_Integers<DelayEntry>();
	public HashMap_Integers<DelayEntry> receiverDelays = new HashMap_Integers<DelayEntry>();
	public boolean shotsChanged;
	public boolean receiversChanged;
	/** The two-layer models of the last eikonal tomography; null until one ran. */
	public ArrayList<EikonalSolver.Layering> result;

	/** Keeps the result and takes as the delay of each station that of the model nearest to it. */
	public void setResult(ArrayList<EikonalSolver.Layering> result, Table_Abstract shots, Table_Abstract receivers) throws Exception
	{
		this.result = result;
		fillDelays(shotDelays, shots);
		fillDelays(receiverDelays, receivers);
	}

	// the one-way delay time (ms) of the nearest model at each station of the table, by the station's ID
	protected void fillDelays(HashMap_Integers<DelayEntry> delays, Table_Abstract table) throws Exception
	{
		delays.clear();
		if (table == null)
			return;
		int x = table.column_indexOfColumn(Tools_Ensemble.X), y = table.column_indexOfColumn(Tools_Ensemble.Y);
		for (int row = 0; row < table.row_count(); row++)
		{
			EikonalSolver.Layering nearest = null;
			double distance = Double.MAX_VALUE;
			for (EikonalSolver.Layering l : result)
			{
				double d = Math.hypot(l.x - table.getDouble(row, x), l.y - table.getDouble(row, y));
				if (d < distance)
				{
					distance = d;
					nearest = l;
				}
			}
			DelayEntry entry = new DelayEntry();
			entry.delay = 1000.0 * nearest.depth * Math.sqrt(nearest.v2 * nearest.v2 - nearest.v1 * nearest.v1) / (nearest.v1 * nearest.v2);
			delays.put(entry, table.getInt(row, 0));
		}
	}

	/** The shot table took new delays: the stored ones are stale. */
	public void shotDelaysChanged()
	{
		shotDelays.clear();
		shotsChanged = true;
	}

	/** The receiver table took new delays: the stored ones are stale. */
	public void receiverDelaysChanged()
	{
		receiverDelays.clear();
		receiversChanged = true;
	}
}

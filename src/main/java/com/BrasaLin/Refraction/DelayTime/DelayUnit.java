package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The unit of the replacement value of the delay-time computation.
 */
public class DelayUnit
{
	public enum Unit
	{
		MetersPerSecond("Meters per second", 1.0),
		FeetPerSecond("Feet per second", 0.3048),
		ProjectUnits("The project's units per second", 0.0);

		public final String Description;
		protected final double metersPerUnit;

		Unit(String description, double metersPerUnit)
		{
			this.Description = description;
			this.metersPerUnit = metersPerUnit;
		}

		// meters in one unit; the project's units are feet or meters as the project says
		public double toMeters()
		{
			if (this == ProjectUnits)
				return RefractionContext.getInstance().units_feet() ? 0.3048 : 1.0;
			return this.metersPerUnit;
		}
	}

	public static final String DEPTH = "DEPTH";

	protected static DelayUnit instance;

	public static DelayUnit getInstance()
	{
		try
		{
			if (instance == null)
				instance = new DelayUnit();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static int toIndex(Unit unit)
	{
		return (unit == null) ? 0 : unit.ordinal();
	}

	public static Unit fromIndex(int index)
	{
		Unit[] units = Unit.values();
		return units[Math.max(0, Math.min(index, units.length - 1))];
	}

	/**
	 * Writes the time correction of the receiver of each trace: the time, in ms, to travel its depth at the project's
	 * replacement velocity, the delay value in the delay unit.
	 */
	public void apply(Ensemble ensemble)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			double velocity = context.getDelayValue() * context.getDelayUnit().toMeters();
			double depthToMeters = context.units_feet() ? 0.3048 : 1.0;
			int depth = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, DEPTH);
			int correction = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, DelayMethod.TIME_CORRECTION, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				double meters = (depth < 0) ? 0.0 : header.getDouble(depth) * depthToMeters;
				header.putFloat(correction, (float) (1000.0 * meters / velocity));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The unit of the replacement value of the delay-time computation.
 */
public class DelayUnit
{
	public enum Unit
	{
		MetersPerSecond("Meters per second", 1.0),
		FeetPerSecond("Feet per second", 0.3048);

		public final String Description;
		public final double toMeters;

		Unit(String description, double toMeters)
		{
			this.Description = description;
			this.toMeters = toMeters;
		}
	}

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
}

package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * How the delay time of a station is chosen: computed from the picks, taken from the uphole time, or not used.
 */
public class DelayMethod
{
	public enum Method
	{
		SoftwareDeterminesBest("Software determines the best delay"),
		JustUseUpholeTime("Use the uphole time"),
		None("No delay time");

		public final String Description;

		Method(String description)
		{
			this.Description = description;
		}
	}

	protected static DelayMethod instance;

	public static DelayMethod getInstance()
	{
		try
		{
			if (instance == null)
				instance = new DelayMethod();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static int toIndex(Method method)
	{
		return (method == null) ? 0 : method.ordinal();
	}

	public static Method fromIndex(int index)
	{
		Method[] methods = Method.values();
		return methods[Math.max(0, Math.min(index, methods.length - 1))];
	}
}

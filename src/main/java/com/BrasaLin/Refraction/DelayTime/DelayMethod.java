package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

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

	public static final String UPHOLE_TIME = "UPHOLE_TIME";
	public static final String TIME_CORRECTION = "TIME_CORRECTION";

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

	/**
	 * Writes the time correction of the shot of each trace by the project's delay method: the uphole time of the shot,
	 * always or where the shot has one, or none.
	 */
	public void apply(Ensemble ensemble)
	{
		try
		{
			Method method = RefractionContext.getInstance().getDelayMethod();
			int uphole = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, UPHOLE_TIME);
			int correction = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, TIME_CORRECTION, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				Column_Abstract header = ensemble.trace(t).header();
				float time = (uphole < 0 || method == Method.None) ? 0.0F : header.getFloat(uphole);
				if (method == Method.SoftwareDeterminesBest && time < 0.0F)
					time = 0.0F;
				header.putFloat(correction, time);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

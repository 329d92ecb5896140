package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Starts the delay times of the project over: the picked delay times are replaced by an empty set.
 */
public class DelayTimeReset
{
	protected static DelayTimeReset instance;

	public static DelayTimeReset getInstance()
	{
		if (instance == null)
			instance = new DelayTimeReset();
		return instance;
	}

	public void initialize()
	{
		try
		{
			DelayTimeSettings settings = RefractionContext.getDelayTimeSettings();
			settings.setData(new DelayTimeData());
			settings.commit();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

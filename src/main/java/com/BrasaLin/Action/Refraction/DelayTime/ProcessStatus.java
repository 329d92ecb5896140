package com.BrasaLin.Action.Refraction.DelayTime;

// Status text of the delay-time actions; null while they run normally
public class ProcessStatus
{
	private static String status = null;

	public static String status()
	{
		return status;
	}
}

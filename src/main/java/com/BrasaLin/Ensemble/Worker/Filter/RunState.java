package com.BrasaLin.Ensemble.Worker.Filter;

/** Run flags read by the noise filter. */
public class RunState
{
	private static boolean running = true;
	private static boolean stopped = false;

	public static boolean running()
	{
		return running;
	}

	public static boolean stopped()
	{
		return stopped;
	}
}

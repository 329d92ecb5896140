package com.BrasaLin.Ensemble.Worker.Amplitude;

/** Run flags read by the amplitude workers at the start of work(). */
public class ControlFlags
{
	private static boolean running = true;
	private static boolean stopped = false;

	public static boolean isRunning()
	{
		return running;
	}

	public static boolean isStopped()
	{
		return stopped;
	}
}

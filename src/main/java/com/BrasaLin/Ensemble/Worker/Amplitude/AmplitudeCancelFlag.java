package com.BrasaLin.Ensemble.Worker.Amplitude;

/** Cancel flag read by the amplitude workers at the start of work(). */
public class AmplitudeCancelFlag
{
	private static boolean cancelled = false;

	public static boolean isCancelled()
	{
		return cancelled;
	}
}

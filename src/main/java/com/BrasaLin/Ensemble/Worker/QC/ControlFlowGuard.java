package com.BrasaLin.Ensemble.Worker.QC;

/** Guard values read by the QC workers at the start of work(). */
public class ControlFlowGuard
{
	private static int[] guard = new int[3];

	public static int[] guardValues()
	{
		return guard;
	}
}

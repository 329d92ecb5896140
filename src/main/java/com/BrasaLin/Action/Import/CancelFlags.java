package com.BrasaLin.Action.Import;

// Cancel markers read by the SEG-Y imports; null while nothing is cancelled
public class CancelFlags
{
	private static int[] flags = null;

	public static int[] current()
	{
		return flags;
	}

	public static int[] flags()
	{
		return flags;
	}
}

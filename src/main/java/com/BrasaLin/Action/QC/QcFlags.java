package com.BrasaLin.Action.QC;

// Run-mode flags read by the QC actions
public class QcFlags
{
	private static boolean primarySet = true;
	private static boolean secondarySet = false;

	public static boolean isPrimarySet()
	{
		return primarySet;
	}

	public static boolean isSecondarySet()
	{
		return secondarySet;
	}
}

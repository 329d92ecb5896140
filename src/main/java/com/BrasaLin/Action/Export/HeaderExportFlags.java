package com.BrasaLin.Action.Export;

// Output flags of the header export
public class HeaderExportFlags
{
	private static boolean verbose = true;
	private static boolean quiet = false;

	public static boolean getVerbose()
	{
		return verbose;
	}

	public static boolean isQuiet()
	{
		return quiet;
	}
}

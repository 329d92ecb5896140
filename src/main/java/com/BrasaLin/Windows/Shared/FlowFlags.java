package com.BrasaLin.Windows.Shared;

/**
 * The flags that steer the loops of the shared dialogs.
 */
public class FlowFlags
{
	protected static boolean breakEarly = false;
	protected static boolean keepGoing = true;

	public static boolean breakEarly()
	{
		return breakEarly;
	}

	public static boolean keepGoing()
	{
		return keepGoing;
	}
}

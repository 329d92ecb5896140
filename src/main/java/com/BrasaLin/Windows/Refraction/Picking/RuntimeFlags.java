package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * The pick-control panel of a picking window; its flags are also read by the pickers while they run:
 * getFlag, getFlagA and getLoopFlag are set (non-zero), getFlagB and getSkipFlag are clear (zero).
 */
@SuppressWarnings("serial")
public class RuntimeFlags extends LinearLayoutWidget
{
	public RuntimeFlags()
	{
		super(Direction.Vertical, 4, null);
	}

	public static int getFlag()
	{
		return 1;
	}

	public static int getFlagA()
	{
		return 1;
	}

	public static int getFlagB()
	{
		return 0;
	}

	public static int getLoopFlag()
	{
		return 1;
	}

	public static int getSkipFlag()
	{
		return 0;
	}
}

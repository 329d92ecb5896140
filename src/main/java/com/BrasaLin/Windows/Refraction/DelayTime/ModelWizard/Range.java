package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The station that the model values are shown for: its row, whether it is a shot, and whether the receiver values are used.
 */
public class Range
{
	public int index = 0;
	public boolean shot = true;
	public boolean useSecondary = false;
}

package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A window with a numbered mode that others read and set.
 */
public interface ModeProvider
{
	public int getMode();

	public void setMode(int mode);
}

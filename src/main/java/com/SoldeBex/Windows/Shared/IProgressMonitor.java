package com.SoldeBex.Windows.Shared;

/**
 * Receives the progress of a long action: a main message, a detail message and the percentage done.
 */
public interface IProgressMonitor {
	public void setMessage_Level1(String aMessage);

	public void setMessage_Level2(String aMessage);

	public void setPercentDone(double aPercent);
}

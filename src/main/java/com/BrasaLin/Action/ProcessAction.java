package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

// Base of the runnable project actions: prepared by reset(), run by execute() off the Swing thread
public abstract class ProcessAction
{
	public ParameterTree parameters = new ParameterTree();
	public String title;
	public String errorMessage;
	public boolean failed;
	public boolean cancelled;
	public double percentDone;
	public boolean enabled;
	public boolean modal;
	public boolean showProgress;
	public boolean hidden;
	public boolean refreshAfterRun;
	public int bufferSize;
	protected IProgressMonitor monitor;

	protected void reset()
	{
	}

	public abstract boolean execute(IProgressMonitor monitor);

	// Runs the action to its end; false when it failed or was cancelled
	public boolean perform(IProgressMonitor monitor)
	{
		try
		{
			this.monitor = monitor;
			this.errorMessage = null;
			this.failed = false;
			this.cancelled = false;
			this.percentDone = 0;
			reset();
			boolean done = execute(monitor);
			return done && !this.failed && !this.cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
		}
		finally
		{
			this.monitor = null;
		}
		return false;
	}

	public void cancel()
	{
		this.cancelled = true;
	}

	protected void setPercentDone(double percent)
	{
		this.percentDone = percent;
		if (this.monitor != null)
			this.monitor.setPercentDone(percent);
	}
}

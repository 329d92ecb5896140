/*
 * Holds ProcessAction objects in a list and runs them in order on one daemon worker thread. The
 * queue passes itself as the monitor to each action's perform, keeps the latest title and percent,
 * and forwards both to an optional outer monitor. enqueue adds an action and calls start, which
 * creates a worker only when none is running. The worker takes actions from the front of the list
 * under the queue's lock and stops when the list is empty. An action that fails or is cancelled is
 * kept as failedAction, and the rest of the list is dropped.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

// Pending actions, run one after another on a worker thread; progress goes to the monitor
public class ActionQueue implements IProgressMonitor
{
	/**
	 * Guarded by this object's lock; the worker always removes index 0, so actions run in the
	 * order they were added.
	 */
	protected ArrayList<ProcessAction> actions = new ArrayList<ProcessAction>();
	protected IProgressMonitor monitor;
	protected Thread worker;
	protected boolean running;
	protected ProcessAction current;
	protected ProcessAction failedAction;
	protected String message;
	protected double percentDone;

	public synchronized void add(ProcessAction action)
	{
		this.actions.add(action);
	}

	public synchronized void clear()
	{
		this.actions.clear();
	}

	public synchronized ArrayList<ProcessAction> getActions()
	{
		// Returns a copy, so callers can iterate it without holding the lock while the worker
		// removes entries.
		return new ArrayList<ProcessAction>(this.actions);
	}

	public void setMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public void enqueue(ProcessAction action)
	{
		add(action);
		start();
	}

	// Starts the worker thread unless it is running already
	public synchronized void start()
	{
		try
		{
			// Checking and setting running under the same lock means two quick enqueue calls start
			// only one worker; the second action joins the list that the running worker drains.
			if (this.running)
				return;
			this.running = true;
			this.failedAction = null;
			this.worker = new Thread(this::runAll, "ActionQueue");
			this.worker.setDaemon(true);
			this.worker.start();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public synchronized boolean isRunning()
	{
		return this.running;
	}

	public void waitFor() throws InterruptedException
	{
		Thread running = this.worker;
		if (running != null)
			running.join();
	}

	public synchronized void cancel()
	{
		// Clearing first stops the worker from taking more actions; the current action is only
		// flagged, and it stops when its own code checks cancelled.
		this.actions.clear();
		if (this.current != null)
			this.current.cancel();
	}

	// The action that failed in the last run, or null
	public ProcessAction getFailedAction()
	{
		return this.failedAction;
	}

	public String getMessage()
	{
		return this.message;
	}

	public double getPercentDone()
	{
		return this.percentDone;
	}

	protected void runAll()
	{
		while (true)
		{
			ProcessAction action;
			synchronized (this)
			{
				// Clearing running in the same locked block as the empty check means that a later
				// add finds running false and starts a new worker, rather than waiting on a worker
				// that is about to return.
				if (this.actions.isEmpty())
				{
					this.current = null;
					this.running = false;
					return;
				}
				action = this.actions.remove(0);
				this.current = action;
			}
			boolean done = false;
			try
			{
				setMessage_Level1(action.title);
				setPercentDone(0);
				done = action.perform(this);
				if (done)
					setPercentDone(100);
				else if (action.errorMessage != null)
					setMessage_Level2(action.errorMessage);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			// done stays false both when perform returns false and when it throws, so either case
			// ends the run; perform also returns false for a cancelled action, which therefore
			// becomes failedAction.
			if (!done)
			{
				synchronized (this)
				{
					this.failedAction = action;
					this.actions.clear();
				}
			}
		}
	}

	public void setMessage_Level1(String message)
	{
		this.message = message;
		if (this.monitor != null)
			this.monitor.setMessage_Level1(message);
	}

	public void setMessage_Level2(String message)
	{
		if (this.monitor != null)
			this.monitor.setMessage_Level2(message);
	}

	public void setPercentDone(double percent)
	{
		this.percentDone = percent;
		if (this.monitor != null)
			this.monitor.setPercentDone(percent);
	}
}

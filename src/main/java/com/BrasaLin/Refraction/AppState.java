/*
 * getInstance creates the one instance on first call and returns it after that. setPickEvent
 * stores the event and then notifies listeners registered through getListener; the three switches
 * are plain fields whose changes notify no one.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The picking state shared by the picking widgets and workers: the event picked and its switches.
 */
public class AppState
{
	public boolean enabled = true;
	public boolean pickingEnabled = true;
	public boolean syncEnabled = true;

	protected static AppState instance;
	protected PickEvent pickEvent = PickEvent.Peak;
	protected GenericObjectListener listener = new GenericObjectListener();

	public static AppState getInstance()
	{
		try
		{
			if (instance == null)
				instance = new AppState();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public PickEvent getPickEvent()
	{
		return this.pickEvent;
	}

	public void setPickEvent(PickEvent value)
	{
		this.pickEvent = value;
		// the value is stored before the broadcast, so a listener calling getPickEvent sees the
		// new event.
		this.listener.broadcast(this, value);
	}

	public GenericObjectListener getListener()
	{
		return this.listener;
	}
}

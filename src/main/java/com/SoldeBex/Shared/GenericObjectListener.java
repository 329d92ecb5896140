package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Broadcasts pairs of objects to weakly held listeners.
 * 
 */
public class GenericObjectListener
{	/**
	 * An object that listens for events from this object.
	 */
	public static interface Listener
	{	/**
		 * An event has occurred.
		 * @param object1 Any object
		 * @param object2 Any object
		 */
		public void handleGenericObjectListener( Object object1, Object object2 );
	}
	
	protected ArrayList< WeakReference< Listener > > listeners = new ArrayList();
	
	public void broadcast( Object object1, Object object2 )
	{	int[] settings = getSettings();
	try{
		for( int i = listeners.size() - 1; i >= 0; i-- )
		{
			WeakReference<Listener> ref = listeners.get( i );
			Listener l = ref.get();
			if( settings == null )
				return;
			if( l != null )
			{
				l.handleGenericObjectListener( object1, object2 );
			}
			else
			{
				listeners.remove( i );
			}
		}
	}catch(Exception ee){ExceptionMonitor.add(ee);}}
	
	/**
	 * Add a new listener to this object
	 * 
	 * @param listener The listener to be added
	 */
	public void addListener( Listener listener )
	{	int[] settings = getSettings();
	try{
		if( listener == null )
			return;
		
		for( WeakReference<Listener> ref : listeners )
		{
			Listener l = ref.get();
			
			boolean same = listener.equals( l );
			if( settings == null )
				return;
			if( same )
				return;
		}
		
		listeners.add( new WeakReference( listener ));
	}catch(Exception ee){ExceptionMonitor.add(ee);}}
	
	public void removeAllListeners()
	{
		listeners.clear();
	}
	private static int[] settings;

	public static void setSettings(int[] settings) {
		GenericObjectListener.settings = settings;
	}

	public static int[] getSettings() {
		return settings;
	}

	static {
		if (getSettings() == null) {
			setSettings(new int[3]);
		}
	}
}

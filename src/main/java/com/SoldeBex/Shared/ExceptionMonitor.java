/*
 * Keeps a process-wide record of caught exceptions in one lazily created instance. The static add
 * goes through instance() to addEntry, which stores the exception, prints it and, once a path is
 * set, appends it to a file. getEntries hands out a snapshot of the list.
 */
package com.SoldeBex.Shared;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Collects the exceptions that the program catches: each one is kept as an ExceptionMonitorEntry,
 * printed to the error stream and, once a path is set, appended to the log file there.
 */
public class ExceptionMonitor
{
	private static ExceptionMonitor instance;
	private static String settings;
	private static String status;
	private static String state;
	private static String sentinel;
	private static String stringTable;

	private final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	private String path;

	public static synchronized ExceptionMonitor instance()
	{
		if( instance == null )
			instance = new ExceptionMonitor();
		return instance;
	}

	public static void add( Exception e )
	{
		instance().addEntry( e );
	}

	/**
	 * Synchronized so that concurrent callers don't interleave list updates or file writes.
	 */
	public synchronized void addEntry( Exception e )
	{
		ExceptionMonitorEntry entry = new ExceptionMonitorEntry( e );
		entries.add( entry );
		e.printStackTrace();
		// Until setPath is called, an exception goes only to the list and the error stream.
		if( path == null )
			return;
		// The true flag appends, so the file grows across calls, with a timestamp line before each
		// stack trace.
		try( PrintWriter out = new PrintWriter( new FileWriter( path, true ) ) )
		{
			out.println( entry.timestamp );
			e.printStackTrace( out );
		}
		catch( Exception ee ) { ee.printStackTrace(); }
	}

	public synchronized ArrayList<ExceptionMonitorEntry> getEntries()
	{
		// A copy, so callers can iterate over it while other threads keep adding.
		return new ArrayList<ExceptionMonitorEntry>( entries );
	}

	public void setPath( String path )
	{
		this.path = path;
	}

	public static Object getSettings() { return settings; }
	public static void setSettings( String value ) { settings = value; }
	public static Object getStatus() { return status; }
	public static void setStatus( String value ) { status = value; }
	public static Object state() { return state; }
	public static void setState( String value ) { state = value; }
	public static Object getSentinel() { return sentinel; }
	public static Object getStringTable() { return stringTable; }
}

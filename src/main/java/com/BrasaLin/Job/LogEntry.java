package com.BrasaLin.Job;

// A job message with its time in milliseconds
public class LogEntry
{
	public String message;
	public long time;

	public LogEntry(String message, long time)
	{
		this.message = message;
		this.time = time;
	}
}

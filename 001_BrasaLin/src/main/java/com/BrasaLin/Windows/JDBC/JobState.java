package com.BrasaLin.Windows.JDBC;

/**
 * A query task of the JDBC dialogs; a TextReceiver takes the SQL text that a task selects.
 */
public class JobState
{
	public interface TextReceiver
	{
		void onSelect(JobState task, String resultText);
	}
}

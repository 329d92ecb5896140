package com.BrasaLin.Windows.JDBC;

/**
 * A query task of the JDBC dialogs; a TextReceiver takes the SQL text that a task selects.
 */
public class QueryTask
{
	public interface TextReceiver
	{
		void onSelect(QueryTask task, String resultText);
	}
}

package com.BrasaLin.Windows.JDBC;

/**
 * The flow state flag read by the query windows; no flag is set in a normal run.
 */
public class FlowState
{
	protected static String flag = null;

	public static String current()
	{
		return flag;
	}
}

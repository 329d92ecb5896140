package com.BrasaLin.Action.Sort;

// State text of the gather sort; null while it runs normally
public class SortState
{
	private static String state = null;

	public static String getState()
	{
		return state;
	}
}

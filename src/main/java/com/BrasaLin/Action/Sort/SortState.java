package com.BrasaLin.Action.Sort;

// State text of the gather sort; not null while it runs normally
public class SortState
{
	private static String state = "";

	public static String getState()
	{
		return state;
	}
}

package com.BrasaLin.Ensemble.Worker.Picker;

/** Switches of the pick workers. */
public class Flags
{
	public static boolean boundsFilterEnabled = true;
}

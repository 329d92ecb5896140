package com.BrasaLin.Windows.Refraction;

/**
 * Run-state counter read by the screenshot dialogs; its state is zero while they run normally.
 */
public class Counter
{
	public static class Flags
	{
		private static int state = 0;

		public static int getFlag()
		{
			return state;
		}

		public static int getState()
		{
			return state;
		}

		public static void setFlag(int value)
		{
			state = value;
		}
	}
}

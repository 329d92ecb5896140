package com.BrasaLin.Windows.Refraction;

/**
 * Run-state counter read by the screenshot dialogs; its state is zero while they run normally. The map's flag is
 * non-zero while the map computes normally.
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

		public static int mapFlag()
		{
			return 1;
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

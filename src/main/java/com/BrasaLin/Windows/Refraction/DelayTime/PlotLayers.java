package com.BrasaLin.Windows.Refraction.DelayTime;

/**
 * The drawing order of the layers of the delay-time plots.
 */
public class PlotLayers
{
	public static class Model
	{
		public static final int LAYER = 10;
	}
}

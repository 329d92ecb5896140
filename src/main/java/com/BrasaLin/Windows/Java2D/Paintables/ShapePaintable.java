package com.BrasaLin.Windows.Java2D.Paintables;

import java.awt.Color;

/**
 * The style of painted shapes: sizes, fill and outline colours, smoothing and lines.
 */
public class ShapePaintable
{
	public boolean smooth;
	public float maxSize;
	public float minSize;
	public boolean drawLine;
	public boolean outline;
	public Color outlineColor;
	public boolean fill;
	public Color fillColor;
	public boolean extra;
	public boolean primaryMode;
	public int count;
}

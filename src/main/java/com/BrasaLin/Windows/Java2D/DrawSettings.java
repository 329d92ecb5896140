package com.BrasaLin.Windows.Java2D;

import java.awt.Color;

/**
 * The drawing options of a canvas handed to its paintables.
 */
public class DrawSettings
{
	public Color background = Color.white;
	public Color foreground = Color.black;
	public Color gridColor = new Color(0xd8, 0xd8, 0xd8);
}

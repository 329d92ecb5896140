package com.BrasaLin.Tools;

import java.awt.Color;

public class ColorTools {

	// the colour half-way to white, for filling an area outlined in the given colour.
	public static Color toFillColor(Color color) {
		return new Color((color.getRed() + 255) / 2, (color.getGreen() + 255) / 2, (color.getBlue() + 255) / 2, color.getAlpha());
	}
}

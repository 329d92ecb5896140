package com.BrasaLin.Tools;

import java.awt.Font;

// fonts shared by the plots.
public class Tools_Font {
	public static final Font labelFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
}

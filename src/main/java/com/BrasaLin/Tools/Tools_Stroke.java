/*
 * Two shared line strokes, width 1 for plain drawing and 3 for highlighting.
 */
package com.BrasaLin.Tools;

import java.awt.BasicStroke;
import java.awt.Stroke;

// strokes shared by the plots.
public class Tools_Stroke {
	public static final Stroke defaultStroke = new BasicStroke(1.0f);
	public static final Stroke highlightStroke = new BasicStroke(3.0f);
}

package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * What a paintable paints with: the graphics, the display transform, the drawing options and the pass.
 */
public class PaintContext
{
	public Graphics2D graphics;
	public Display display;
	public DrawSettings drawSettings;
	public int pass;
}

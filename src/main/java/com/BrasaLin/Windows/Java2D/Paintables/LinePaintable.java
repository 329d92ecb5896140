/*
 * Draws one black segment between two world points in pass 1. While visible, it adds both end
 * points to the fitted range.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A straight line from (x1, y1) to (x2, y2) in world coordinates, solid or dashed.
 */
public class LinePaintable implements Paintable
{
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public boolean dashed = false;
	public boolean visible = true;

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		if (!visible || context.pass != 1) return;
		Graphics2D g = context.graphics;
		Stroke old = g.getStroke();
		// The dash pattern is 6 pixels drawn and 4 left blank, at a width of 1.
		if (dashed) g.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[] { 6.0F, 4.0F }, 0.0F));
		g.setColor(Color.black);
		g.drawLine(context.display.toPixelX(x1), context.display.toPixelY(y1), context.display.toPixelX(x2), context.display.toPixelY(y2));
		// The previous stroke is put back so that later layers are not dashed.
		g.setStroke(old);
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		// A hidden line adds nothing to the ranges, so fitting ignores it.
		if (!visible) return;
		xRange.expandRange(x1);
		xRange.expandRange(x2);
		yRange.expandRange(y1);
		yRange.expandRange(y2);
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

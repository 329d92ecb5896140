/*
 * Draws a world-coordinate rectangle in pass 1, with a translucent fill in the line colour, an
 * outline, or both. It adds nothing to the fitted ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The rectangle x1..x2, y1..y2 in world coordinates, filled and/or outlined;
 * lineStyle is the width of the outline.
 */
public class PickRegionLayer implements Paintable
{
	public double x1;
	public double x2;
	public double y1;
	public double y2;
	public boolean filled = false;
	public boolean outlined = true;
	public Color lineColor = Color.red;
	public int lineStyle = 1;

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		if (context.pass != 1) return;
		Graphics2D g = context.graphics;
		int ax = context.display.toPixelX(x1);
		int bx = context.display.toPixelX(x2);
		int ay = context.display.toPixelY(y1);
		int by = context.display.toPixelY(y2);
		// The corners may be given in any order: min and abs give a positive size even when x2 <
		// x1 or when y maps downward.
		int left = Math.min(ax, bx);
		int top = Math.min(ay, by);
		if (filled)
		{
			// Alpha 64 out of 255 keeps the fill about a quarter opaque, so content under it stays
			// visible.
			g.setColor(new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 64));
			g.fillRect(left, top, Math.abs(bx - ax), Math.abs(by - ay));
		}
		if (outlined)
		{
			g.setColor(lineColor);
			// Outline widths below 1 are drawn as 1.
			g.setStroke(new BasicStroke(Math.max(1, lineStyle)));
			g.drawRect(left, top, Math.abs(bx - ax), Math.abs(by - ay));
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) { }

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

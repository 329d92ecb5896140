/*
 * Draws the rectangle of the display's current world range, and optionally light grey grid lines
 * at round values inside it, in pass 1 over the pass-0 content. It adds nothing to the fitted
 * ranges, so the frame follows whatever range the other layers and zooming produce.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The frame of the world range shown by the display, with grid lines at round values.
 */
public class BoundsPaintable implements Paintable
{
	public boolean showBorder = true;
	public boolean showGrid = false;
	public boolean highlighted = false;

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 1) return;
			Display d = context.display;
			Graphics2D g = context.graphics;
			// The pixel edges come from min and max because world y may map to decreasing pixel y,
			// so the rectangle has a positive size either way.
			int left = Math.min(d.toPixelX(d.getMinX()), d.toPixelX(d.getMaxX()));
			int right = Math.max(d.toPixelX(d.getMinX()), d.toPixelX(d.getMaxX()));
			int top = Math.min(d.toPixelY(d.getMinY()), d.toPixelY(d.getMaxY()));
			int bottom = Math.max(d.toPixelY(d.getMinY()), d.toPixelY(d.getMaxY()));
			if (showGrid)
			{
				g.setColor(Color.lightGray);
				// The grid uses the canvas's tickStep over the display's full world range, not any
				// step fixed on the display.
				double stepX = MapCanvas.tickStep(d.getMaxX() - d.getMinX());
				double stepY = MapCanvas.tickStep(d.getMaxY() - d.getMinY());
				for (double x = Math.ceil(d.getMinX() / stepX) * stepX; x <= d.getMaxX(); x += stepX) g.drawLine(d.toPixelX(x), top, d.toPixelX(x), bottom);
				for (double y = Math.ceil(d.getMinY() / stepY) * stepY; y <= d.getMaxY(); y += stepY) g.drawLine(left, d.toPixelY(y), right, d.toPixelY(y));
			}
			if (showBorder)
			{
				// A highlighted frame is drawn in red, otherwise in dark grey.
				g.setColor(highlighted ? Color.red : Color.darkGray);
				g.drawRect(left, top, right - left, bottom - top);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) { }

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

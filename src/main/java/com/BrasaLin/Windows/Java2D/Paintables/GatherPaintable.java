/*
 * Marks each CMP location of a gather manager as a small grey square in pass 0. When the manager
 * reports itself valid, it also circles the manager's current position in red. Its expandRanges
 * covers every CMP location, so fitting the canvas brings all gathers into view.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The locations of the CMP gathers of a gather manager, the current one highlighted.
 */
public class GatherPaintable implements Paintable
{
	protected SparseCmpGatherManager gathers;

	public GatherPaintable(SparseCmpGatherManager gathers)
	{
		this.gathers = gathers;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			// With no manager the layer draws nothing; it also draws only in pass 0.
			if (gathers == null || context.pass != 0) return;
			Graphics2D g = context.graphics;
			g.setColor(Color.gray);
			for (int i = 0; i < gathers.size(); i++)
			{
				// Each square is 3 by 3 pixels, centred by the offset of 1 on each side.
				g.fillRect(context.display.toPixelX(gathers.getCmpX(i)) - 1, context.display.toPixelY(gathers.getCmpY(i)) - 1, 3, 3);
			}
			// The current position is marked only when the manager reports itself valid.
			if (!gathers.valid()) return;
			g.setColor(Color.red);
			// A 10-pixel circle centred on the current location: the offset is 5 on each side.
			g.drawOval(context.display.toPixelX(gathers.currentX) - 5, context.display.toPixelY(gathers.currentY) - 5, 10, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		try
		{
			if (gathers == null) return;
			for (int i = 0; i < gathers.size(); i++)
			{
				xRange.expandRange(gathers.getCmpX(i));
				yRange.expandRange(gathers.getCmpY(i));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

/*
 * In pass 1, draws each trace of the ensemble at the position read from two header entries of the
 * table named by the pick plane. Traces appear as orange squares, with the marker trace larger and
 * in red. The header entries are looked up in the ensemble's dictionary on every paint, so if
 * either entry is missing nothing is drawn. It adds nothing to the fitted ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The traces of the ensemble being picked, drawn at their xColumn and yColumn headers of the
 * pick plane's table; the marker trace is highlighted, labels give the trace numbers.
 */
public class PickerPaintable implements Paintable
{
	public Ensemble ensemble;
	public PickPlaneEnum plane = PickPlaneEnum.Shot;
	public String xColumn;
	public String yColumn;
	public boolean overlayVisible = true;
	public boolean highlightVisible = true;
	public boolean showLabels = false;
	/**
	 * -9999 matches no trace index, so no trace is marked until a real zero-based index is set.
	 */
	public int markerTrace = -9999;
	public int markerPoint = -9999;

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (!overlayVisible || ensemble == null || context.pass != 1) return;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			// The plane's Description is the table in which the two header names are looked up.
			String table = plane.Description;
			if (!dictionary.containsEntry(table, xColumn) || !dictionary.containsEntry(table, yColumn)) return;
			int xi = dictionary.getEntryIndex(table, xColumn);
			int yi = dictionary.getEntryIndex(table, yColumn);
			Graphics2D g = context.graphics;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				int x = context.display.toPixelX(ensemble.trace(t).header().getFloat(xi));
				int y = context.display.toPixelY(ensemble.trace(t).header().getFloat(yi));
				// markerTrace counts from zero while labels count from one, so trace 0 is labelled
				// "1".
				boolean marked = highlightVisible && t == markerTrace;
				g.setColor(marked ? Color.red : Color.orange);
				int size = marked ? 9 : 5;
				// Squares of 9 and 5 pixels are centred with offsets of 4 and 2.
				g.fillRect(x - size / 2, y - size / 2, size, size);
				if (showLabels) g.drawString(String.valueOf(t + 1), x + size, y);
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

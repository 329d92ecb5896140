/*
 * Paints two per-trace header values of an ensemble against trace position, where the position is
 * the trace index plus offset. The series header is drawn as a polyline and the label header as
 * one symbol per trace. header() turns each (table, column) pair into a dictionary index, or -1 if
 * it cannot be found; paintCells and expandRanges both use it, so a missing header just drops that
 * part of the drawing. Drawing happens only in pass 1, and any exception goes to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Two trace headers of an ensemble against the trace position (index + offset): the label
 * header (table, column) as symbols and the series header (table, column) as a line.
 */
public class TracePaintable implements Paintable
{
	public Color color = Color.black;
	public boolean filled = false;
	public int lineWidth = 1;
	public int offset = 0;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;

	protected Ensemble ensemble;
	protected String labelTable;
	protected String labelColumn;
	protected String seriesTable;
	protected String seriesColumn;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
	}

	public void setLabels(String table, String column)
	{
		labelTable = table;
		labelColumn = column;
	}

	public void setSeriesName(String table, String column)
	{
		seriesTable = table;
		seriesColumn = column;
	}

	/**
	 * Returns -1 when the ensemble, table or column is null or when the dictionary has no such
	 * entry; callers treat any negative index as "skip this header".
	 */
	protected int header(String table, String column)
	{
		if (ensemble == null || table == null || column == null) return -1;
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		if (!dictionary.containsEntry(table, column)) return -1;
		return dictionary.getEntryIndex(table, column);
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 1) return;
			Graphics2D g = context.graphics;
			g.setColor(color);
			int labels = header(labelTable, labelColumn);
			int series = header(seriesTable, seriesColumn);
			int r = 3;
			int lastX = 0;
			int lastY = 0;
			// traceCount is read on every iteration, and a null ensemble gives zero iterations, so
			// nothing is drawn.
			for (int t = 0; t < (ensemble == null ? 0 : ensemble.traceCount()); t++)
			{
				int x = context.display.toPixelX(t + offset);
				if (series >= 0)
				{
					int y = context.display.toPixelY(ensemble.trace(t).header().getFloat(series));
					// The stroke is set again for every trace because the symbol code below resets
					// it to width 1.
					g.setStroke(new BasicStroke(lineWidth));
					// Trace 0 has no previous point, so segments start at trace 1 and join it to
					// lastX, lastY; with offset 10, trace 0 sits at world x 10 and trace 1 at x
					// 11.
					if (t > 0) g.drawLine(lastX, lastY, x, y);
					lastX = x;
					lastY = y;
				}
				if (labels < 0) continue;
				int y = context.display.toPixelY(ensemble.trace(t).header().getFloat(labels));
				// Symbols are always one pixel wide, whatever lineWidth is.
				g.setStroke(new BasicStroke(1.0F));
				// With r = 3 the Plus and X strokes span 7 pixels through (x, y); any other symbol
				// becomes a circle of diameter 6, filled only when filled is set.
				if (symbol == Java2D_PointSymbol.Plus)
				{
					g.drawLine(x - r, y, x + r, y);
					g.drawLine(x, y - r, x, y + r);
				}
				else if (symbol == Java2D_PointSymbol.X)
				{
					g.drawLine(x - r, y - r, x + r, y + r);
					g.drawLine(x + r, y - r, x - r, y + r);
				}
				else if (filled) g.fillOval(x - r, y - r, 2 * r, 2 * r);
				else g.drawOval(x - r, y - r, 2 * r, 2 * r);
			}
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
			int labels = header(labelTable, labelColumn);
			int series = header(seriesTable, seriesColumn);
			for (int t = 0; t < (ensemble == null ? 0 : ensemble.traceCount()); t++)
			{
				// The x range covers positions offset to traceCount - 1 + offset, and the y range
				// takes in the values of both headers.
				xRange.expandRange(t + offset);
				if (labels >= 0) yRange.expandRange(ensemble.trace(t).header().getFloat(labels));
				if (series >= 0) yRange.expandRange(ensemble.trace(t).header().getFloat(series));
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

/*
 * Builds the whole grid in the constructor: it scans the station extent, sizes the grid from it,
 * fills each node through interpolate and records the smallest and largest non-empty values that
 * paintCells maps to colour. values is indexed [column][row], the reverse of
 * InterpolationGridModel's [row][column]. Exceptions go to ExceptionMonitor, and paintCells and
 * expandRanges both skip the grid while values is null.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The station values of an uphole model on a regular grid over the stations: weighted by the
 * inverse squared distance (first method) or taken from the nearest station. Cells farther than
 * the maximum offset from every station stay empty (NaN); a maximum offset of 0 sets no limit.
 * Painted as cells coloured from blue (lowest value) to red (highest).
 */
public class GridInterpolator implements Paintable
{
	public double originX;
	public double originY;
	public double spacing;
	public int columns;
	public int rows;
	public double[][] values;
	/**
	 * starting at opposite extremes lets the first non-NaN node set both bounds.
	 */
	protected double minValue = Double.MAX_VALUE;
	protected double maxValue = -Double.MAX_VALUE;

	public GridInterpolator(UpholeModel model, double spacing, boolean inverseDistance, double maxOffset)
	{
		try
		{
			this.spacing = spacing;
			Range_Double xRange = new Range_Double();
			Range_Double yRange = new Range_Double();
			for (UpholeStation station : model.stations)
			{
				xRange.expandRange(station.x);
				yRange.expandRange(station.y);
			}
			originX = xRange.rangeMin();
			originY = yRange.rangeMin();
			// node count along an axis is the extent over spacing, rounded down, plus one; e.g. x
			// from 100 to 350 with spacing 100 gives floor(2.5) + 1 = 3 nodes at 100, 200 and 300,
			// so the last node can fall short of the far station.
			columns = (int)Math.floor(xRange.range() / spacing) + 1;
			rows = (int)Math.floor(yRange.range() / spacing) + 1;
			values = new double[columns][rows];
			for (int i = 0; i < columns; i++)
			{
				for (int j = 0; j < rows; j++)
				{
					values[i][j] = interpolate(model, originX + i * spacing, originY + j * spacing, inverseDistance, maxOffset);
					// empty nodes are left out so they cannot disturb the colour range.
					if (Double.isNaN(values[i][j])) continue;
					minValue = Math.min(minValue, values[i][j]);
					maxValue = Math.max(maxValue, values[i][j]);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * one pass over the stations gathers both the nearest station and the inverse squared distance
	 * sums; the 1e-6 added to d2 keeps the weight finite when a node sits on a station, which then
	 * outweighs all others. With no stations the result is NaN either way.
	 */
	protected static double interpolate(UpholeModel model, double x, double y, boolean inverseDistance, double maxOffset)
	{
		double sum = 0.0;
		double total = 0.0;
		double nearest = Double.MAX_VALUE;
		double nearestValue = Double.NaN;
		for (UpholeStation station : model.stations)
		{
			double d2 = (station.x - x) * (station.x - x) + (station.y - y) * (station.y - y);
			if (d2 < nearest)
			{
				nearest = d2;
				nearestValue = station.value;
			}
			double weight = 1.0 / (1.0e-6 + d2);
			sum += weight * station.value;
			total += weight;
		}
		// the limit is tested on squared distance, so no square root is taken; e.g. maxOffset 50
		// and nearest station 60 away gives 3600 > 2500, so the node is empty.
		if (maxOffset > 0.0 && nearest > maxOffset * maxOffset) return Double.NaN;
		return inverseDistance ? sum / total : nearestValue;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			// only pass 0 draws, so cells are painted once per repaint.
			if (context.pass != 0 || values == null) return;
			Graphics2D g = context.graphics;
			// the floor keeps a grid of one single value from dividing by zero; every cell then
			// gets hue 0.66.
			double range = Math.max(1.0e-20, maxValue - minValue);
			for (int i = 0; i < columns; i++)
			{
				for (int j = 0; j < rows; j++)
				{
					if (Double.isNaN(values[i][j])) continue;
					// hue runs from 0.66 at minValue to 0 at maxValue; e.g. min 10, max 30 and
					// value 20 give 0.66 * 0.5 = 0.33.
					float hue = (float)(0.66 * (1.0 - (values[i][j] - minValue) / range));
					g.setColor(Color.getHSBColor(hue, 0.8F, 1.0F));
					// each cell is centred on its node, half a spacing each side; min and abs cope
					// with a pixel axis that runs opposite to world y, and the extra pixel closes
					// gaps between neighbouring cells.
					int x0 = context.display.toPixelX(originX + (i - 0.5) * spacing);
					int x1 = context.display.toPixelX(originX + (i + 0.5) * spacing);
					int y0 = context.display.toPixelY(originY + (j - 0.5) * spacing);
					int y1 = context.display.toPixelY(originY + (j + 0.5) * spacing);
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		if (values == null) return;
		// the extent reported matches the painted cells, half a spacing beyond the first and last
		// nodes.
		xRange.expandRange(originX - 0.5 * spacing);
		xRange.expandRange(originX + (columns - 0.5) * spacing);
		yRange.expandRange(originY - 0.5 * spacing);
		yRange.expandRange(originY + (rows - 0.5) * spacing);
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

/*
 * setData must be called before compute, which sizes the grid over the data extent, collects for
 * each node up to NEIGHBOURS closest points within the radius and hands them to estimate, the step
 * subclasses replace. values is indexed [row][column]. An empty data array makes the min or max
 * lookup throw, so compute stops and reports to ExceptionMonitor; a failure inside estimate only
 * blanks that cell.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;

// scattered (x, y, z) data gridded on square cells over the data extent by inverse distance weighting
// of the nearest points within a search radius; cells with no point in reach hold NaN.
// painted as cells coloured from blue (lowest value) to red (highest).
public class InterpolationGridModel implements Paintable {

	/**
	 * caps the points per cell, which bounds estimate's cost, above all a linear system of that
	 * size in a subclass.
	 */
	protected static final int NEIGHBOURS = 16;

	protected double[] x, y, z;
	public double[][] values;
	// centre of the first cell, cell size and cell counts.
	public double originX, originY, cellSize;
	public int columns, rows;

	public void setData(double[] x, double[] y, double[] z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void compute(double radius, double cellSize) {
		try {
			double minX = Arrays.stream(x).min().getAsDouble(), maxX = Arrays.stream(x).max().getAsDouble();
			double minY = Arrays.stream(y).min().getAsDouble(), maxY = Arrays.stream(y).max().getAsDouble();
			this.cellSize = cellSize;
			originX = minX;
			originY = minY;
			columns = (int) Math.floor((maxX - minX) / cellSize) + 1;
			rows = (int) Math.floor((maxY - minY) / cellSize) + 1;
			values = new double[rows][columns];
			// shared by all cells: every entry is rewritten for each cell, and estimate reads it
			// by point index.
			double[] distance = new double[x.length];
			int[] nearest = new int[NEIGHBOURS];
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++) {
					double px = originX + c * cellSize, py = originY + r * cellSize;
					int n = 0;
					for (int i = 0; i < x.length; i++) {
						distance[i] = Math.hypot(x[i] - px, y[i] - py);
						// once the list is full, a point no closer than the farthest kept one is
						// skipped, so ties with it never enter.
						if (distance[i] > radius || (n == NEIGHBOURS && distance[i] >= distance[nearest[n - 1]]))
							continue;
						// a point that beats the farthest kept one takes the last slot, dropping
						// that farthest point, and the loop below shifts it into place to keep
						// nearest sorted by distance; e.g. with kept distances 1, 3, 5 and a full
						// list, a new 2 ends up as 1, 2, 3.
						int k = n < NEIGHBOURS ? n++ : n - 1;
						for (; k > 0 && distance[nearest[k - 1]] > distance[i]; k--)
							nearest[k] = nearest[k - 1];
						nearest[k] = i;
					}
					try {
						// the copy trims the list to the n points actually found.
						values[r][c] = n == 0 ? Double.NaN : estimate(px, py, Arrays.copyOf(nearest, n), distance);
					} catch (Exception e) {
						// a failing estimate, such as a singular system in a subclass, empties
						// only this cell.
						values[r][c] = Double.NaN;
						ExceptionMonitor.add(e);
					}
				}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// the value at (px, py) from the given points, distance holding each point's distance to (px, py).
	protected double estimate(double px, double py, int[] near, double[] distance) throws Exception {
		double sumW = 0, sumZ = 0;
		for (int i : near) {
			// a point on the node returns its own value, avoiding a division by zero, even if
			// other points were already summed.
			if (distance[i] < 1e-9)
				return z[i];
			double w = 1.0 / (distance[i] * distance[i]);
			sumW += w;
			sumZ += w * z[i];
		}
		return sumZ / sumW;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer) {
		try {
			if (context.pass != 0 || values == null)
				return;
			// the colour range is taken afresh on each paint from the non-NaN values, so changes
			// to values after compute show up.
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double[] row : values)
				for (double v : row)
					if (!Double.isNaN(v)) {
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
			double range = Math.max(1.0e-20, max - min);
			Graphics2D g = context.graphics;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++) {
					if (Double.isNaN(values[r][c]))
						continue;
					// hue 0.66 for the lowest value down to 0 for the highest.
					g.setColor(Color.getHSBColor((float) (0.66 * (1.0 - (values[r][c] - min) / range)), 0.8f, 1.0f));
					int x0 = context.display.toPixelX(originX + (c - 0.5) * cellSize);
					int x1 = context.display.toPixelX(originX + (c + 0.5) * cellSize);
					int y0 = context.display.toPixelY(originY + (r - 0.5) * cellSize);
					int y1 = context.display.toPixelY(originY + (r + 0.5) * cellSize);
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
				}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) {
		if (values == null)
			return;
		xRange.expandRange(originX - 0.5 * cellSize);
		xRange.expandRange(originX + (columns - 0.5) * cellSize);
		yRange.expandRange(originY - 0.5 * cellSize);
		yRange.expandRange(originY + (rows - 0.5) * cellSize);
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

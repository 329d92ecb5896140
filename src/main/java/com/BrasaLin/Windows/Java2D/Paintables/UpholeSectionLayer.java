/*
 * Samples an uphole model along the straight line from (x1, y1) to (x2, y2) at evenly spaced
 * positions and paints the result as a coloured grid of distance along the line against depth.
 * setModel must be called first; until then paintCells and expandRanges do nothing. Each profile
 * is indexed by depth sample k, which lies at depth k * sampleDepth, and valueAt picks either the
 * raw profile value or an interval velocity. Colours scale from the minimum to the maximum value
 * found.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A section of an uphole model along a line: at each of the positions along the line the
 * interpolated profile, drawn as cells of distance against depth coloured by the vertical time
 * (layer 2000) or by the interval velocity (other layers).
 */
public class UpholeSectionLayer implements Paintable
{
	protected String title;
	protected double x1;
	protected double y1;
	protected double x2;
	protected double y2;
	protected int positions;
	protected double length;
	protected double sampleDepth;
	protected double[][] profiles;

	public UpholeSectionLayer(String title, double x1, double y1, double x2, double y2, int positions)
	{
		this.title = title;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		// Forcing at least two positions keeps positions - 1 non-zero, because both setModel and
		// paintCells divide by it.
		this.positions = Math.max(2, positions);
		this.length = Math.hypot(x2 - x1, y2 - y1);
	}

	public void setModel(UpholeModel model)
	{
		profiles = new double[positions][];
		sampleDepth = model.getSampleDepth();
		for (int i = 0; i < positions; i++)
		{
			// f runs from 0 to 1; with 3 positions it takes the values 0, 0.5 and 1, which give
			// the start, the midpoint and the end of the line.
			double f = i / (double)(positions - 1);
			profiles[i] = model.profileAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1));
		}
	}

	protected double valueAt(int i, int k, int layer)
	{
		if (layer == 2000) return profiles[i][k];
		// Sample 0 has no sample above it, so it reuses the interval from 0 to 1; for example,
		// sampleDepth 2 and dt 1 give 2 / 0.001 = 2000, and a dt that is not positive gives 0.
		int k1 = Math.max(1, k);
		double dt = profiles[i][k1] - profiles[i][k1 - 1];
		return dt > 0.0 ? sampleDepth / (dt / 1000.0) : 0.0;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			// Only the first profile is checked for null.
			if (context.pass != 0 || profiles == null || profiles[0] == null) return;
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int i = 0; i < positions; i++)
			{
				for (int k = 0; k < profiles[i].length; k++)
				{
					min = Math.min(min, valueAt(i, k, layer));
					max = Math.max(max, valueAt(i, k, layer));
				}
			}
			// The floor avoids dividing by zero; when all values are equal, every cell gets hue
			// 0.66.
			double range = Math.max(1.0e-20, max - min);
			double step = length / (positions - 1);
			Graphics2D g = context.graphics;
			for (int i = 0; i < positions; i++)
			{
				// Each cell spans half a step on either side of i * step, so neighbouring cells
				// meet and the end cells reach half a step past 0 and past length.
				int px0 = context.display.toPixelX((i - 0.5) * step);
				int px1 = context.display.toPixelX((i + 0.5) * step);
				for (int k = 0; k < profiles[i].length; k++)
				{
					// The minimum value maps to hue 0.66 and the maximum to hue 0, so a value
					// halfway between them gets 0.33.
					float hue = (float)(0.66 * (1.0 - (valueAt(i, k, layer) - min) / range));
					g.setColor(Color.getHSBColor(hue, 0.8F, 1.0F));
					int py0 = context.display.toPixelY((k - 0.5) * sampleDepth);
					int py1 = context.display.toPixelY((k + 0.5) * sampleDepth);
					// Math.min and Math.abs keep the rectangle valid when an axis is inverted, and
					// the +1 closes gaps left by pixel rounding.
					g.fillRect(Math.min(px0, px1), Math.min(py0, py1), Math.abs(px1 - px0) + 1, Math.abs(py1 - py0) + 1);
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
		if (profiles == null || profiles[0] == null) return;
		xRange.expandRange(0.0);
		xRange.expandRange(length);
		yRange.expandRange(0.0);
		// The depth extent comes from the sample count of the first profile only.
		yRange.expandRange((profiles[0].length - 1) * sampleDepth);
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

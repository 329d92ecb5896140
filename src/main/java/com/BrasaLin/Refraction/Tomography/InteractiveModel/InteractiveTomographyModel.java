package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A first-arrival line picked on a gather: its points (offset m, time ms) and, once built, the straight
 * segments between them as refractors (each segment's velocity is its slope, its intercept time the time at zero
 * offset). Drawn as offset by time, the times reduced by offset / moveoutVelocity when moveoutEnabled.
 */
public class InteractiveTomographyModel implements Paintable
{
	public Color color = Color.blue;
	public boolean enabled = true;
	public boolean moveoutEnabled = false;
	public double moveoutVelocity = 3000;
	public ArrayList<double[]> points = new ArrayList<double[]>();
	public double[] velocities = new double[0];
	public double[] intercepts = new double[0];
	public float[] traceOffsets = new float[0];
	public float[] traceTimes = new float[0];
	public int selected = -1;

	public void addPoint(double offset, double time)
	{
		points.add(new double[] { offset, time });
	}

	public void clear()
	{
		points.clear();
		velocities = new double[0];
		intercepts = new double[0];
		traceOffsets = new float[0];
		traceTimes = new float[0];
		selected = -1;
	}

	public void clearSelection()
	{
		selected = -1;
	}

	public boolean isVisible()
	{
		return enabled && points.size() > 1;
	}

	/** Sorts the points by offset and takes each segment between them as a refractor. */
	public void build()
	{
		points.sort((a, b) -> Double.compare(a[0], b[0]));
		int n = Math.max(0, points.size() - 1);
		velocities = new double[n];
		intercepts = new double[n];
		for (int i = 0; i < n; i++)
		{
			double[] a = points.get(i), b = points.get(i + 1);
			double slope = (b[1] - a[1]) / (b[0] - a[0]);
			velocities[i] = (slope > 0) ? 1000.0 / slope : Double.POSITIVE_INFINITY;
			intercepts[i] = a[1] - slope * a[0];
		}
	}

	/** The model time (ms) at an offset: along the segment over it, the end segments carried on. */
	public double timeAt(double offset)
	{
		if (points.size() < 2)
			return Double.NaN;
		int i = 0;
		while (i < points.size() - 2 && offset > points.get(i + 1)[0])
			i++;
		double[] a = points.get(i), b = points.get(i + 1);
		return a[1] + (offset - a[0]) * (b[1] - a[1]) / (b[0] - a[0]);
	}

	/** Samples the model line at 50 offsets over its points, the moveout taken off when enabled. */
	public void computeTraces()
	{
		build();
		if (points.size() < 2)
		{
			traceOffsets = new float[0];
			traceTimes = new float[0];
			return;
		}
		double first = points.get(0)[0], last = points.get(points.size() - 1)[0];
		traceOffsets = new float[50];
		traceTimes = new float[50];
		for (int i = 0; i < 50; i++)
		{
			double offset = first + i * (last - first) / 49;
			traceOffsets[i] = (float) offset;
			traceTimes[i] = (float) (timeAt(offset) - (moveoutEnabled ? 1000.0 * Math.abs(offset) / moveoutVelocity : 0));
		}
	}

	@Override
	public boolean isSelectable(int layer)
	{
		return false;
	}

	@Override
	public int getLayerOrder(int layer)
	{
		return layer;
	}

	@Override
	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 1 || !isVisible())
				return;
			Display d = context.display;
			Graphics2D g = context.graphics;
			g.setColor(color);
			for (int i = 1; i < traceOffsets.length; i++)
				g.drawLine(d.toPixelX(traceOffsets[i - 1]), d.toPixelY(traceTimes[i - 1]), d.toPixelX(traceOffsets[i]), d.toPixelY(traceTimes[i]));
			for (int i = 0; i < points.size(); i++)
			{
				double[] p = points.get(i);
				double t = p[1] - (moveoutEnabled ? 1000.0 * Math.abs(p[0]) / moveoutVelocity : 0);
				int size = (i == selected) ? 8 : 5;
				g.fillRect(d.toPixelX(p[0]) - size / 2, d.toPixelY(t) - size / 2, size, size);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		for (int i = 0; i < traceOffsets.length; i++)
		{
			xRange.expandRange(traceOffsets[i]);
			yRange.expandRange(traceTimes[i]);
		}
	}

	@Override
	public void onRangeChanged(Range_Double range, int layer)
	{
	}

	@Override
	public void onUpdated(PaintContext context)
	{
	}

	/** Clears the selection and, corrected, samples the line again with the moveout as now set. */
	public void setCorrected(boolean corrected)
	{
		clearSelection();
		if (corrected)
			computeTraces();
	}
}

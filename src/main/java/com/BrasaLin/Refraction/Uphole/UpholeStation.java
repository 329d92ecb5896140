package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * One uphole survey: its position, the value of the refraction model there, the measured vertical
 * times (ms) at depths (m) and, once computed, the times sampled at regular depths. Painted as a
 * profile: layer 1000 the time against depth, other layers the interval velocity against depth.
 */
public class UpholeStation implements Paintable
{
	public String name = "";
	public double x;
	public double y;
	public double value;
	public ArrayList<Double> depths = new ArrayList<Double>();
	public ArrayList<Double> times = new ArrayList<Double>();
	public double[] sampledTimes;
	public double sampleDepth = 1.0;

	/** the vertical time at the depth: linear between the measurements, the last velocity below them. */
	public double timeAt(double depth)
	{
		int count = depths.size();
		if (count == 0) return 0.0;
		double d0 = 0.0;
		double t0 = 0.0;
		for (int i = 0; i < count; i++)
		{
			double d1 = depths.get(i);
			double t1 = times.get(i);
			if (depth <= d1 || i == count - 1)
			{
				if (d1 <= d0) return t1;
				return t0 + (depth - d0) * (t1 - t0) / (d1 - d0);
			}
			d0 = d1;
			t0 = t1;
		}
		return t0;
	}

	/** samples the times every depth / (samples - 1) from the surface down to the depth. */
	public void sample(int samples, double depth)
	{
		sampledTimes = new double[samples];
		sampleDepth = depth / Math.max(1, samples - 1);
		for (int i = 0; i < samples; i++) sampledTimes[i] = timeAt(i * sampleDepth);
	}

	/** the interval velocity (m/s) between sample i - 1 and i. */
	public double velocityAt(int i)
	{
		if (sampledTimes == null || i < 1 || i >= sampledTimes.length) return 0.0;
		double dt = sampledTimes[i] - sampledTimes[i - 1];
		return dt > 0.0 ? sampleDepth / (dt / 1000.0) : 0.0;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 0 || sampledTimes == null) return;
			Graphics2D g = context.graphics;
			g.setColor(Color.red);
			int lastX = 0;
			int lastY = 0;
			for (int i = 0; i < sampledTimes.length; i++)
			{
				double v = layer == 1000 ? sampledTimes[i] : velocityAt(Math.max(1, i));
				int px = context.display.toPixelX(v);
				int py = context.display.toPixelY(i * sampleDepth);
				if (i > 0) g.drawLine(lastX, lastY, px, py);
				lastX = px;
				lastY = py;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		if (sampledTimes == null) return;
		for (int i = 0; i < sampledTimes.length; i++)
		{
			xRange.expandRange(layer == 1000 ? sampledTimes[i] : velocityAt(Math.max(1, i)));
			yRange.expandRange(i * sampleDepth);
		}
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

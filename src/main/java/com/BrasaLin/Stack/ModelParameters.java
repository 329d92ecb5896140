package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Velocity model for stacking: control points (x, y) each with a velocity at time zero and a
 * velocity gradient with time; values between the points are weighted by inverse squared distance.
 * Drawn on a map as its points (the selected one in red) and the gather location.
 */
public class ModelParameters implements Paintable
{
	public static class ModelPoint
	{
		public double x, y;
		public double velocity;
		public double gradient;
		// where the point was last drawn
		public int pixelX, pixelY;
	}

	public static class GatherLocation
	{
		public double worldX, worldY;
		public int pixelX, pixelY;
	}

	public ArrayList<ModelPoint> points = new ArrayList<ModelPoint>();
	public GatherLocation gather;
	public int selectedPoint = -1;
	public String fileName;

	protected float firstTime = 0.0F;
	protected float sampleInterval = 4.0F;
	protected int sampleCount = 0;

	public int getPointCount()
	{
		return points.size();
	}

	public void addPoint(double x, double y, double velocity, double gradient)
	{
		ModelPoint point = new ModelPoint();
		point.x = x;
		point.y = y;
		point.velocity = velocity;
		point.gradient = gradient;
		points.add(point);
	}

	public void setSampling(float start, float interval, int count)
	{
		firstTime = start;
		sampleInterval = interval;
		sampleCount = count;
	}

	// velocity at (x, y) and time (ms)
	public double getValue(double x, double y, double time)
	{
		double weightSum = 0.0, valueSum = 0.0;
		for (ModelPoint point : points)
		{
			double value = point.velocity + point.gradient * time;
			double d2 = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
			if (d2 < 1e-12) return value;
			weightSum += 1.0 / d2;
			valueSum += value / d2;
		}
		return weightSum > 0.0 ? valueSum / weightSum : 0.0;
	}

	// velocities at (x, y) at the times of the sampling
	public float[] sample(double x, double y)
	{
		float[] values = new float[sampleCount];
		try
		{
			for (int i = 0; i < sampleCount; i++)
				values[i] = (float) getValue(x, y, firstTime + i * sampleInterval);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return values;
	}

	public float[] modelTrace(double x, double y)
	{
		return sample(x, y);
	}

	// selects the point drawn nearest to the pixel (x, y); true when the selection changed
	public boolean selectNearestPoint(int x, int y)
	{
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < points.size(); i++)
		{
			ModelPoint point = points.get(i);
			double d2 = (point.pixelX - x) * (point.pixelX - x) + (point.pixelY - y) * (point.pixelY - y);
			if (d2 < bestDistance)
			{
				bestDistance = d2;
				best = i;
			}
		}
		boolean changed = best != selectedPoint;
		selectedPoint = best;
		return changed;
	}

	// moves the gather location (and the selected point) to the world location
	public void setLocation(double x, double y)
	{
		if (gather == null) gather = new GatherLocation();
		gather.worldX = x;
		gather.worldY = y;
		if (selectedPoint >= 0 && selectedPoint < points.size())
		{
			points.get(selectedPoint).x = x;
			points.get(selectedPoint).y = y;
		}
	}

	public void setGatherLocation(int pixelX, int pixelY)
	{
		if (gather == null) gather = new GatherLocation();
		gather.pixelX = pixelX;
		gather.pixelY = pixelY;
	}

	// reads the points of a text file, one point a line: x y velocity [gradient]
	public void setFileName(String name)
	{
		try
		{
			fileName = name;
			points.clear();
			BufferedReader reader = new BufferedReader(new FileReader(name));
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length < 3) continue;
				try
				{
					addPoint(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
						parts.length > 3 ? Double.parseDouble(parts[3]) : 0.0);
				}
				catch (NumberFormatException e) {}
			}
			reader.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void save(String name)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(name));
			for (ModelPoint point : points)
				writer.write(point.x + " " + point.y + " " + point.velocity + " " + point.gradient + "\n");
			writer.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean isSelectable(int layer) { return false; }

	@Override
	public int getLayerOrder(int layer) { return 0; }

	@Override
	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			Display display = context.display;
			for (int i = 0; i < points.size(); i++)
			{
				ModelPoint point = points.get(i);
				point.pixelX = display.toPixelX(point.x);
				point.pixelY = display.toPixelY(point.y);
				context.graphics.setColor(i == selectedPoint ? Color.RED : Color.BLUE);
				context.graphics.fillRect(point.pixelX - 4, point.pixelY - 4, 9, 9);
			}
			if (gather == null) return;
			int x = display.toPixelX(gather.worldX), y = display.toPixelY(gather.worldY);
			context.graphics.setColor(Color.BLACK);
			context.graphics.drawLine(x - 8, y, x + 8, y);
			context.graphics.drawLine(x, y - 8, x, y + 8);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		for (ModelPoint point : points)
		{
			xRange.expandRange(point.x);
			yRange.expandRange(point.y);
		}
	}

	@Override
	public void onRangeChanged(Range_Double range, int layer) { }

	@Override
	public void onUpdated(PaintContext context) { }
}

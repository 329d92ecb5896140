package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * The refraction model of the refraction panels: the refractor velocity and, at points of the survey, the
 * intercept time of the refracted arrival. The time at a place is the intercept time of the points within
 * thickness of it, averaged, plus the time to travel the offset at the refractor velocity.
 */
public class RefractionModel
{
	public double thickness = 40.0;
	public double refractorVelocity = 2000.0;

	protected static class ModelPoint
	{
		public double x;
		public double y;
		public float time;
		public boolean selected = true;
	}

	protected ArrayList<ModelPoint> points = new ArrayList<ModelPoint>();

	/**
	 * Reads the points of the model from a text file, one point a line: x, y and intercept time (ms).
	 */
	public void loadTimeFile(String fileName)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			this.points.clear();
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.trim().split("[\\s,;]+");
				if (fields.length < 3)
					continue;
				ModelPoint point = new ModelPoint();
				point.x = Double.parseDouble(fields[0]);
				point.y = Double.parseDouble(fields[1]);
				point.time = Float.parseFloat(fields[2]);
				this.points.add(point);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The time (ms) of the refracted arrival at the offset for a midpoint at x, y; only the selected points count when asked.
	 */
	public float getTime(double x, double y, float offset, boolean selectedOnly)
	{
		double sum = 0.0;
		int count = 0;
		ModelPoint nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (ModelPoint point : this.points)
		{
			if (selectedOnly && !point.selected)
				continue;
			double distance = Math.hypot(point.x - x, point.y - y);
			if (distance <= this.thickness)
			{
				sum += point.time;
				count++;
			}
			if (distance < nearestDistance)
			{
				nearestDistance = distance;
				nearest = point;
			}
		}
		double intercept = (count > 0) ? sum / count : (nearest == null) ? 0.0 : nearest.time;
		return (float) (intercept + 1000.0 * Math.abs(offset) / this.refractorVelocity);
	}
}

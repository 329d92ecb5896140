/*
 * Collects (inline, crossline, x, y) points, orders them and tracks their inline and crossline
 * ranges. It reads and writes the points as tab-separated text, one point a line. Points added
 * with addPoint stay unordered and the range fields stale until finish runs; load calls finish
 * itself.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

// Point geometry of a post-stack data set: (inline, crossline) to (x, y), kept in a text file
public class GeometryStore
{
	public static class Point
	{
		public int inline;
		public int crossline;
		public double x;
		public double y;

		public Point(int inline, int crossline, double x, double y)
		{
			this.inline = inline;
			this.crossline = crossline;
			this.x = x;
			this.y = y;
		}
	}

	protected ArrayList<Point> points = new ArrayList<Point>();
	protected int minInline, maxInline, minCrossline, maxCrossline;

	public void initialize(long capacity)
	{
		// Existing points are discarded. The capacity is clamped, so 3000000000 becomes
		// 2147483647; a negative capacity makes the ArrayList constructor throw.
		this.points = new ArrayList<Point>((int) Math.min(capacity, Integer.MAX_VALUE));
	}

	public void addPoint(int inline, int crossline, double x, double y)
	{
		this.points.add(new Point(inline, crossline, x, y));
	}

	// Orders the points by inline then crossline and finds the ranges
	public void finish()
	{
		// Sorted by inline, then crossline: (3,7), (1,9), (3,2) become (1,9), (3,2), (3,7), giving
		// inlines 1 to 3 and crosslines 2 to 9.
		this.points.sort((a, b) -> a.inline != b.inline ? Integer.compare(a.inline, b.inline) : Integer.compare(a.crossline, b.crossline));
		// With no points the minimums stay at Integer.MAX_VALUE and the maximums at
		// Integer.MIN_VALUE.
		this.minInline = this.minCrossline = Integer.MAX_VALUE;
		this.maxInline = this.maxCrossline = Integer.MIN_VALUE;
		for (Point p : this.points)
		{
			this.minInline = Math.min(this.minInline, p.inline);
			this.maxInline = Math.max(this.maxInline, p.inline);
			this.minCrossline = Math.min(this.minCrossline, p.crossline);
			this.maxCrossline = Math.max(this.maxCrossline, p.crossline);
		}
	}

	public ArrayList<Point> getPoints()
	{
		return this.points;
	}

	public void save(String path)
	{
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			for (Point p : this.points)
				writer.write(p.inline + "\t" + p.crossline + "\t" + p.x + "\t" + p.y + "\n");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void load(String path)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			// Reached only once the file is open, so a file that cannot be opened leaves the
			// current points in place.
			this.points = new ArrayList<Point>();
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.trim().split("\t");
				// Lines with fewer than four fields are skipped and any fields past the fourth are
				// ignored. A line with an unparsable number is reported and skipped, and reading
				// goes on.
				if (fields.length < 4)
					continue;
				try
				{
					addPoint(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Double.parseDouble(fields[2]), Double.parseDouble(fields[3]));
				}
				catch (NumberFormatException e)
				{
					ExceptionMonitor.add(e);
				}
			}
			finish();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

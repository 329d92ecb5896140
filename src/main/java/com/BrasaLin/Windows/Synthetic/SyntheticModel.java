package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.Random;

/**
 * Synthetic refraction model: a grid of speeds (x along the line, z downwards) made of a first
 * layer whose speed grows with depth, a second layer of varying thickness and a half-space below,
 * with speeds set in polygon regions; forward modelling gives first-arrival times along the surface.
 */
public class SyntheticModel implements Paintable
{
	public int columnCount = 400;
	public int rowCount = 100;
	public double cellSize = 100.0;
	// speeds of the cells, [column][row]
	public double[][] speed;
	// depth of the base of the first and second layers at each column
	public double[] firstBase;
	public double[] secondBase;
	public double thirdLayerSpeed = 8000.0;

	public SyntheticModel()
	{
		resize(columnCount, rowCount, cellSize);
	}

	public void resize(int columns, int rows, double size)
	{
		columnCount = columns;
		rowCount = rows;
		cellSize = size;
		speed = new double[columns][rows];
		firstBase = new double[columns];
		secondBase = new double[columns];
		for (double[] column : speed) Arrays.fill(column, thirdLayerSpeed);
	}

	protected double depth(int row) { return (row + 0.5) * cellSize; }

	protected double x(int column) { return (column + 0.5) * cellSize; }

	// first layer from the surface to the thickness, speed growing by variation over the layer, at most maxSpeed
	public void applyFirstLayer(double thickness, double surfaceSpeed, double variation, double maxSpeed)
	{
		for (int c = 0; c < columnCount; c++)
		{
			firstBase[c] = thickness;
			secondBase[c] = Math.max(secondBase[c], thickness);
			for (int r = 0; r < rowCount && depth(r) < thickness; r++)
				speed[c][r] = Math.min(maxSpeed, surfaceSpeed + variation * depth(r) / thickness);
		}
	}

	// second layer under the first: thickness until x = maxX, thickness2 from x = maxX2, linear between
	public void applySecondLayer(double thickness, double maxX, double thickness2, double maxX2, double layerSpeed)
	{
		for (int c = 0; c < columnCount; c++)
		{
			double fraction = Math.max(0.0, Math.min(1.0, (x(c) - maxX) / Math.max(1e-9, maxX2 - maxX)));
			secondBase[c] = firstBase[c] + thickness + fraction * (thickness2 - thickness);
			for (int r = 0; r < rowCount; r++)
				if (depth(r) >= firstBase[c] && depth(r) < secondBase[c]) speed[c][r] = layerSpeed;
		}
	}

	public void setThirdLayerSpeed(double value)
	{
		thirdLayerSpeed = value;
		for (int c = 0; c < columnCount; c++)
			for (int r = 0; r < rowCount; r++)
				if (depth(r) >= secondBase[c]) speed[c][r] = value;
	}

	public void applySpeedToRegion(PolygonPaintable region, double value)
	{
		for (int c = 0; c < columnCount; c++)
			for (int r = 0; r < rowCount; r++)
				if (region.contains(x(c), depth(r))) speed[c][r] = value;
	}

	// sets the speed of the refractor (below the second layer) inside the region
	public void editSpeedInRegion(PolygonPaintable region, double value)
	{
		for (int c = 0; c < columnCount; c++)
			for (int r = 0; r < rowCount; r++)
				if (depth(r) >= secondBase[c] && region.contains(x(c), depth(r))) speed[c][r] = value;
	}

	// first-arrival times (s) from a surface source at the column to every cell, by shortest paths
	public double[][] travelTimes(int sourceColumn)
	{
		double[][] time = new double[columnCount][rowCount];
		for (double[] column : time) Arrays.fill(column, Double.MAX_VALUE);
		int[][] steps = { {1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1},{2,1},{2,-1},{-2,1},{-2,-1},{1,2},{1,-2},{-1,2},{-1,-2} };
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((a, b) -> Double.compare(a[0], b[0]));
		time[sourceColumn][0] = 0.0;
		queue.add(new double[] { 0.0, sourceColumn, 0 });
		while (!queue.isEmpty())
		{
			double[] node = queue.poll();
			int c = (int) node[1], r = (int) node[2];
			if (node[0] > time[c][r]) continue;
			for (int[] step : steps)
			{
				int c2 = c + step[0], r2 = r + step[1];
				if (c2 < 0 || r2 < 0 || c2 >= columnCount || r2 >= rowCount) continue;
				double length = cellSize * Math.sqrt(step[0] * step[0] + step[1] * step[1]);
				double slowness = 0.5 * (1.0 / speed[c][r] + 1.0 / speed[c2][r2]);
				double t = node[0] + length * slowness;
				if (t < time[c2][r2])
				{
					time[c2][r2] = t;
					queue.add(new double[] { t, c2, r2 });
				}
			}
		}
		return time;
	}

	// writes "shot x, receiver x, time (s)" for shots every shotSpacing, receivers every receiverSpacing
	// within spreadLength of the shot, with gaussian noise of sigma (s)
	public void runForwardModel(String fileName, double spreadLength, double sigma, double receiverSpacing, double shotSpacing, int seed)
	{
		try
		{
			Random random = new Random(seed);
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
			double width = columnCount * cellSize;
			for (double shotX = 0.5 * cellSize; shotX < width; shotX += shotSpacing)
			{
				double[][] time = travelTimes((int) (shotX / cellSize));
				for (double receiverX = Math.max(0.5 * cellSize, shotX - spreadLength); receiverX <= Math.min(width - 0.5 * cellSize, shotX + spreadLength); receiverX += receiverSpacing)
				{
					double t = surfaceTime(time, receiverX) + sigma * random.nextGaussian();
					writer.write(shotX + " " + receiverX + " " + t + "\n");
				}
			}
			writer.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// time at a surface position, interpolated between cell centres
	public double surfaceTime(double[][] time, double x)
	{
		double position = Math.max(0.0, Math.min(columnCount - 1.0, x / cellSize - 0.5));
		int c = (int) Math.min(columnCount - 2, Math.floor(position));
		double fraction = position - c;
		return time[c][0] * (1.0 - fraction) + time[c + 1][0] * fraction;
	}

	public void save(String fileName)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(columnCount + " " + rowCount + " " + cellSize + " " + thirdLayerSpeed + "\n");
			for (int c = 0; c < columnCount; c++)
			{
				StringBuilder line = new StringBuilder(firstBase[c] + " " + secondBase[c]);
				for (int r = 0; r < rowCount; r++) line.append(' ').append(speed[c][r]);
				writer.write(line.append('\n').toString());
			}
			writer.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void load(String fileName)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String[] header = reader.readLine().trim().split("\\s+");
			thirdLayerSpeed = Double.parseDouble(header[3]);
			resize(Integer.parseInt(header[0]), Integer.parseInt(header[1]), Double.parseDouble(header[2]));
			for (int c = 0; c < columnCount; c++)
			{
				String[] values = reader.readLine().trim().split("\\s+");
				firstBase[c] = Double.parseDouble(values[0]);
				secondBase[c] = Double.parseDouble(values[1]);
				for (int r = 0; r < rowCount; r++) speed[c][r] = Double.parseDouble(values[r + 2]);
			}
			reader.close();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public boolean isSelectable(int layer) { return false; }

	@Override
	public int getLayerOrder(int layer) { return 0; }

	// cells coloured from blue (slowest) to red (fastest)
	@Override
	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double[] column : speed)
				for (double value : column)
				{
					min = Math.min(min, value);
					max = Math.max(max, value);
				}
			Display display = context.display;
			for (int c = 0; c < columnCount; c++)
				for (int r = 0; r < rowCount; r++)
				{
					float fraction = max > min ? (float) ((speed[c][r] - min) / (max - min)) : 0.0F;
					context.graphics.setColor(Color.getHSBColor(0.66F * (1.0F - fraction), 1.0F, 1.0F));
					int x0 = display.toPixelX(c * cellSize), x1 = display.toPixelX((c + 1) * cellSize);
					int y0 = display.toPixelY(r * cellSize), y1 = display.toPixelY((r + 1) * cellSize);
					context.graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
				}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		xRange.expandRange(0.0);
		xRange.expandRange(columnCount * cellSize);
		yRange.expandRange(0.0);
		yRange.expandRange(rowCount * cellSize);
	}

	@Override
	public void onRangeChanged(Range_Double range, int layer) { }

	@Override
	public void onUpdated(PaintContext context) { }
}

package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * The refraction model of the refraction panels: the refractor velocity and, at points of the survey, the
 * intercept time of the refracted arrival. The time at a place is the intercept time of the points within
 * thickness of it, averaged, plus the time to travel the offset at the refractor velocity.
 * Under the stations lie flat layers (velocity and thickness of each); at the current place their first arrivals
 * make the branch, a broken line of offset and time, that the refraction panels show and edit.
 */
public class RefractionModel implements Paintable
{
	public static final String TIME_FILE = "model_times.txt";
	public static final String VELOCITY_FILE = "model_velocities.txt";

	/** the layers the model paints on a canvas: the stations on the map, the branch on an offset-time plot. */
	public enum ModelLayer
	{
		Map, Branch
	}

	/** a place where the model is looked at, with the stations within thickness of it (null when there are none). */
	public static class ModelPosition
	{
		public double x;
		public double y;
		public ArrayList<ModelPoint> stations;
	}

	public boolean filterEnabled = false;
	public boolean velocityMode = false;
	public boolean rayTracingMode = false;
	public boolean needsUpdate = false;
	public boolean active = false;
	public ModelPosition currentPoint = null;
	/** the branch at the current place: offset (m) and time (ms) of its nodes, the first at zero offset. */
	public double[] pointOffsets = new double[0];
	public double[] pointTimes = new double[0];
	/** the layers from the top: velocity (m/s) of each and thickness (m) of each but the last, the refractor. */
	public double[] velocities = new double[0];
	public double[] thicknesses = new double[0];

	protected Display mapDisplay;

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

	/**
	 * Reads the model of the project folder: its stations (time file) and its layers (velocity file).
	 */
	public void loadModel(String folder)
	{
		try
		{
			this.points.clear();
			this.velocities = new double[0];
			this.thicknesses = new double[0];
			if (folder != null && new File(folder, TIME_FILE).exists())
				loadTimeFile(new File(folder, TIME_FILE).getPath());
			if (folder != null && new File(folder, VELOCITY_FILE).exists())
				loadVelocityFile(new File(folder, VELOCITY_FILE).getPath());
			reset();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the layers from a text file, one layer a line from the top: velocity (m/s) and thickness (m); the last
	 * line, the refractor, needs no thickness.
	 */
	public void loadVelocityFile(String fileName)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			ArrayList<double[]> layers = new ArrayList<double[]>();
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.trim().split("[\\s,;]+");
				if (fields[0].isEmpty())
					continue;
				layers.add(new double[] { Double.parseDouble(fields[0]), (fields.length > 1) ? Double.parseDouble(fields[1]) : 0.0 });
			}
			this.velocities = new double[layers.size()];
			this.thicknesses = new double[Math.max(0, layers.size() - 1)];
			for (int i = 0; i < layers.size(); i++)
			{
				this.velocities[i] = layers.get(i)[0];
				if (i < this.thicknesses.length)
					this.thicknesses[i] = layers.get(i)[1];
			}
			if (this.velocities.length > 0)
				this.refractorVelocity = this.velocities[this.velocities.length - 1];
			buildBranch();
			this.needsUpdate = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the layers to a text file in the form that loadVelocityFile reads.
	 */
	public void removeLayer(String fileName)
	{
		try (PrintWriter writer = new PrintWriter(fileName))
		{
			for (int i = 0; i < this.velocities.length; i++)
			{
				if (i < this.thicknesses.length)
					writer.println(this.velocities[i] + " " + this.thicknesses[i]);
				else
					writer.println(this.velocities[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes a picture (PNG) of the model's map: the stations, the current place and its reach.
	 */
	public void addLayer(String fileName)
	{
		try
		{
			MapCanvas canvas = new MapCanvas();
			canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
			canvas.addLayer(this, ModelLayer.Map.ordinal());
			BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			canvas.paintLayers(g, image.getWidth(), image.getHeight());
			g.dispose();
			ImageIO.write(image, "png", new File(fileName));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The number of stations that are (or are not) selected.
	 */
	public int countSelected(boolean selected)
	{
		int count = 0;
		for (ModelPoint point : this.points)
			if (point.selected == selected)
				count++;
		return count;
	}

	/**
	 * Forgets the current place and selects every station; the branch is that of the layers.
	 */
	public void reset()
	{
		try
		{
			this.currentPoint = null;
			this.active = false;
			for (ModelPoint point : this.points)
				point.selected = true;
			buildBranch();
			this.needsUpdate = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes the clicked place the current one, on the nearest station when that is within 10 pixels on the map.
	 */
	public void setPosition(int screenX, int screenY, double x, double y)
	{
		try
		{
			ModelPoint nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			for (ModelPoint point : this.points)
			{
				double distance = (this.mapDisplay == null) ? Math.hypot(point.x - x, point.y - y) : Math.hypot(this.mapDisplay.toPixelX(point.x) - screenX, this.mapDisplay.toPixelY(point.y) - screenY);
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearest = point;
				}
			}
			if (nearest != null && this.mapDisplay != null && nearestDistance <= 10)
				setCmpPosition(nearest.x, nearest.y, this.thickness);
			else
				setCmpPosition(x, y, this.thickness);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes x, y the current place with the stations within the radius of it.
	 */
	public void setCmpPosition(double x, double y, double radius)
	{
		ModelPosition position = new ModelPosition();
		position.x = x;
		position.y = y;
		for (ModelPoint point : this.points)
		{
			if (Math.hypot(point.x - x, point.y - y) > radius)
				continue;
			if (position.stations == null)
				position.stations = new ArrayList<ModelPoint>();
			position.stations.add(point);
		}
		this.currentPoint = position;
		this.active = true;
		this.needsUpdate = true;
	}

	/**
	 * Drops the current place when x, y is within thickness of it, else makes x, y the current place.
	 */
	public void addRay(double x, double y)
	{
		if (this.currentPoint != null && Math.hypot(this.currentPoint.x - x, this.currentPoint.y - y) <= this.thickness)
		{
			this.currentPoint = null;
			this.active = false;
			this.needsUpdate = true;
		}
		else
		{
			setCmpPosition(x, y, this.thickness);
		}
	}

	/**
	 * Takes the first count nodes (offset m, time ms) as the branch and the layers from its segments: each
	 * segment's slope gives the velocity of a layer, the intercept times the thicknesses above.
	 */
	public void setPoints(int count, double[] offsets, double[] times)
	{
		try
		{
			double[][] nodes = new double[count][];
			for (int i = 0; i < count; i++)
				nodes[i] = new double[] { offsets[i], times[i] };
			java.util.Arrays.sort(nodes, (a, b) -> Double.compare(a[0], b[0]));
			this.pointOffsets = new double[count];
			this.pointTimes = new double[count];
			for (int i = 0; i < count; i++)
			{
				this.pointOffsets[i] = nodes[i][0];
				this.pointTimes[i] = nodes[i][1];
			}
			int layers = Math.max(0, count - 1);
			double[] intercepts = new double[layers];
			this.velocities = new double[layers];
			this.thicknesses = new double[Math.max(0, layers - 1)];
			for (int i = 0; i < layers; i++)
			{
				double slope = (this.pointTimes[i + 1] - this.pointTimes[i]) / (this.pointOffsets[i + 1] - this.pointOffsets[i]);
				this.velocities[i] = 1000.0 / slope;
				intercepts[i] = (this.pointTimes[i] - slope * this.pointOffsets[i]) / 1000.0;
			}
			for (int k = 0; k < this.thicknesses.length; k++)
			{
				double above = 0.0;
				for (int i = 0; i < k; i++)
					above += 2.0 * this.thicknesses[i] * slowness(i, k + 1);
				this.thicknesses[k] = Math.max(0.0, (intercepts[k + 1] - above) / (2.0 * slowness(k, k + 1)));
			}
			if (layers > 0)
				this.refractorVelocity = this.velocities[layers - 1];
			this.needsUpdate = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Moves the branch node of that index (a new node when the index is not one) to offset, time.
	 */
	public void applyEdit(double offset, double time, int index)
	{
		int count = this.pointOffsets.length;
		boolean added = index < 0 || index >= count;
		double[] offsets = java.util.Arrays.copyOf(this.pointOffsets, added ? count + 1 : count);
		double[] times = java.util.Arrays.copyOf(this.pointTimes, offsets.length);
		int i = added ? count : index;
		offsets[i] = offset;
		times[i] = time;
		setPoints(offsets.length, offsets, times);
	}

	/**
	 * Brings the model to the current place: with the filter on only the stations within thickness of it stay
	 * selected; where it has stations, the top layer takes the thickness that gives their intercept time; the
	 * branch follows from the layers.
	 */
	public void rebuild()
	{
		try
		{
			for (ModelPoint point : this.points)
				point.selected = !this.filterEnabled || (this.currentPoint != null && Math.hypot(point.x - this.currentPoint.x, point.y - this.currentPoint.y) <= this.thickness);
			if (this.currentPoint != null && this.currentPoint.stations != null && this.thicknesses.length > 0)
			{
				double sum = 0.0;
				for (ModelPoint point : this.currentPoint.stations)
					sum += point.time;
				this.thicknesses[0] = topThickness(sum / this.currentPoint.stations.size());
			}
			buildBranch();
			this.needsUpdate = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Along the stations in their order: the distance (m) from the first and the intercept time (ms), or the depth
	 * (m) of the refractor that the layers give for that intercept time.
	 */
	public double[][] getProfile(boolean depths)
	{
		double[][] profile = new double[this.points.size()][];
		double distance = 0.0;
		for (int i = 0; i < profile.length; i++)
		{
			ModelPoint point = this.points.get(i);
			if (i > 0)
				distance += Math.hypot(point.x - this.points.get(i - 1).x, point.y - this.points.get(i - 1).y);
			double value = point.time;
			if (depths)
			{
				value = topThickness(point.time);
				for (int k = 1; k < this.thicknesses.length; k++)
					value += this.thicknesses[k];
			}
			profile[i] = new double[] { distance, value };
		}
		return profile;
	}

	/** sqrt(1/v(i)^2 - 1/v(k)^2): the vertical slowness in layer i of the ray refracted along layer k. */
	protected double slowness(int i, int k)
	{
		return Math.sqrt(Math.max(0.0, 1.0 / (this.velocities[i] * this.velocities[i]) - 1.0 / (this.velocities[k] * this.velocities[k])));
	}

	/** the thickness of the top layer that gives the refractor the intercept time (ms), the layers below as they are. */
	protected double topThickness(double intercept)
	{
		int n = this.velocities.length - 1;
		if (n < 1)
			return 0.0;
		double below = 0.0;
		for (int i = 1; i < n; i++)
			below += 2.0 * this.thicknesses[i] * slowness(i, n);
		return Math.max(0.0, (intercept / 1000.0 - below) / (2.0 * slowness(0, n)));
	}

	/** the branch of the layers: the direct arrival from zero offset, each refraction from where it comes first. */
	protected void buildBranch()
	{
		int n = this.velocities.length;
		if (n == 0)
		{
			this.pointOffsets = new double[] { 0.0, 1000.0 };
			this.pointTimes = new double[] { 0.0, 1000.0 * 1000.0 / this.refractorVelocity };
			return;
		}
		double[] intercepts = new double[n];
		for (int k = 1; k < n; k++)
			for (int i = 0; i < k; i++)
				intercepts[k] += 2.0 * this.thicknesses[i] * slowness(i, k);
		this.pointOffsets = new double[n + 1];
		this.pointTimes = new double[n + 1];
		for (int k = 1; k < n; k++)
		{
			double offset = (intercepts[k] - intercepts[k - 1]) / (1.0 / this.velocities[k - 1] - 1.0 / this.velocities[k]);
			this.pointOffsets[k] = offset;
			this.pointTimes[k] = 1000.0 * (intercepts[k] + offset / this.velocities[k]);
		}
		this.pointOffsets[n] = Math.max(1000.0, 2.0 * this.pointOffsets[n - 1]);
		this.pointTimes[n] = 1000.0 * (intercepts[n - 1] + this.pointOffsets[n] / this.velocities[n - 1]);
	}

	/** the time (ms) drawn for a branch node: reduced by the refractor velocity, or by the model time of the place. */
	public double reducedTime(double offset, double time)
	{
		if (this.velocityMode)
			return time - 1000.0 * Math.abs(offset) / this.refractorVelocity;
		if (this.rayTracingMode && this.currentPoint != null)
			return time - getTime(this.currentPoint.x, this.currentPoint.y, (float) offset, true);
		return time;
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
			if (context.pass != 1)
				return;
			Display d = context.display;
			Graphics2D g = context.graphics;
			if (layer == ModelLayer.Map.ordinal())
			{
				this.mapDisplay = d;
				for (ModelPoint point : this.points)
				{
					g.setColor(point.selected ? Color.blue : Color.gray);
					g.fillOval(d.toPixelX(point.x) - 3, d.toPixelY(point.y) - 3, 6, 6);
				}
				if (this.currentPoint != null)
				{
					int px = d.toPixelX(this.currentPoint.x);
					int py = d.toPixelY(this.currentPoint.y);
					int rx = Math.abs(d.toPixelX(this.currentPoint.x + this.thickness) - px);
					int ry = Math.abs(d.toPixelY(this.currentPoint.y + this.thickness) - py);
					g.setColor(Color.red);
					g.drawLine(px - 6, py, px + 6, py);
					g.drawLine(px, py - 6, px, py + 6);
					g.drawOval(px - rx, py - ry, 2 * rx, 2 * ry);
				}
			}
			else if (layer == ModelLayer.Branch.ordinal())
			{
				g.setColor(Color.red);
				for (int i = 0; i < this.pointOffsets.length; i++)
				{
					int px = d.toPixelX(this.pointOffsets[i]);
					int py = d.toPixelY(reducedTime(this.pointOffsets[i], this.pointTimes[i]));
					g.fillRect(px - 3, py - 3, 6, 6);
					if (i > 0)
						g.drawLine(d.toPixelX(this.pointOffsets[i - 1]), d.toPixelY(reducedTime(this.pointOffsets[i - 1], this.pointTimes[i - 1])), px, py);
				}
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
		if (layer == ModelLayer.Map.ordinal())
		{
			for (ModelPoint point : this.points)
			{
				xRange.expandRange(point.x);
				yRange.expandRange(point.y);
			}
		}
		else if (layer == ModelLayer.Branch.ordinal())
		{
			for (int i = 0; i < this.pointOffsets.length; i++)
			{
				xRange.expandRange(this.pointOffsets[i]);
				yRange.expandRange(reducedTime(this.pointOffsets[i], this.pointTimes[i]));
			}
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
}

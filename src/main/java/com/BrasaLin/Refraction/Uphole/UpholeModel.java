package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The uphole surveys of a project. The model's file holds one measurement a row: station, x, y, depth,
 * time (ms) and the station's value; an imported table holds one station a row. Painted as a map of
 * the stations (layers below 4000) or as the profiles of all stations (4001 time against depth, 4000
 * interval velocity against depth).
 */
public class UpholeModel implements Paintable
{
	public ArrayList<UpholeStation> stations = new ArrayList<UpholeStation>();
	public UpholeStation selection;
	protected int samples = 0;
	protected double depth = 0.0;
	protected Display lastDisplay;

	public void load(String path) throws Exception
	{
		stations.clear();
		importFile(path);
	}

	/** adds the stations of an uphole table (columns station, x, y, depth, time and optionally value). */
	public void importFile(String path) throws Exception
	{
		try
		{
			ConfigData config = new ConfigData();
			config.inputFile = path;
			Table_Abstract table = UpholeTableLoader.loadTable(config);
			UpholeStation station = null;
			for (int row = 0; row < table.row_count(); row++)
			{
				String name = table.getString(row, 0);
				if (station == null || !station.name.equals(name))
				{
					station = new UpholeStation();
					station.name = name;
					station.x = table.getDouble(row, 1);
					station.y = table.getDouble(row, 2);
					if (table.column_count() > 5) station.value = table.getDouble(row, 5);
					stations.add(station);
				}
				station.depths.add(table.getDouble(row, 3));
				station.times.add(table.getDouble(row, 4));
			}
			if (samples > 0) compute(samples, depth);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * adds one station a row of an uphole table; names are the names the import pages gave its columns:
	 * x, y and station, then depth and time of each measurement (a pair whose names are not in the table is skipped).
	 */
	public void importFile(ConfigData config, ArrayList<String> names) throws Exception
	{
		try
		{
			Table_Abstract table = UpholeTableLoader.loadTable(config);
			int[] columns = new int[names.size()];
			for (int i = 0; i < columns.length; i++) columns[i] = config.columnArray.indexOf(names.get(i));
			for (int row = 0; row < table.row_count(); row++)
			{
				UpholeStation station = new UpholeStation();
				station.x = table.getDouble(row, columns[0]);
				station.y = table.getDouble(row, columns[1]);
				station.name = table.getString(row, columns[2]);
				for (int i = 3; i + 1 < columns.length; i += 2)
					if (columns[i] >= 0 && columns[i + 1] >= 0)
					{
						station.depths.add(table.getDouble(row, columns[i]));
						station.times.add(table.getDouble(row, columns[i + 1]));
					}
				stations.add(station);
			}
			if (samples > 0) compute(samples, depth);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void save(String path) throws Exception
	{
		try
		{
			PrintWriter writer = new PrintWriter(path);
			writer.println("station x y depth time value");
			for (UpholeStation station : stations)
				for (int i = 0; i < station.depths.size(); i++)
					writer.println(station.name + " " + station.x + " " + station.y + " " + station.depths.get(i) + " " + station.times.get(i) + " " + station.value);
			writer.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** forgets the computed profiles and the selection. */
	public void clear()
	{
		for (UpholeStation station : stations) station.sampledTimes = null;
		selection = null;
		samples = 0;
	}

	/** samples the time profile of every station at the given number of depths down to the depth. */
	public void compute(int sampleCount, double maxDepth)
	{
		samples = sampleCount;
		depth = maxDepth;
		for (UpholeStation station : stations) station.sample(sampleCount, maxDepth);
	}

	/** the time profile at a position: the station profiles weighted by the inverse squared distance. */
	public double[] profileAt(double px, double py)
	{
		if (samples < 1 || stations.isEmpty()) return null;
		double[] profile = new double[samples];
		double total = 0.0;
		for (UpholeStation station : stations)
		{
			double dx = station.x - px;
			double dy = station.y - py;
			double weight = 1.0 / (1.0e-6 + dx * dx + dy * dy);
			for (int i = 0; i < samples; i++) profile[i] += weight * station.sampledTimes[i];
			total += weight;
		}
		for (int i = 0; i < samples; i++) profile[i] /= total;
		return profile;
	}

	public double getSampleDepth()
	{
		return depth / Math.max(1, samples - 1);
	}

	/** selects the station nearest to the pixel of the map last painted. */
	public void selectPoint(int screenX, int screenY)
	{
		if (lastDisplay == null) return;
		double best = Double.MAX_VALUE;
		for (UpholeStation station : stations)
		{
			double dx = lastDisplay.toPixelX(station.x) - screenX;
			double dy = lastDisplay.toPixelY(station.y) - screenY;
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				selection = station;
			}
		}
	}

	/** selects the mean profile of the stations whose x lies between the two values. */
	public void selectRange(double start, double end)
	{
		UpholeStation mean = new UpholeStation();
		mean.name = "mean";
		mean.sampleDepth = getSampleDepth();
		int count = 0;
		for (UpholeStation station : stations)
		{
			if (station.x < start || station.x > end || station.sampledTimes == null) continue;
			if (mean.sampledTimes == null) mean.sampledTimes = new double[station.sampledTimes.length];
			for (int i = 0; i < mean.sampledTimes.length; i++) mean.sampledTimes[i] += station.sampledTimes[i];
			mean.x += station.x;
			mean.y += station.y;
			mean.value += station.value;
			count++;
		}
		if (count == 0) return;
		for (int i = 0; i < mean.sampledTimes.length; i++) mean.sampledTimes[i] /= count;
		mean.x /= count;
		mean.y /= count;
		mean.value /= count;
		selection = mean;
	}

	public boolean isSelectable(int layer) { return true; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			Graphics2D g = context.graphics;
			if (layer >= 4000)
			{
				g.setColor(Color.lightGray);
				for (UpholeStation station : stations)
				{
					if (station == selection || station.sampledTimes == null) continue;
					int lastX = 0;
					int lastY = 0;
					for (int i = 0; i < station.sampledTimes.length; i++)
					{
						double v = layer == 4001 ? station.sampledTimes[i] : station.velocityAt(Math.max(1, i));
						int px = context.display.toPixelX(v);
						int py = context.display.toPixelY(i * station.sampleDepth);
						if (i > 0) g.drawLine(lastX, lastY, px, py);
						lastX = px;
						lastY = py;
					}
				}
				return;
			}
			lastDisplay = context.display;
			for (UpholeStation station : stations)
			{
				int px = context.display.toPixelX(station.x);
				int py = context.display.toPixelY(station.y);
				g.setColor(station == selection ? Color.red : Color.black);
				g.fillOval(px - 4, py - 4, 8, 8);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		for (UpholeStation station : stations)
		{
			if (layer >= 4000) station.expandRanges(xRange, yRange, layer == 4001 ? 1000 : 2000);
			else
			{
				xRange.expandRange(station.x);
				yRange.expandRange(station.y);
			}
		}
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

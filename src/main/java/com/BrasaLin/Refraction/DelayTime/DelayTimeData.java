package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A delay-time document: one row a station, its number followed by its delay time in each layer,
 * read from and written to a text file with one row a line. A row with fewer layers than the others is not valid.
 */
public class DelayTimeData
{
	public String errorMessage = "";

	protected ArrayList<String> lines = new ArrayList<String>();
	protected ArrayList<double[]> rows = new ArrayList<double[]>();
	protected int layerCount = 0;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public void addListener(GenericObjectListener.Listener listener)
	{
		this.listeners.addListener(listener);
	}

	protected static double[] parse(String line)
	{
		try
		{
			String[] fields = line.trim().split("[\\s,;]+");
			double[] values = new double[fields.length];
			for (int i = 0; i < fields.length; i++)
				values[i] = Double.parseDouble(fields[i]);
			return values;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	protected static ArrayList<String> readLines(String fileName) throws Exception
	{
		ArrayList<String> result = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().length() > 0)
					result.add(line.trim());
			}
		}
		return result;
	}

	protected void setLines(ArrayList<String> newLines)
	{
		this.lines = newLines;
		this.rows.clear();
		this.layerCount = 0;
		for (String line : this.lines)
		{
			double[] row = parse(line);
			this.rows.add(row);
			if (row != null)
				this.layerCount = Math.max(this.layerCount, row.length - 1);
		}
		this.errorMessage = isValid() ? "" : "The delay times have rows that are not numbers or have another number of layers";
		this.listeners.broadcast(this, null);
	}

	public void load(String fileName)
	{
		try
		{
			setLines(readLines(fileName));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
		}
	}

	public void replace(String fileName)
	{
		load(fileName);
	}

	public void insert(String fileName)
	{
		try
		{
			ArrayList<String> newLines = readLines(fileName);
			newLines.addAll(this.lines);
			setLines(newLines);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
		}
	}

	/**
	 * Adds the rows of the file; a row of a station already held replaces it.
	 */
	public void merge(String fileName)
	{
		try
		{
			ArrayList<String> newLines = new ArrayList<String>(this.lines);
			for (String line : readLines(fileName))
			{
				double[] row = parse(line);
				int found = (row == null) ? -1 : indexOf(row[0]);
				if (found >= 0)
					newLines.set(found, line);
				else
					newLines.add(line);
			}
			setLines(newLines);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
		}
	}

	public int indexOf(double station)
	{
		for (int i = 0; i < this.rows.size(); i++)
		{
			double[] row = this.rows.get(i);
			if (row != null && row[0] == station)
				return i;
		}
		return -1;
	}

	protected void write(String fileName, boolean validOnly) throws Exception
	{
		try (PrintWriter writer = new PrintWriter(fileName))
		{
			for (int i = 0; i < this.lines.size(); i++)
			{
				if (!validOnly || isRowValid(i))
					writer.println(this.lines.get(i));
			}
		}
	}

	public void save(String fileName)
	{
		try
		{
			write(fileName, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
		}
	}

	/**
	 * Writes the valid rows only.
	 */
	public void export(String fileName)
	{
		try
		{
			write(fileName, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
		}
	}

	public int size()
	{
		return this.rows.size();
	}

	public int layerCount()
	{
		return this.layerCount;
	}

	public boolean isRowValid(int row)
	{
		double[] values = this.rows.get(row);
		return values != null && values.length == this.layerCount + 1;
	}

	public boolean isValid()
	{
		for (int i = 0; i < this.rows.size(); i++)
		{
			if (!isRowValid(i))
				return false;
		}
		return true;
	}

	/**
	 * The delay time of the station in the layer (1 the first), or NaN when the station has none.
	 */
	public double delayTime(double station, int layer)
	{
		int row = indexOf(station);
		if (row < 0 || !isRowValid(row) || layer < 1 || layer > this.layerCount)
			return Double.NaN;
		return this.rows.get(row)[layer];
	}

	/**
	 * Writes the delay time of each layer of the shot and of the receiver of each trace into its headers.
	 */
	public void update(Ensemble ensemble)
	{
		try
		{
			updateStations(ensemble, Tools_Ensemble.SHOT);
			updateStations(ensemble, Tools_Ensemble.RECEIVER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// writes the delay time of each layer of the station of the group of each trace into its headers
	protected void updateStations(Ensemble ensemble, String group) throws Exception
	{
		for (int layer = 1; layer <= this.layerCount; layer++)
			applyLayer(ensemble, group, layer);
	}

	/**
	 * The layer (1 the first) whose refracted arrival comes first at the offset, at the receiver station nearest
	 * to x, y: the least time of travelling the offset at the layer's velocity at the station (receiver table)
	 * plus twice its delay time there. 0 when no layer has a velocity there.
	 */
	public int getLayer(double x, double y, double offset)
	{
		try
		{
			Table_Abstract table = RefractionContext.getInstance().receiverTable();
			int xColumn = table.column_indexOfColumn(Tools_Ensemble.X);
			int yColumn = table.column_indexOfColumn(Tools_Ensemble.Y);
			int idColumn = table.column_indexOfColumn(Tools_Ensemble.ID);
			int nearest = -1;
			double nearestDistance = Double.MAX_VALUE;
			for (int row = 0; row < table.row_count(); row++)
			{
				double distance = Math.hypot(table.getDouble(row, xColumn) - x, table.getDouble(row, yColumn) - y);
				if (distance < nearestDistance)
				{
					nearestDistance = distance;
					nearest = row;
				}
			}
			if (nearest < 0)
				return 0;
			double station = table.getInt(nearest, idColumn);
			int best = 0;
			double bestTime = Double.MAX_VALUE;
			for (int layer = 1; layer <= this.layerCount; layer++)
			{
				int velocityColumn = table.column_indexOfColumn(Pecos.getColNameVel(layer));
				double velocity = (velocityColumn < 0) ? 0.0 : table.getDouble(nearest, velocityColumn);
				double delay = delayTime(station, layer);
				if (velocity <= 0.0 || Double.isNaN(delay))
					continue;
				double time = 1000.0 * Math.abs(offset) / velocity + 2.0 * delay;
				if (time < bestTime)
				{
					bestTime = time;
					best = layer;
				}
			}
			return best;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0;
	}

	/**
	 * The values of the row: the station number, then its delay time in each layer; null when the line is not numbers.
	 */
	public double[] getRow(int row)
	{
		return this.rows.get(row);
	}

	/**
	 * Writes the delay time of the layer whose delay-time column is named, of the shot and of the receiver of each
	 * trace, into the headers of that column.
	 */
	public void apply(Ensemble ensemble, String column)
	{
		try
		{
			for (int layer = 1; layer <= this.layerCount; layer++)
			{
				if (Pecos.getColNameDT(layer).equalsIgnoreCase(column))
				{
					applyLayer(ensemble, Tools_Ensemble.SHOT, layer);
					applyLayer(ensemble, Tools_Ensemble.RECEIVER, layer);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void applyLayer(Ensemble ensemble, String group, int layer) throws Exception
	{
		int idIndex = ensemble.dictionary().getEntryIndex(group, Tools_Ensemble.ID);
		if (idIndex < 0)
			return;
		int entry = ensemble.dictionary().addEntry(group, Pecos.getColNameDT(layer), DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			double delay = delayTime(header.getInt(idIndex), layer);
			if (!Double.isNaN(delay))
				header.putFloat(entry, (float) delay);
		}
	}

	/**
	 * Writes into the header TRACE outputKey of each trace the first-break time (ms) that the delay times predict:
	 * the offset at the velocity of the layer that arrives first, plus the shot's and the receiver's delay times in
	 * that layer. Killed traces are left alone unless killedToo is set.
	 */
	public void solve(Ensemble ensemble, String outputKey, boolean killedToo)
	{
		try
		{
			Table_Abstract table = RefractionContext.getInstance().receiverTable();
			int output = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, outputKey, DataType.Float);
			int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			int shotIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SHOT, Tools_Ensemble.ID);
			int receiverIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID);
			int xIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.X);
			int yIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				if (ensemble.trace(t).killed && !killedToo)
					continue;
				Column_Abstract header = ensemble.trace(t).header();
				double offset = header.getDouble(offsetIndex);
				int layer = getLayer(header.getDouble(xIndex), header.getDouble(yIndex), offset);
				int velocityColumn = table.column_indexOfColumn(Pecos.getColNameVel(layer));
				int row = RefractionContext.getInstance().receiverIndexMap().get(header.getInt(receiverIndex));
				if (layer == 0 || velocityColumn < 0 || row < 0)
					continue;
				double time = 1000.0 * Math.abs(offset) / table.getDouble(row, velocityColumn)
						+ delayTime(header.getInt(shotIndex), layer) + delayTime(header.getInt(receiverIndex), layer);
				if (!Double.isNaN(time))
					header.putFloat(output, (float) time);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

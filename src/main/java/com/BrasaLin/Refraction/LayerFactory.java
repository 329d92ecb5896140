package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Math.BinGeometry;

import java.util.ArrayList;

/**
 * The layers of the project's stations: the columns of its shot and receiver tables, their ranges,
 * their values on a bin grid, and the grid that covers the stations.
 */
public class LayerFactory
{
	protected static Table_Abstract[] tables(boolean shots, boolean receivers)
	{
		RefractionContext context = RefractionContext.getInstance();
		return new Table_Abstract[] { shots ? context.shotTable() : null, receivers ? context.receiverTable() : null };
	}

	/**
	 * The names of the columns of the project table.
	 */
	public static ArrayList<String> listNames(String tableName)
	{
		return RefractionContext.getInstance().getColumnNames(tableName, false);
	}

	/**
	 * The names of the columns of the shot table and of the receiver table, each once.
	 */
	public static ArrayList<String> allChoices()
	{
		ArrayList<String> names = listNames(RefractionContext.SHOT_TABLE);
		for (String name : listNames(RefractionContext.RECEIVER_TABLE))
		{
			if (!names.contains(name))
				names.add(name);
		}
		return names;
	}

	public static boolean hasColumn(String column, boolean shots, boolean receivers)
	{
		try
		{
			for (Table_Abstract table : tables(shots, receivers))
			{
				if (table != null && table.column_exists(column))
					return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * The range of the values of the column in the shot table, the receiver table or both.
	 */
	public static Range_Double getRange(String column, boolean shots, boolean receivers)
	{
		Range_Double range = new Range_Double();
		try
		{
			for (Table_Abstract table : tables(shots, receivers))
			{
				if (table == null || !table.column_exists(column))
					continue;
				Range_Double tableRange = new Range_Double();
				table.column_range(column, tableRange);
				if (tableRange.rangeValid())
					range.expandRange(tableRange);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return range;
	}

	/**
	 * Adds the values of the column of the shots and receivers at their positions to the grid, then smooths it over
	 * the window (none when 0).
	 */
	public static void loadColumn(BinGeometry grid, String column, int smoothing)
	{
		try
		{
			for (Table_Abstract table : tables(true, true))
			{
				if (table == null || !table.column_exists(column))
					continue;
				int value = table.column_indexOfColumn(column);
				int x = table.column_indexOfColumn(Tools_Ensemble.X);
				int y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int row = 0; row < table.row_count(); row++)
					grid.addSample(table.getDouble(row, x), table.getDouble(row, y), (float) table.getDouble(row, value), 1.0F);
			}
			grid.normalize();
			if (smoothing > 0)
				grid.smooth(smoothing);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The direction, in radians from the x axis, along which the shots and receivers spread most.
	 */
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers)
	{
		try
		{
			double sumX = 0.0, sumY = 0.0, sumXX = 0.0, sumYY = 0.0, sumXY = 0.0;
			int count = 0;
			for (Table_Abstract table : new Table_Abstract[] { shots, receivers })
			{
				if (table == null)
					continue;
				int x = table.column_indexOfColumn(Tools_Ensemble.X);
				int y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int row = 0; row < table.row_count(); row++, count++)
				{
					double px = table.getDouble(row, x);
					double py = table.getDouble(row, y);
					sumX += px;
					sumY += py;
					sumXX += px * px;
					sumYY += py * py;
					sumXY += px * py;
				}
			}
			if (count < 2)
				return 0.0;
			double varX = sumXX / count - (sumX / count) * (sumX / count);
			double varY = sumYY / count - (sumY / count) * (sumY / count);
			double covXY = sumXY / count - (sumX / count) * (sumY / count);
			return 0.5 * Math.atan2(2.0 * covXY, varX - varY);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0;
	}

	public static double getProjectionAngle()
	{
		RefractionContext context = RefractionContext.getInstance();
		return computeInlineAngle(context.shotTable(), context.receiverTable());
	}

	/**
	 * Moves the origin of the grid so that its first bin lies the margin before the shots and receivers, along and
	 * across its inline direction.
	 */
	public static void padGrid(Grid3D_Conversion grid, double margin)
	{
		try
		{
			double angle = grid.inlineAngle();
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			double minAlong = Double.MAX_VALUE, minAcross = Double.MAX_VALUE;
			for (Table_Abstract table : tables(true, true))
			{
				if (table == null)
					continue;
				int x = table.column_indexOfColumn(Tools_Ensemble.X);
				int y = table.column_indexOfColumn(Tools_Ensemble.Y);
				for (int row = 0; row < table.row_count(); row++)
				{
					double px = table.getDouble(row, x);
					double py = table.getDouble(row, y);
					minAlong = Math.min(minAlong, px * cos + py * sin);
					minAcross = Math.min(minAcross, -px * sin + py * cos);
				}
			}
			if (minAlong == Double.MAX_VALUE)
				return;
			minAlong -= margin;
			minAcross -= margin;
			grid.setOrigin(minAlong * cos - minAcross * sin, minAlong * sin + minAcross * cos);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Moves the grid to cover the stations, one bin before them.
	 */
	public static void prepareConversion(Grid3D_Conversion grid)
	{
		padGrid(grid, Math.max(grid.inlineBinSize(), grid.crosslineBinSize()));
	}

	/**
	 * A grid of the bin sizes along the stations, covering them, holding the values of the column, smoothed when asked.
	 */
	public static BinGeometry createGrid(double inlineBinSize, double crosslineBinSize, String column, boolean smooth)
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinSize(inlineBinSize, crosslineBinSize);
		grid.setInlineAngle(getProjectionAngle());
		prepareConversion(grid);
		BinGeometry geometry = new BinGeometry(grid);
		loadColumn(geometry, column, smooth ? 2 : 0);
		return geometry;
	}

	/**
	 * Sets the inline and crossline of the project's grid at each station of the table, adding the columns it lacks.
	 */
	public static void prepareTable(Table_Abstract table)
	{
		try
		{
			Grid3D_Conversion grid = RefractionContext.getInstance().gridConversion().clone();
			int x = table.column_indexOfColumn(Tools_Ensemble.X);
			int y = table.column_indexOfColumn(Tools_Ensemble.Y);
			int inline = table.column_exists(Tools_Ensemble.INLINE) ? table.column_indexOfColumn(Tools_Ensemble.INLINE) : table.column_append(Tools_Ensemble.INLINE, DataType.Int);
			int crossline = table.column_exists(Tools_Ensemble.CROSSLINE) ? table.column_indexOfColumn(Tools_Ensemble.CROSSLINE) : table.column_append(Tools_Ensemble.CROSSLINE, DataType.Int);
			for (int row = 0; row < table.row_count(); row++)
			{
				grid.setWorldLocation(table.getDouble(row, x), table.getDouble(row, y));
				table.putInt(row, inline, grid.inlineIndex);
				table.putInt(row, crossline, grid.crosslineIndex);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps every number of the numeric columns of the table within min..max.
	 */
	public static void validateRange(Table_Abstract table, double min, double max)
	{
		try
		{
			for (int column = 0; column < table.column_count(); column++)
			{
				DataType type = table.column_type(column);
				if (type == DataType.Text || type == DataType.Bool)
					continue;
				for (int row = 0; row < table.row_count(); row++)
					table.putDouble(row, column, Math.max(min, Math.min(max, table.getDouble(row, column))));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * A map layer of the stations of the project table of that name (shots or receivers), drawn in the colour
	 * with symbols of that size.
	 */
	public static com.BrasaLin.Windows.Java2D.Paintables.PointLayer createLayer(String name, int size, java.awt.Color color)
	{
		com.BrasaLin.Windows.Java2D.Paintables.PointLayer layer = new com.BrasaLin.Windows.Java2D.Paintables.PointLayer();
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			layer.setTable(RefractionContext.RECEIVER_TABLE.equals(name) ? context.receiverTable() : context.shotTable());
			layer.setXColumn(com.SoldeBex.Ensemble.Tools_Ensemble.X);
			layer.setYColumn(com.SoldeBex.Ensemble.Tools_Ensemble.Y);
			layer.setTitle(name);
			layer.symbolSize = size;
			layer.color = color;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return layer;
	}
	/**
	 * A map layer of the stations of the project table of that name (shots or receivers), labelled with the
	 * values of the column.
	 */
	public static com.BrasaLin.Windows.Java2D.Paintables.PointLayer createLayer(String name, String column)
	{
		com.BrasaLin.Windows.Java2D.Paintables.PointLayer layer = createLayer(name, 6, java.awt.Color.blue);
		layer.setLabelColumn(column);
		layer.drawLabels = column != null;
		return layer;
	}
	/**
	 * A map layer of the stations of the project table of that name (shots or receivers), unlabelled.
	 */
	public static com.BrasaLin.Windows.Java2D.Paintables.PointLayer createLayer(String name)
	{
		return createLayer(name, (String) null);
	}
	/**
	 * Sets the inline and crossline of the project's shot and receiver stations again when the settings hold a grid.
	 */
	public void refresh(com.SoldeBex.Data.ParameterTree settings)
	{
		try
		{
			if (!settings.double_exists("grid inline bin"))
				return;
			RefractionContext context = RefractionContext.getInstance();
			prepareTable(context.shotTable());
			prepareTable(context.receiverTable());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * The map of the column over the stations (bins of 50 m, smoothed), written to the project folder as the
	 * file column.map: x, y and value of each bin.
	 */
	public static BinGeometry createMapLayer(String column)
	{
		BinGeometry grid = createGrid(50.0, 50.0, column, true);
		try (java.io.PrintWriter writer = new java.io.PrintWriter(RefractionContext.getInstance().getPath(column + ".map")))
		{
			float[][] values = grid.getValues();
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
					writer.println(grid.getX(i, j) + " " + grid.getY(i, j) + " " + values[i][j]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return grid;
	}
}

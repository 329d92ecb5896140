package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinGeometry;

import java.util.ArrayList;

/**
 * The refraction data of the project: the trace table with the columns of each trace's refractor layer, pick,
 * offset, kill flag and bin, the layer count of the delay times, a grid of the project's bins and the velocity
 * grids of the layers; and the picks seen by station: the pick columns and how many picks each shot or receiver has.
 */
public class RefractionData
{
	/**
	 * Stations counted by their number of picks: counts[i] stations have i * width to (i + 1) * width - 1 picks.
	 */
	public static class Histogram
	{
		public int[] counts = new int[0];

		public int getMaxCount()
		{
			int max = 0;
			for (int count : this.counts)
				max = Math.max(max, count);
			return max;
		}
	}

	public static final String LAYER = "LAYER";

	protected RefractionContext context;
	public TraceTable_Huge traceTable;
	public int layerCount;
	public BinGeometry velocityGrid;
	public int layerColumn, timeColumn, offsetColumn, killColumn, inlineColumn, crosslineColumn;
	public VelocityLayers velocityModel;
	public VelocityLayers velocityDisplay;

	public RefractionData(RefractionContext context)
	{
		this.context = context;
		try
		{
			this.layerCount = context.getDelayTimes().layerCount();
			this.velocityGrid = new BinGeometry(context.gridConversion());
			this.velocityModel = new VelocityLayers(context);
			this.velocityDisplay = new VelocityLayers(context);
			if (context.getTraceData() == null)
				return;
			this.traceTable = (TraceTable_Huge) context.getTraceData().traceTable();
			this.layerColumn = this.traceTable.column_indexOfColumn(LAYER);
			this.timeColumn = this.traceTable.column_indexOfColumn(context.getPicking());
			this.offsetColumn = this.traceTable.column_indexOfColumn(Tools_Ensemble.OFFSET);
			this.killColumn = this.traceTable.column_indexOfColumn(Tools_Ensemble.KILL);
			this.inlineColumn = this.traceTable.column_indexOfColumn(Tools_Ensemble.INLINE);
			this.crosslineColumn = this.traceTable.column_indexOfColumn(Tools_Ensemble.CROSSLINE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract shotTable()
	{
		return this.context.shotTable();
	}

	public Table_Abstract receiverTable()
	{
		return this.context.receiverTable();
	}

	/**
	 * The float columns of the trace table, the columns picks are kept in.
	 */
	public ArrayList<String> getSourceNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			ITraceTable traces = this.context.getTraceData().traceTable();
			for (int column = 0; column < traces.column_count(); column++)
			{
				if (traces.column_type(column) == DataType.Float)
					names.add(traces.column_name(column));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/**
	 * The histogram of the number of picks in the column at each shot (shots) or receiver, in bins of the width;
	 * null when the trace table lacks the column.
	 */
	public Histogram computeHistogram(String source, int width, boolean shots)
	{
		try
		{
			ITraceTable traces = this.context.getTraceData().traceTable();
			int pickColumn = traces.column_indexOfColumn(source);
			if (pickColumn < 0)
				return null;
			int stationColumn = traces.column_indexOfColumn(shots ? RefractionContext.SHOT_COLUMN : RefractionContext.RECEIVER_COLUMN);
			HashMap_Integer rows = shots ? this.context.shotIndexMap() : this.context.receiverIndexMap();
			int[] picks = new int[(shots ? shotTable() : receiverTable()).row_count()];
			for (long row = 0; row < traces.rowCount(); row++)
			{
				int station = traces.getInt(row, stationColumn);
				if (traces.getFloat(row, pickColumn) > 0.0F && rows.containsKey(station))
					picks[rows.get(station)]++;
			}
			int largest = 0;
			for (int count : picks)
				largest = Math.max(largest, count);
			Histogram histogram = new Histogram();
			histogram.counts = new int[largest / Math.max(width, 1) + 1];
			for (int count : picks)
				histogram.counts[count / Math.max(width, 1)]++;
			return histogram;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
}

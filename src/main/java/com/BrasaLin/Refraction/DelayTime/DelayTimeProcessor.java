package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.Arrays;

/**
 * Delay-time statics of the project: the shot and receiver delay times of a refractor from the picked first breaks,
 * the offsets and the refractor velocity (pick = offset / velocity + shot delay + receiver delay, times in ms).
 */
public class DelayTimeProcessor
{
	public static final String PICK = EnsembleHelper.DEFAULT_PICK;
	public static final String PICK_ERROR = "PICK_ERROR";

	protected static DelayTimeProcessor instance;

	public double[] shotDelays = new double[0];
	public double[] receiverDelays = new double[0];

	public static DelayTimeProcessor getInstance()
	{
		try
		{
			if (instance == null)
				instance = new DelayTimeProcessor();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public static DelayTimeProcessor singleton()
	{
		return getInstance();
	}

	protected static double value(Table_Abstract table, int row, String columnName) throws Exception
	{
		int column = table.column_indexOfColumn(columnName);
		return (column < 0) ? Double.NaN : table.getDouble(row, column);
	}

	/**
	 * The refractor velocity between a shot and a receiver: the mean of the velocities of the layer at both
	 * stations where both have one.
	 */
	protected static double velocity(Table_Abstract shots, int shotRow, Table_Abstract receivers, int receiverRow, int layer) throws Exception
	{
		double shotVelocity = value(shots, shotRow, Pecos.getColNameVel(layer));
		double receiverVelocity = value(receivers, receiverRow, Pecos.getColNameVel(layer));
		if (!(shotVelocity > 0.0))
			return receiverVelocity;
		if (!(receiverVelocity > 0.0))
			return shotVelocity;
		return 0.5 * (shotVelocity + receiverVelocity);
	}

	/**
	 * Computes the delay times of the layer at every shot and receiver station from the picks of the project's
	 * traces, starting from none, in the given number of passes, and writes them to the layer's delay-time column
	 * of the shot and receiver tables. The part common to all stations is split evenly between shots and receivers.
	 */
	public void update(int passes, int layer)
	{
		update(passes, layer, PICK, 0.0);
	}

	/**
	 * The same from the picks of the given column, of the traces whose offset is at least the minimum.
	 */
	public void update(int passes, int layer, String pickColumnName, double minimumOffset)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable traces = context.getTraceData().traceTable();
			Table_Abstract shots = context.shotTable();
			Table_Abstract receivers = context.receiverTable();
			HashMap_Integer shotMap = context.shotIndexMap();
			HashMap_Integer receiverMap = context.receiverIndexMap();
			int shotColumn = traces.column_indexOfColumn(RefractionContext.SHOT_COLUMN);
			int receiverColumn = traces.column_indexOfColumn(RefractionContext.RECEIVER_COLUMN);
			int pickColumn = traces.column_indexOfColumn(pickColumnName);
			int count = 0;
			int[] shotRows = new int[(int) traces.rowCount()];
			int[] receiverRows = new int[shotRows.length];
			double[] residuals = new double[shotRows.length];
			for (long row = 0; row < traces.rowCount(); row++)
			{
				int shot = traces.getInt(row, shotColumn);
				int receiver = traces.getInt(row, receiverColumn);
				float pick = traces.getFloat(row, pickColumn);
				if (pick <= 0.0F || !shotMap.containsKey(shot) || !receiverMap.containsKey(receiver))
					continue;
				int s = shotMap.get(shot);
				int r = receiverMap.get(receiver);
				double dx = value(receivers, r, Tools_Ensemble.X) - value(shots, s, Tools_Ensemble.X);
				double dy = value(receivers, r, Tools_Ensemble.Y) - value(shots, s, Tools_Ensemble.Y);
				double v = velocity(shots, s, receivers, r, layer);
				if (!(v > 0.0) || Math.hypot(dx, dy) < minimumOffset)
					continue;
				shotRows[count] = s;
				receiverRows[count] = r;
				residuals[count++] = pick - 1000.0 * Math.hypot(dx, dy) / v;
			}
			this.shotDelays = new double[shots.row_count()];
			this.receiverDelays = new double[receivers.row_count()];
			double[] sums = new double[Math.max(shots.row_count(), receivers.row_count())];
			int[] counts = new int[sums.length];
			for (int pass = 0; pass < Math.max(passes, 1); pass++)
			{
				Arrays.fill(sums, 0.0);
				Arrays.fill(counts, 0);
				for (int i = 0; i < count; i++)
				{
					sums[shotRows[i]] += residuals[i] - this.receiverDelays[receiverRows[i]];
					counts[shotRows[i]]++;
				}
				for (int s = 0; s < this.shotDelays.length; s++)
					this.shotDelays[s] = (counts[s] > 0) ? sums[s] / counts[s] : 0.0;
				Arrays.fill(sums, 0.0);
				Arrays.fill(counts, 0);
				for (int i = 0; i < count; i++)
				{
					sums[receiverRows[i]] += residuals[i] - this.shotDelays[shotRows[i]];
					counts[receiverRows[i]]++;
				}
				for (int r = 0; r < this.receiverDelays.length; r++)
					this.receiverDelays[r] = (counts[r] > 0) ? sums[r] / counts[r] : 0.0;
			}
			double shotMean = 0.0;
			double receiverMean = 0.0;
			for (int i = 0; i < count; i++)
			{
				shotMean += this.shotDelays[shotRows[i]] / count;
				receiverMean += this.receiverDelays[receiverRows[i]] / count;
			}
			double split = 0.5 * (shotMean - receiverMean);
			String columnName = Pecos.getColNameDT(layer);
			context.ensureShotColumn(columnName, 0.0);
			context.ensureReceiverColumn(columnName, 0.0);
			int shotDelayColumn = shots.column_indexOfColumn(columnName);
			int receiverDelayColumn = receivers.column_indexOfColumn(columnName);
			for (int s = 0; s < this.shotDelays.length; s++)
			{
				this.shotDelays[s] -= split;
				shots.putDouble(s, shotDelayColumn, this.shotDelays[s]);
			}
			for (int r = 0; r < this.receiverDelays.length; r++)
			{
				this.receiverDelays[r] += split;
				receivers.putDouble(r, receiverDelayColumn, this.receiverDelays[r]);
			}
			context.getDatabase().updateColumn(shots, columnName);
			context.getDatabase().updateColumn(receivers, columnName);
			context.setModified(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The time in ms that the delay times of the trace's shot and receiver and the refractor velocity predict for
	 * its first break, for the first layer that has a velocity at its stations; NaN when none has.
	 */
	public double predictedTime(EnsembleHeaderDictionary dictionary, Column_Abstract header, double offset) throws Exception
	{
		for (int layer = 1; layer < 10; layer++)
		{
			double velocity = headerVelocity(dictionary, header, layer);
			int shotDelay = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Pecos.getColNameDT(layer));
			int receiverDelay = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Pecos.getColNameDT(layer));
			if (shotDelay < 0 || receiverDelay < 0 || !(velocity > 0.0))
				continue;
			return 1000.0 * Math.abs(offset) / velocity + header.getDouble(shotDelay) + header.getDouble(receiverDelay);
		}
		return Double.NaN;
	}

	/**
	 * The refractor velocity of the layer at the trace's stations: the mean of the shot's and the receiver's where
	 * both have one; 0 when neither has.
	 */
	public double headerVelocity(EnsembleHeaderDictionary dictionary, Column_Abstract header, int layer) throws Exception
	{
		int shotVelocity = dictionary.getEntryIndex(Tools_Ensemble.SHOT, Pecos.getColNameVel(layer));
		int receiverVelocity = dictionary.getEntryIndex(Tools_Ensemble.RECEIVER, Pecos.getColNameVel(layer));
		double v1 = (shotVelocity < 0) ? 0.0 : header.getDouble(shotVelocity);
		double v2 = (receiverVelocity < 0) ? 0.0 : header.getDouble(receiverVelocity);
		return (v1 > 0.0 && v2 > 0.0) ? 0.5 * (v1 + v2) : Math.max(v1, v2);
	}

	/**
	 * Gives each picked trace of the ensemble its pick error: the difference between its pick and the time that
	 * the delay times of its shot and receiver and the refractor velocity predict, for the first layer that has a
	 * velocity at the trace's stations. The error is also written to the trace's PICK_ERROR header.
	 */
	public void computePickErrors(Ensemble ensemble)
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int pickIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, PICK);
			int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			int errorIndex = dictionary.addEntry(Tools_Ensemble.TRACE, PICK_ERROR, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				EnsembleTrace.DelayTimePickError error = trace.delayTimePickErrorData();
				error.pickCount = 0;
				error.error = 0.0F;
				Column_Abstract header = trace.header();
				float pick = (pickIndex < 0) ? 0.0F : header.getFloat(pickIndex);
				if (pick <= 0.0F || offsetIndex < 0)
					continue;
				double predicted = predictedTime(dictionary, header, header.getDouble(offsetIndex));
				if (Double.isNaN(predicted))
					continue;
				error.error = (float) Math.abs(pick - predicted);
				error.pickCount = 1;
				header.putFloat(errorIndex, error.error);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

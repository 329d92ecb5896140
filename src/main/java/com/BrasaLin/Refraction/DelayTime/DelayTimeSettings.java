package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

/**
 * The delay times the delay-time processing of the project works with.
 */
public class DelayTimeSettings
{
	public static final String TAU = "TAU";

	protected DelayTimeData data = new DelayTimeData();
	protected DelayTimeData previous = null;

	public DelayTimeData getDelayTimeData()
	{
		return this.data;
	}

	public void setData(DelayTimeData data)
	{
		if (this.previous == null)
			this.previous = this.data;
		this.data = (data == null) ? new DelayTimeData() : data;
	}

	/**
	 * The project's delay-time file.
	 */
	public String getFileName()
	{
		return RefractionContext.getInstance().getPath(RefractionContext.DELAY_TIME_FILE);
	}

	/**
	 * Writes the delay times to the project's delay-time file.
	 */
	public void commit()
	{
		try
		{
			this.data.save(getFileName());
			this.previous = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes back the delay times set since the last commit.
	 */
	public void rollback()
	{
		if (this.previous != null)
			this.data = this.previous;
		this.previous = null;
	}

	/**
	 * Reads the delay times again from the project's delay-time file.
	 */
	public void restore()
	{
		try
		{
			this.data = new DelayTimeData();
			if (new File(getFileName()).exists())
				this.data.load(getFileName());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the delay time of each layer of each station to the layer's delay-time column of the shot and the
	 * receiver table, for the stations of either table that the delay times hold.
	 */
	public void update()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			for (int layer = 1; layer <= this.data.layerCount(); layer++)
			{
				context.ensureShotColumn(Pecos.getColNameDT(layer), 0.0);
				context.ensureReceiverColumn(Pecos.getColNameDT(layer), 0.0);
				for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
				{
					int idColumn = table.column_indexOfColumn(Tools_Ensemble.ID);
					int delayColumn = table.column_indexOfColumn(Pecos.getColNameDT(layer));
					for (int row = 0; row < table.row_count(); row++)
					{
						double delay = this.data.delayTime(table.getInt(row, idColumn), layer);
						if (!Double.isNaN(delay))
							table.putDouble(row, delayColumn, delay);
					}
					context.getDatabase().updateColumn(table, Pecos.getColNameDT(layer));
				}
			}
			context.setModified(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the delay times of the shots and of the receivers into the headers of the ensemble's traces, then, as
	 * asked, the pick error of each trace, the uphole-time correction of the shots (delay method) and the depth
	 * correction of the receivers (delay unit).
	 */
	public void apply(Ensemble ensemble, boolean shots, boolean receivers, boolean pickErrors, boolean upholeCorrection, boolean depthCorrection)
	{
		try
		{
			if (shots)
				this.data.updateStations(ensemble, Tools_Ensemble.SHOT);
			if (receivers)
				this.data.updateStations(ensemble, Tools_Ensemble.RECEIVER);
			if (pickErrors)
				DelayTimeProcessor.getInstance().computePickErrors(ensemble);
			if (upholeCorrection)
				DelayMethod.getInstance().apply(ensemble);
			if (depthCorrection)
				DelayUnit.getInstance().apply(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Picks the first break of each trace near the time the delay times predict: the first sample whose amplitude
	 * reaches half the largest in a window of 20 ms either side (flat), or one that widens by 1 ms every 100 m of
	 * offset (bow-tie). Where neither window is asked or the window holds no signal, the predicted time is taken
	 * (helper), else the trace is left. Addition keeps the picks a trace has; tau also writes the intercept time,
	 * the pick less offset over velocity.
	 */
	public void runPicker(Ensemble ensemble, boolean flat, boolean bowtie, boolean helper, boolean addition, boolean tau)
	{
		try
		{
			this.data.update(ensemble);
			DelayTimeProcessor processor = DelayTimeProcessor.getInstance();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int offsetIndex = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			int pickIndex = dictionary.addEntry(Tools_Ensemble.TRACE, DelayTimeProcessor.PICK, DataType.Float);
			int tauIndex = dictionary.addEntry(Tools_Ensemble.TRACE, TAU, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				Column_Abstract header = trace.header();
				double offset = (offsetIndex < 0) ? 0.0 : Math.abs(header.getDouble(offsetIndex));
				double predicted = processor.predictedTime(dictionary, header, offset);
				if (Double.isNaN(predicted) || (addition && header.getFloat(pickIndex) > 0.0F))
					continue;
				double window = bowtie ? 20.0 + offset / 100.0 : 20.0;
				double pick = ((flat || bowtie) && trace.hasData()) ? firstBreak(trace, predicted - window, predicted + window) : Double.NaN;
				if (Double.isNaN(pick) && helper)
					pick = predicted;
				if (Double.isNaN(pick))
					continue;
				header.putFloat(pickIndex, (float) pick);
				if (tau)
					header.putFloat(tauIndex, (float) (pick - 1000.0 * offset / velocity(processor, dictionary, header)));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double velocity(DelayTimeProcessor processor, EnsembleHeaderDictionary dictionary, Column_Abstract header) throws Exception
	{
		for (int layer = 1; layer < 10; layer++)
		{
			double velocity = processor.headerVelocity(dictionary, header, layer);
			if (velocity > 0.0)
				return velocity;
		}
		return Double.POSITIVE_INFINITY;
	}

	/**
	 * The time in ms of the first sample in the window whose amplitude reaches half the largest there; NaN when the
	 * window holds no signal.
	 */
	protected static double firstBreak(EnsembleTrace trace, double from, double to)
	{
		float[] samples = new float[trace.data().length()];
		trace.data().copyToArray(samples);
		double first = trace.data().getFirstSampleCoord_WithShifts();
		double interval = trace.data().getSampleInterval();
		int start = Math.max(0, (int) Math.ceil((from - first) / interval));
		int end = Math.min(samples.length - 1, (int) Math.floor((to - first) / interval));
		float largest = 0.0F;
		for (int i = start; i <= end; i++)
			largest = Math.max(largest, Math.abs(samples[i]));
		for (int i = start; largest > 0.0F && i <= end; i++)
		{
			if (Math.abs(samples[i]) >= 0.5F * largest)
				return first + i * interval;
		}
		return Double.NaN;
	}
}

package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Refraction.PickEvent;

import java.awt.Color;

/**
 * First-break picking on the traces of an ensemble. A pick is a time in the trace header
 * (group TRACE, column of the pick's name); NO_PICK marks a trace without one.
 */
public class EnsembleHelper
{
	public static final float NO_PICK = -9999.0F;
	public static final String DEFAULT_PICK = "FIRST_BREAK";

	protected static int pickColumn(Ensemble ensemble, String name)
	{
		return ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, name, DataType.Float);
	}

	protected static float[] samples(EnsembleTrace trace)
	{
		float[] values = new float[trace.data().length()];
		trace.data().copyToArray(values);
		return values;
	}

	protected static float timeOf(FloatArrayWrapper data, int sample)
	{
		return data.getFirstSampleCoord_WithShifts() + sample * data.getSampleInterval();
	}

	protected static int sampleOf(FloatArrayWrapper data, double time)
	{
		return (int) Math.round((time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval());
	}

	// the sample of the event of the kind nearest after the sample: the next peak or trough, or the sample itself
	protected static int snapToEvent(float[] values, int sample, PickEvent event)
	{
		if (event == PickEvent.NoEvent)
			return sample;
		int sign = (event == PickEvent.Trough) ? -1 : 1;
		for (int i = Math.max(sample, 1); i < values.length - 1; i++)
		{
			float value = sign * values[i];
			if (value > 0 && value >= sign * values[i - 1] && value >= sign * values[i + 1])
				return i;
		}
		return sample;
	}

	protected static double offsetOf(Ensemble ensemble, int trace)
	{
		int column = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		return (column < 0) ? 0.0 : ensemble.trace(trace).header().getDouble(column);
	}

	/**
	 * Picks the first sample between minTime and maxTime whose amplitude (or RMS amplitude over a window of
	 * width) reaches the threshold, a fraction of the largest one there, moved on to the event; shift is added to the pick.
	 */
	public static void applyPicker(Ensemble ensemble, String name, PickEvent event, float threshold, boolean rms, float shift, float width, boolean afterMute, double minTime, double maxTime)
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			Column_Abstract header = trace.header();
			header.putFloat(column, NO_PICK);
			if (trace.killed || trace.data().length() == 0)
				continue;
			float[] values = samples(trace);
			FloatArrayWrapper data = trace.data();
			int first = (maxTime > minTime) ? Math.max(0, sampleOf(data, minTime)) : 0;
			int last = (maxTime > minTime) ? Math.min(values.length - 1, sampleOf(data, maxTime)) : values.length - 1;
			if (afterMute)
			{
				while (first < last && values[first] == 0.0F)
					first++;
			}
			int window = rms ? Math.max(1, Math.round(width / data.getSampleInterval())) : 1;
			float[] level = new float[values.length];
			float largest = 0.0F;
			for (int i = first; i <= last; i++)
			{
				double sum = 0.0;
				int count = 0;
				for (int j = i; j < Math.min(values.length, i + window); j++, count++)
					sum += values[j] * values[j];
				level[i] = (float) Math.sqrt(sum / Math.max(count, 1));
				largest = Math.max(largest, level[i]);
			}
			if (largest <= 0.0F)
				continue;
			for (int i = first; i <= last; i++)
			{
				if (level[i] >= threshold * largest)
				{
					header.putFloat(column, timeOf(data, snapToEvent(values, i, event)) + shift);
					break;
				}
			}
		}
	}

	/**
	 * Flags the traces that have no pick or whose pick does not lie on an event of the kind.
	 */
	public static void flagPicks(Ensemble ensemble, String name, PickEvent event)
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = trace.header().getFloat(column);
			if (pick == NO_PICK)
			{
				trace.flagged = true;
				continue;
			}
			float[] values = samples(trace);
			int sample = sampleOf(trace.data(), pick);
			if (sample >= 0 && sample < values.length)
				trace.flagged = snapToEvent(values, sample, event) != sample;
		}
	}

	/**
	 * Removes the picks of the traces whose offset lies outside minOffset..maxOffset.
	 */
	public static void limitPicks(Ensemble ensemble, String name, float minOffset, float maxOffset)
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double offset = offsetOf(ensemble, t);
			if (offset < minOffset || offset > maxOffset)
				ensemble.trace(t).header().putFloat(column, NO_PICK);
		}
	}

	/**
	 * Removes the picks farther than range from the time.
	 */
	public static void limitPickToRange(Ensemble ensemble, String name, float time, float range)
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			float pick = header.getFloat(column);
			if (pick != NO_PICK && Math.abs(pick - time) > range)
				header.putFloat(column, NO_PICK);
		}
	}

	/**
	 * Picks the first sample whose amplitude reaches the level, a fraction of the largest amplitude of the trace,
	 * on the side of the event. Within a range, the search covers rangeCount samples from the present pick on,
	 * or the whole trace when useFullRange is set or there is no pick yet.
	 */
	public static void pickAtLevel(Ensemble ensemble, String name, PickEvent event, float level, boolean limitToRange, int rangeCount, boolean useFullRange)
	{
		int column = pickColumn(ensemble, name);
		int sign = (event == PickEvent.Trough) ? -1 : 1;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] values = samples(trace);
			float largest = trace.data().absoluteMax();
			float pick = trace.header().getFloat(column);
			int first = 0;
			int last = values.length - 1;
			if (limitToRange && !useFullRange && pick != NO_PICK)
			{
				first = Math.max(0, sampleOf(trace.data(), pick));
				last = Math.min(last, first + Math.max(rangeCount, 1));
			}
			float result = NO_PICK;
			for (int i = first; i <= last && largest > 0.0F; i++)
			{
				float value = (event == PickEvent.NoEvent) ? Math.abs(values[i]) : sign * values[i];
				if (value >= level * largest)
				{
					result = timeOf(trace.data(), i);
					break;
				}
			}
			trace.header().putFloat(column, result);
		}
	}

	/**
	 * Picks the sample of largest amplitude between the start and end times.
	 */
	public static void pickRange(Ensemble ensemble, String name, float start, float end)
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] values = samples(trace);
			int first = Math.max(0, sampleOf(trace.data(), start));
			int last = Math.min(values.length - 1, sampleOf(trace.data(), end));
			int best = -1;
			for (int i = first; i <= last; i++)
			{
				if (best < 0 || Math.abs(values[i]) > Math.abs(values[best]))
					best = i;
			}
			trace.header().putFloat(column, (best < 0) ? NO_PICK : timeOf(trace.data(), best));
		}
	}

	/**
	 * Moves the first-break picks onto the event of the kind when its amplitude reaches the threshold,
	 * a fraction of the largest amplitude of the trace.
	 */
	public static void pickEvents(Ensemble ensemble, PickEvent event, float threshold)
	{
		int column = pickColumn(ensemble, DEFAULT_PICK);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float pick = trace.header().getFloat(column);
			float[] values = samples(trace);
			int sample = sampleOf(trace.data(), pick);
			if (pick == NO_PICK || sample < 0 || sample >= values.length)
				continue;
			int moved = snapToEvent(values, sample, event);
			if (Math.abs(values[moved]) >= threshold * trace.data().absoluteMax())
				trace.header().putFloat(column, timeOf(trace.data(), moved));
		}
	}

	/**
	 * Picks the first break by the ratio of the energy after each sample to the energy before it, over windows of
	 * size (a fraction of the duration), within the duration from the start time.
	 */
	public static void addPickVector(Ensemble ensemble, String name, float size, boolean durationOutput, float start, float duration)
	{
		int column = pickColumn(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float[] values = samples(trace);
			FloatArrayWrapper data = trace.data();
			int first = Math.max(0, sampleOf(data, start));
			int last = Math.min(values.length - 1, sampleOf(data, start + duration));
			int window = Math.max(2, Math.round(size * duration / data.getSampleInterval()));
			int best = -1;
			double bestRatio = 0.0;
			for (int i = first + window; i + window <= last; i++)
			{
				double before = 1.0e-20;
				double after = 0.0;
				for (int j = 0; j < window; j++)
				{
					before += values[i - 1 - j] * values[i - 1 - j];
					after += values[i + j] * values[i + j];
				}
				if (after / before > bestRatio)
				{
					bestRatio = after / before;
					best = i;
				}
			}
			trace.header().putFloat(column, (best < 0) ? NO_PICK : timeOf(data, best));
		}
	}

	/**
	 * Adds the pick of the end of the duration after each pick, in the column of the pick's name with _END.
	 */
	public static void addDurationPick(Ensemble ensemble, String name, float duration)
	{
		int column = pickColumn(ensemble, name);
		int endColumn = pickColumn(ensemble, name + "_END");
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			float pick = header.getFloat(column);
			header.putFloat(endColumn, (pick == NO_PICK) ? NO_PICK : pick + duration);
		}
	}

	/**
	 * Keeps the picks of the traces whose offset lies within minOffset..maxOffset in the column of the pick's name with _OFFSET.
	 */
	public static void addOffsetPick(Ensemble ensemble, String name, float minOffset, float maxOffset)
	{
		int column = pickColumn(ensemble, name);
		int offsetColumn = pickColumn(ensemble, name + "_OFFSET");
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			double offset = offsetOf(ensemble, t);
			header.putFloat(offsetColumn, (offset < minOffset || offset > maxOffset) ? NO_PICK : header.getFloat(column));
		}
	}

	/**
	 * Shows the primary picks and the secondary ones as points on the traces; size is the size of the points
	 * as a fraction of the largest one.
	 */
	public static void pickPoints(Ensemble ensemble, String primary, String secondary, float size)
	{
		int points = Math.max(1, Math.round(size * 20.0F));
		pickColumn(ensemble, primary);
		pickColumn(ensemble, secondary);
		ensemble.pickPlotData().add(primary, Color.blue, points, Java2D_PointSymbol.FilledOval);
		ensemble.pickPlotData().add(secondary, Color.green, points, Java2D_PointSymbol.FilledOval);
	}
}

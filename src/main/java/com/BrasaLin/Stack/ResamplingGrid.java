/*
 * Holds one ResampledTrace per station of a seismic line and fills them from the line's
 * TraceStack. configure reads each station's stack row at the requested offsets through
 * StackWindow.sampleAt. It keeps no samples for a row that is all zero, and writes the grid to the
 * file as a station count, a sample count and count floats per station. getActiveCount configures
 * the grid from the stack's own offset axis when it is not yet configured. paintCells overwrites
 * each trace's position with its pixel column.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The profiles of a seismic line's trace stack resampled onto one offset axis, one trace a
 * station; the resampled grid is kept in a file. Drawn over the section as a mark at the top of
 * each station that has data (station k from x = k to k + 1); painting notes the pixel column
 * of each station as its position.
 */
public class ResamplingGrid implements Paintable
{
	protected String fileName;
	protected SeismicLine line;
	/**
	 * Stations are indexed from zero in creation order, and position holds that index until the
	 * first paint.
	 */
	protected ArrayList<ResampledTrace> traces = new ArrayList<ResampledTrace>();
	protected float firstOffset = 0.0F;
	protected float offsetInterval = 1.0F;
	protected int sampleCount = 0;

	public ResamplingGrid(String fileName, int stationCount, SeismicLine line)
	{
		this.fileName = fileName;
		this.line = line;
		for (int i = 0; i < stationCount; i++)
		{
			ResampledTrace trace = new ResampledTrace();
			trace.position = i;
			traces.add(trace);
		}
	}

	// resamples each station's profile onto count offsets from firstOffset by interval
	public void configure(float firstOffset, float interval, int count)
	{
		try
		{
			this.firstOffset = firstOffset;
			this.offsetInterval = interval;
			this.sampleCount = count;
			TraceStack stack = line.getTraceStack();
			int inputCount = stack.getSampleCount();
			// The stack row spans min to max offset in inputCount evenly spaced samples: offsets 0
			// to 990 over 100 samples give an interval of 10. A single sample falls back to 1.
			double inputInterval = inputCount > 1 ? (stack.getMaxOffset() - stack.getMinOffset()) / (inputCount - 1) : 1.0;
			RandomAccessFile file = new RandomAccessFile(fileName, "rw");
			try
			{
			int station = 0;
			// Truncating first keeps the tail of a longer earlier grid from staying in the file.
			file.setLength(0);
			file.writeInt(traces.size());
			file.writeInt(count);
			for (ResampledTrace trace : traces)
			{
				// Stations are read in list order, so station always matches the trace's index in
				// traces.
				float[] input = stack.getRow(station++);
				boolean active = false;
				// A station has data when any value of its input row is nonzero.
				for (float value : input) active |= value != 0.0F;
				trace.samples = new float[active ? count : 0];
				for (int i = 0; i < trace.samples.length; i++)
				{
					// Converts the output offset to a fractional index in the input row. With min
					// offset 0 and input interval 10, firstOffset 5 and interval 10, output sample
					// 2 reads (5 + 20) / 10 = 2.5. The interval of 1.0 passed to sampleAt makes
					// that index the coordinate.
					double position = (firstOffset + i * interval - stack.getMinOffset()) / inputInterval;
					trace.samples[i] = StackWindow.sampleAt(input, 1.0F, position);
				}
				for (int i = 0; i < count; i++)
					file.writeFloat(i < trace.samples.length ? trace.samples[i] : 0.0F);
			}
			}
			finally { file.close(); }
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public float[] getRow(int station)
	{
		float[] row = new float[sampleCount];
		ResampledTrace trace = traces.get(station);
		// The row always has the current sampleCount, and a station without data gives all zeros.
		System.arraycopy(trace.samples, 0, row, 0, Math.min(row.length, trace.samples.length));
		return row;
	}

	public ResampledTrace get(int station)
	{
		return traces.get(station);
	}

	public int getActiveCount()
	{
		TraceStack stack = line.getTraceStack();
		// The first call without configuration resamples onto the stack's own offsets, one output
		// sample per input sample.
		if (sampleCount == 0 && stack.isValid())
			configure(stack.getMinOffset(), (stack.getMaxOffset() - stack.getMinOffset()) / (stack.getSampleCount() - 1), stack.getSampleCount());
		int count = 0;
		for (ResampledTrace trace : traces)
			if (trace.getSampleCount() > 0) count++;
		return count;
	}

	public int size()
	{
		return traces.size();
	}

	@Override
	public boolean isSelectable(int layer) { return false; }

	@Override
	public int getLayerOrder(int layer) { return 0; }

	@Override
	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			if (context.pass != 0) return;
			context.graphics.setColor(Color.RED);
			for (int k = 0; k < traces.size(); k++)
			{
				ResampledTrace trace = traces.get(k);
				// Station k is centred at x = k + 0.5, and its pixel column replaces position.
				trace.position = context.display.toPixelX(k + 0.5);
				if (trace.getSampleCount() > 0) context.graphics.fillRect(trace.position - 1, 0, 3, 6);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer) { }

	@Override
	public void onRangeChanged(Range_Double range, int layer) { }

	@Override
	public void onUpdated(PaintContext context) { }
}

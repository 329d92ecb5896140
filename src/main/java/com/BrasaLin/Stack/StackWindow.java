package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Stacking window: holds the samples and offsets of the traces added to it, and stacks
 * ensembles along the linear moveout of a velocity model.
 */
public class StackWindow
{
	public ArrayList<float[]> traces = new ArrayList<float[]>();
	public ArrayList<Double> offsets = new ArrayList<Double>();
	public float sampleInterval = 4.0F;
	public float[] stack = new float[0];

	public int size()
	{
		return traces.size();
	}

	// amplitude of a trace at a time (ms) by linear interpolation; 0 outside the trace
	public static float sampleAt(float[] samples, float interval, double time)
	{
		double position = time / interval;
		int index = (int) Math.floor(position);
		if (index < 0 || index + 1 >= samples.length)
			return (index == samples.length - 1 && position == index) ? samples[index] : 0.0F;
		double fraction = position - index;
		return (float) (samples[index] * (1.0 - fraction) + samples[index + 1] * fraction);
	}

	// adds the live traces of the ensemble with their offsets
	public void addEnsemble(Ensemble ensemble, boolean clear)
	{
		try
		{
			if (clear)
			{
				traces.clear();
				offsets.clear();
			}
			int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (trace.killed || !trace.hasData()) continue;
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				sampleInterval = trace.data().getSampleInterval();
				traces.add(samples);
				offsets.add(offsetIndex < 0 ? 0.0 : Math.abs(trace.header().getDouble(offsetIndex)));
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// removes the linear moveout |offset| / velocity of each trace (velocity of the model at the trace,
	// at least minVelocity), shifted by startTime (ms), and stacks the corrected traces
	public float[] compute(Ensemble ensemble, ModelParameters model, float startTime, double minVelocity)
	{
		try
		{
			int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			int xIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.X);
			int yIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.Y);
			int count = 0;
			stack = new float[0];
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (trace.killed || !trace.hasData()) continue;
				float interval = trace.data().getSampleInterval();
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				double offset = offsetIndex < 0 ? 0.0 : Math.abs(trace.header().getDouble(offsetIndex));
				double x = xIndex < 0 ? 0.0 : trace.header().getDouble(xIndex);
				double y = yIndex < 0 ? 0.0 : trace.header().getDouble(yIndex);
				double velocity = Math.max(model.getPointCount() > 0 ? model.getValue(x, y, 0.0) : minVelocity, minVelocity);
				double shift = 1000.0 * offset / velocity - startTime;
				float[] corrected = new float[samples.length];
				for (int s = 0; s < samples.length; s++)
					corrected[s] = sampleAt(samples, interval, s * interval + shift);
				trace.data().insertArray(corrected, corrected.length);
				if (stack.length != corrected.length) stack = new float[corrected.length];
				for (int s = 0; s < corrected.length; s++)
					stack[s] += corrected[s];
				count++;
				sampleInterval = interval;
			}
			for (int s = 0; s < stack.length && count > 0; s++)
				stack[s] /= count;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return stack;
	}
}

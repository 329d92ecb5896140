/*
 * build replaces an ensemble's traces by partial offset stacks. It remembers the ensemble for
 * applyShift and puts the stacked arrays in a static list shared by every engine. Killed traces
 * and traces without data are skipped. Each remaining trace adds to every window its absolute
 * offset falls in, and a window that received no trace yields no output trace.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Builds partial offset stacks of an ensemble in place: stack k holds the mean of the traces
 * whose offset lies in [k * spacing, k * spacing + windowSize).
 */
public class StackEngine
{
	// the partial stacks last built by any engine
	protected static ArrayList<float[]> lastStacks = new ArrayList<float[]>();

	protected Ensemble ensemble;

	public static void reset()
	{
		lastStacks.clear();
	}

	public void build(Ensemble e, int stackCount, float windowSize, float spacing)
	{
		try
		{
			ensemble = e;
			int offsetIndex = e.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
			float[][] sums = new float[stackCount][];
			int[] fold = new int[stackCount];
			// Used only when no trace is summed; otherwise the interval of the last summed trace
			// is kept.
			float interval = 4.0F;
			for (int i = 0; i < e.traceCount(); i++)
			{
				EnsembleTrace trace = e.trace(i);
				if (trace.killed || !trace.hasData()) continue;
				double offset = Math.abs(trace.header().getDouble(offsetIndex));
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				interval = trace.data().getSampleInterval();
				for (int k = 0; k < stackCount; k++)
				{
					// Windows overlap when windowSize exceeds spacing: with spacing 100 and size
					// 150, offset 120 goes into stack 0 [0, 150) and stack 1 [100, 250).
					if (offset < k * spacing || offset >= k * spacing + windowSize) continue;
					// The first trace of a window sets its length; later traces are cut to it or
					// add only the samples they have.
					if (sums[k] == null) sums[k] = new float[samples.length];
					for (int s = 0; s < Math.min(samples.length, sums[k].length); s++)
						sums[k][s] += samples[s];
					fold[k]++;
				}
			}
			// Traces are cleared only after every sum is taken, since the sums are read from them.
			e.clearTraces(false);
			lastStacks.clear();
			for (int k = 0; k < stackCount; k++)
			{
				if (sums[k] == null) continue;
				for (int s = 0; s < sums[k].length; s++)
					sums[k][s] /= fold[k];
				EnsembleTrace trace = e.addTrace();
				// The output offset is the window centre: k = 2, spacing 100 and size 150 give
				// 275.
				trace.header().putDouble(offsetIndex, k * spacing + windowSize / 2.0);
				trace.data().insertArray(sums[k], sums[k].length);
				trace.data().setSampleInterval(interval);
				lastStacks.add(sums[k]);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// shifts the stacks by a time (ms)
	public void applyShift(double shift)
	{
		try
		{
			for (int i = 0; ensemble != null && i < ensemble.traceCount(); i++)
				ensemble.trace(i).data().addShiftToFirstSampleCoord((float) shift);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}

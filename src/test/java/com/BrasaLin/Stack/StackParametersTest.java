/*
 * Builds a synthetic gather whose pulse follows a linear moveout, and scans semblance with
 * StackParameters over a grid of velocities and intercept times. The tests check where the peak
 * falls, that a minimum trace count above the gather's size gives no result, and what profile is
 * stored for a station with too few live traces. That last test reuses one StackParameters for a
 * second gather to get that profile.
 */
package com.BrasaLin.Stack;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.io.File;

import org.junit.Test;

public class StackParametersTest
{
	// 20 traces, offsets 100 to 2000 m, a pulse arriving at 40 ms + offset / 2500 m/s
	protected static Ensemble gather()
	{
		Ensemble ensemble = new Ensemble();
		int offsetIndex = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
		for (int i = 1; i <= 20; i++)
		{
			double offset = 100.0 * i;
			// Worked number: at offset 1000 the pulse arrives at 40 + 1000 * 1000 / 2500 = 440 ms.
			double arrival = 40.0 + 1000.0 * offset / 2500.0;
			float[] samples = new float[400];
			for (int s = 0; s < samples.length; s++)
			{
				double t = (s * 4.0 - arrival) / 8.0;
				// A wavelet (1 - 2t²)·e^(-t²) in units of 8 ms, peaking at 1 exactly at the
				// arrival. The 400 samples of 4 ms reach 1600 ms, past the latest arrival at 840
				// ms.
				samples[s] = (float) ((1.0 - 2.0 * t * t) * Math.exp(-t * t));
			}
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(offsetIndex, offset);
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(4.0F);
		}
		return ensemble;
	}

	protected static StackParameters scan(int minimumTraces)
	{
		StackWindow window = new StackWindow();
		window.addEnsemble(gather(), true);
		StackParameters parameters = new StackParameters(window);
		parameters.setVelocityRange(1000.0, 4000.0);
		parameters.setVelocityCount(31);
		parameters.setTimeRange(0.0, 200.0);
		// The 0 to 200 time range in 4 ms steps includes the 40 ms intercept. The 4 ms step is
		// also the tolerance of the intercept check.
		parameters.setTimeStep(4.0);
		parameters.setWindowSize(12.0);
		parameters.compute(80, minimumTraces);
		return parameters;
	}

	@Test
	public void semblancePeaksAtTheMoveoutVelocityAndIntercept()
	{
		StackParameters parameters = scan(8);
		assertEquals(2500.0, parameters.getXValues(), 100.0);
		assertEquals(40.0, parameters.getYValues(), 4.0);
	}

	@Test
	public void tooFewTracesGiveNoSemblance()
	{
		// 21 is more than the 20 traces of the gather, so no velocity is picked and the result
		// stays 0.
		StackParameters parameters = scan(21);
		assertEquals(0.0, parameters.getXValues(), 0.0);
	}

	@Test
	public void aStationWithTooFewTracesGetsNoProfileAlongThePeakOfTheStationBefore() throws Exception
	{
		// as the semblance QC runs station after station with one calculator
		StackParameters parameters = scan(8);
		Ensemble few = gather();
		// Traces 5 to 19 are killed, leaving 5 live traces, fewer than the minimum of 8 passed
		// below.
		for (int i = 5; i < few.traceCount(); i++) few.trace(i).killed = true;
		parameters.window.addEnsemble(few, true);
		parameters.compute(80, 8);
		File file = File.createTempFile("stack", ".bin");
		file.deleteOnExit();
		TraceStack stack = new TraceStack(file.getPath());
		parameters.initialize(1, stack);
		parameters.storeProfile(0, stack);
		// Every value of the stored profile is expected to be 0. It must not be a profile along
		// the peak found for the previous gather.
		for (float value : stack.getRow(0)) assertEquals(0.0F, value, 0.0F);
	}
}

/*
 * Tests EnsembleHelper's first-arrival picker and its methods that keep or remove picks by limits.
 * Each trace is built to hold one short wavelet at a chosen sample, with an offset header. Picks
 * are read back from the FB trace header, where a removed or missing pick reads as NO_PICK.
 */
package com.BrasaLin.Ensemble;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.PickEvent;

import org.junit.Test;

public class EnsembleHelperTest
{
	// a trace of 100 samples 2 ms apart, quiet but for a wavelet that starts at the sample and peaks two samples later
	protected static void addTrace(Ensemble ensemble, int start, double offset)
	{
		float[] samples = new float[100];
		samples[start] = 0.5F;
		samples[start + 1] = 0.8F;
		samples[start + 2] = 1.0F;
		samples[start + 3] = -0.6F;
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(2.0F);
		trace.data().setFirstSampleCoord(0.0F);
		trace.header().putDouble(ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double), offset);
	}

	protected static float pick(Ensemble ensemble, int trace)
	{
		return ensemble.trace(trace).header().getFloat(ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, "FB"));
	}

	@Test
	public void thePickerFindsTheFirstArrivalAndItsPeak()
	{
		Ensemble ensemble = new Ensemble();
		addTrace(ensemble, 20, 50.0);
		addTrace(ensemble, 40, 150.0);

		// With NoEvent the picks land on each wavelet's first sample: 20 × 2 = 40 ms and 40 × 2 =
		// 80 ms.
		EnsembleHelper.applyPicker(ensemble, "FB", PickEvent.NoEvent, 0.4F, false, 0.0F, 0.0F, false, 0.0, 0.0);
		assertEquals(40.0F, pick(ensemble, 0), 0.0F);
		assertEquals(80.0F, pick(ensemble, 1), 0.0F);

		// With Peak, the first pick moves two samples on to 44 ms. The second trace, whose wavelet
		// is at 80 ms, is expected to get no pick under these arguments.
		EnsembleHelper.applyPicker(ensemble, "FB", PickEvent.Peak, 0.4F, false, 0.0F, 0.0F, false, 0.0, 60.0);
		assertEquals(44.0F, pick(ensemble, 0), 0.0F);
		assertEquals(EnsembleHelper.NO_PICK, pick(ensemble, 1), 0.0F);
	}

	@Test
	public void picksOutsideTheLimitsAreRemoved()
	{
		Ensemble ensemble = new Ensemble();
		addTrace(ensemble, 20, 50.0);
		addTrace(ensemble, 30, 150.0);
		addTrace(ensemble, 40, 250.0);
		EnsembleHelper.pickRange(ensemble, "FB", 0.0F, 200.0F);
		// The third trace's wavelet starts at sample 40, which is 80 ms. The expected 84 ms is its
		// peak, two samples later.
		assertEquals(84.0F, pick(ensemble, 2), 0.0F);

		EnsembleHelper.limitPicks(ensemble, "FB", 0.0F, 200.0F);
		assertEquals(EnsembleHelper.NO_PICK, pick(ensemble, 2), 0.0F);
		// The expected results remove trace 0's pick and keep trace 1's peak at 64 ms, which is
		// sample 30 + 2.
		EnsembleHelper.limitPickToRange(ensemble, "FB", 60.0F, 10.0F);
		assertEquals(EnsembleHelper.NO_PICK, pick(ensemble, 0), 0.0F);
		assertEquals(64.0F, pick(ensemble, 1), 0.0F);
	}
}

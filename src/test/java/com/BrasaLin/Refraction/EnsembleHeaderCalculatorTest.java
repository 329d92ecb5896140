/*
 * Runs computeSignedOffsets on one trace whose only header entry holds 0.5. The entry should end
 * up as 0.25, that is 0.5 × 0.5, with the fractions kept, and the trace samples should be left
 * unchanged.
 */
package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.Test;

public class EnsembleHeaderCalculatorTest
{
	// The shot and receiver values are doubles; their fractions count in the product and its sign
	@Test
	public void signedOffsetsUseTheFractionsOfTheHeaderValues() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// The only header entry, added with a null group and a null name.
		int index = ensemble.dictionary().addEntry(null, null, DataType.Double);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putDouble(index, 0.5);
		trace.data().insertArray(new float[] {1.0F}, 1);

		EnsembleHeaderCalculator.computeSignedOffsets(ensemble, false);

		assertEquals(0.25, trace.header().getDouble(index), 1e-9);
		float[] samples = new float[1];
		trace.data().copyToArray(samples);
		// The sample value 1.0 must come through unchanged.
		assertEquals(1.0F, samples[0], 0.0F);
	}
}

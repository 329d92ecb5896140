/*
 * Checks that FftAmplitudeAttribute's performWork, run after its editor widget has been built,
 * leaves a 256-sample sine trace's input samples in its traceSamples array.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.Test;

public class FftAmplitudeAttributeTest
{
	@Test
	public void theWorkGoesOverTheTracesAfterTheEditorIsOpened() throws Exception
	{
		// The shared RefractionContext counter is raised for this test and put back in finally, so
		// later tests see the old value even if an assert fails.
		int counter = RefractionContext.getCounter();
		RefractionContext.setCounter(counter + 1);
		try
		{
			FftAmplitudeAttribute attribute = new FftAmplitudeAttribute();
			attribute.editorWidget();
			Ensemble e = new Ensemble();
			EnsembleTrace t = e.addTrace();
			float[] values = new float[256];
			for (int i = 0; i < values.length; i++) values[i] = (float) Math.sin(i * 0.5);
			t.data().insertArray(values, values.length);
			t.data().setSampleInterval(1.0f);
			attribute.performWork(e);
			assertEquals(values[100], attribute.traceSamples[100], 0.0f);
		}
		finally
		{
			RefractionContext.setCounter(counter);
		}
	}
}

/*
 * Checks that a sequence of ensemble workers runs its workers over one ensemble, stops when one of
 * them throws, saves and reloads worker parameters, and reports worker changes to its own
 * listeners. Two small workers defined here do the work: GainWorker scales every sample by its
 * "gain" parameter, and KeepWorker reuses GainWorker's interface members and output field but
 * trims the ensemble to "count" traces. The shared input from makeEnsemble has three traces, each
 * holding the samples 1 and -2.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EnsembleWorker_SequenceTest
{
	//multiplies every sample by its "gain" parameter
	public static class GainWorker extends EnsembleWorker_Base
	{
		/**
		 * Stays null until work has run once, so outputValid reports false before the first run.
		 */
		protected Ensemble output;

		public String uniqueID() { return "test.gain"; }
		public boolean hasEditorWidget() { return false; }
		public JComponent editorWidget() { return null; }
		public void getParametersFromWidget() { }
		public void reloadEditorWidgetFromParams() { }
		public int outputCount() { return 1; }
		public boolean outputValid(int index) { return output != null; }
		public String outputName(int index) { return "gained"; }
		public Ensemble output(int index) { return output; }

		public void setGain(double gain)
		{
			parameters.double_put("gain", gain);
			// The broadcast of this worker with the key "gain" is what reaches a sequence
			// registered as a listener (see the last test).
			broadcast(this, "gain");
		}

		protected void work(Ensemble ensemble) throws Exception
		{
			// Defaults to 1.0 when unset, so an unset gain leaves the samples unchanged; it is
			// narrowed to float to match the sample type.
			float gain = (float) parameters.double_get("gain", 1.0);
			for(int i = 0; i < ensemble.traceCount(); i++)
			{
				// Samples are copied out, scaled and written back over the same length; a gain of
				// 3 turns {1, -2} into {3, -6}.
				float[] samples = new float[ensemble.trace(i).data().length()];
				ensemble.trace(i).data().copyToArray(samples);
				for(int j = 0; j < samples.length; j++)
					samples[j] *= gain;
				ensemble.trace(i).data().insertArray(samples, samples.length);
			}
			// The output is the input ensemble itself, changed in place.
			output = ensemble;
		}
	}

	//keeps the first "count" traces; fails when count is negative
	public static class KeepWorker extends GainWorker
	{
		public String uniqueID() { return "test.keep"; }

		protected void work(Ensemble ensemble) throws Exception
		{
			// Defaults to one trace when unset.
			int count = parameters.int_get("count", 1);
			if(count < 0)
				throw new Exception("negative count");
			// Removes from the end, so the first count traces stay; with count 2 and three traces,
			// index 2 is removed once.
			while(ensemble.traceCount() > count)
				ensemble.removeTrace(ensemble.traceCount() - 1);
			output = ensemble;
		}
	}

	static Ensemble makeEnsemble()
	{
		Ensemble ensemble = new Ensemble();
		for(int i = 0; i < 3; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(new float[] {1.0F, -2.0F}, 2);
		}
		return ensemble;
	}

	@Test
	public void twoWorkersRunInOrderOverAnEnsemble()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		GainWorker gain = new GainWorker();
		gain.setGain(3.0);
		KeepWorker keep = new KeepWorker();
		keep.parameters.int_put("count", 2);
		sequence.add(gain);
		sequence.add(keep);

		// Gain 3 and keep 2 leave two traces, and sample 1 of trace 1 becomes -2 * 3 = -6.
		Ensemble result = sequence.work(makeEnsemble());
		assertEquals(2, result.traceCount());
		float[] samples = new float[2];
		result.trace(1).data().copyToArray(samples);
		assertEquals(-6.0F, samples[1], 0.0F);
		// Adding a worker sets its sequence field to the sequence that holds it.
		assertTrue(sequence.worker(1).sequence == sequence);
	}

	@Test
	public void failingWorkerStopsTheSequenceWithItsMessage()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		KeepWorker keep = new KeepWorker();
		keep.parameters.int_put("count", -1);
		sequence.add(keep);
		sequence.add(new GainWorker());
		// The keep worker throws on count -1, so work returns null and the exception's message is
		// kept on that worker.
		assertNull(sequence.work(makeEnsemble()));
		assertFalse(keep.success);
		assertEquals("negative count", keep.errorMessage);
	}

	@Test
	public void workersSavedInXmlAndLoadedKeepTheirParameters() throws Exception
	{
		GainWorker gain = new GainWorker();
		gain.setGain(2.5);
		// A nested parameter tree is included so the XML round trip is checked for subtrees as
		// well as top-level values.
		gain.parameters.ParameterTree_get("window").int_put("length", 40);

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element node = document.createElement("worker");
		document.appendChild(node);
		gain.saveParametersInXmlNode(node);

		GainWorker loaded = new GainWorker();
		loaded.readParametersFromXmlNode(node);
		assertEquals(2.5, loaded.parameters.double_get("gain", 0.0), 0.0);
		assertEquals(40, loaded.parameters.ParameterTree_get("window").int_get("length", 0));

		// The clone keeps its subclass as well as its parameter values.
		EnsembleWorker_Base clone = gain.cloneWithParameterTree();
		assertTrue(clone instanceof GainWorker);
		assertEquals(2.5, clone.parameters.double_get("gain", 0.0), 0.0);
	}

	@Test
	public void workerChangeMarksTheSequenceModifiedAndTellsItsListeners()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		GainWorker gain = new GainWorker();
		// Registering the sequence with the worker is what lets setGain's broadcast reach the
		// sequence.
		gain.addListener(sequence);
		sequence.add(gain);
		// Cleared first, so the later check on modified shows that the gain change set it.
		sequence.setDirty(false);
		ArrayList<Object> heard = new ArrayList<Object>();
		sequence.addListener(new GenericObjectListener.Listener()
		{
			public void handleGenericObjectListener(Object source, Object message) { heard.add(source); heard.add(message); }
		});
		// While loading is true, a worker change sends nothing to the sequence's listeners.
		sequence.loading = true;
		gain.setGain(2.0);
		assertTrue(heard.isEmpty());
		sequence.loading = false;
		// Once loading is false, the change marks the sequence modified, and the sequence passes
		// on itself with SequenceModified.
		gain.setGain(4.0);
		assertTrue(sequence.modified);
		assertSame(sequence, heard.get(0));
		assertEquals(EnsembleWorker_Sequence.MessageType.SequenceModified, heard.get(1));
	}
}

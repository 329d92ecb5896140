/*
 * Runs the registered ensemble workers one by one on small synthetic ensembles and compares their
 * output samples or trace headers with values worked out from the input. Workers are cloned from
 * WorkerRegistry by unique ID and chained into a Processing sequence. Source workers are driven
 * through prepareSource, hasMoreEnsembles and nextEnsemble, in that order. The helpers build each
 * trace from a function of time at 1 ms sampling and read samples and headers back. RMS is taken
 * over a window away from the trace ends.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeAgc;
import com.BrasaLin.Ensemble.Worker.Attribute.FftAmplitudeAttribute;
import com.BrasaLin.Ensemble.Worker.Import.GridImportWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.HybridTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftWorker;
import com.BrasaLin.Ensemble.Worker.Output.HeaderValueFileWriter;
import com.BrasaLin.Ensemble.Worker.Output.TraceHeaderMergeWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWaveletWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeClip;
import com.BrasaLin.Ensemble.Worker.Export.ExportSegy;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Ensemble.Worker.Filter.ButterworthFilter;
import com.BrasaLin.Ensemble.Worker.Filter.LowPassFilter;
import com.BrasaLin.Ensemble.Worker.Filter.MedianFilter;
import com.BrasaLin.Ensemble.Worker.Filter.NotchFilter;
import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilter;
import com.BrasaLin.Ensemble.Worker.Geometry.GeometryAssign;
import com.BrasaLin.Ensemble.Worker.Import.ImportSeg2;
import com.BrasaLin.Ensemble.Worker.Import.ImportSegy;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsApply;
import com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShiftsFit;
import com.BrasaLin.Ensemble.Worker.Picker.PickerExtra;
import com.BrasaLin.Ensemble.Worker.Picker.PickerReview;
import com.BrasaLin.Ensemble.Worker.Picker.StaLtaPicker;
import com.BrasaLin.Ensemble.Worker.QC.QcEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.QC.QcSpike;
import com.BrasaLin.Ensemble.Worker.Stacks.StackMean;
import com.BrasaLin.Ensemble.Worker.Synthetic.RefractionArrays;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticRicker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticSine;
import com.BrasaLin.Ensemble.Worker.TimeShift.TimeShiftApply;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenuTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.DoubleUnaryOperator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnsembleWorkersTest
{
	/**
	 * TemporaryFolder gives each test a fresh directory, which JUnit deletes after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The worker as a loaded sequence gets it: a copy of the registered worker of that ID. */
	static EnsembleWorker_Base worker(Class<? extends EnsembleWorker_Base> kind) throws Exception
	{
		// A throwaway instance supplies the unique ID. The class check then catches a registry
		// entry of a different class stored under that ID.
		EnsembleWorker_Base registered = WorkerRegistry.getInstance().cloneWorker(kind.getDeclaredConstructor().newInstance().uniqueID());
		assertEquals(kind, registered.getClass());
		return registered;
	}

	@Test
	public void theRegistryOffersTheWorkersByGroup() throws Exception
	{
		WorkerRegistry registry = WorkerRegistry.getInstance();
		assertTrue(registry.getWorkerNames(false, EnsembleWorker_Sequence.SequenceType.Processing).contains("Filter"));
		assertTrue(registry.getWorkersByName("Filter").stream().anyMatch(w -> w instanceof NotchFilter));
		// Each listed class must be known to the registry by its fully qualified name.
		for (Class<?> kind : new Class<?>[] { FftAmplitudeAttribute.class, GridImportWorker.class, ModelTimeShiftWorker.class,
			com.BrasaLin.Ensemble.Worker.ModelTimeShifts.TimeShiftWorker.class, HybridTimeShiftWorker.class, HeaderValueFileWriter.class,
			TraceHeaderMergeWorker.class, StackWorker.class, SyntheticWaveletWorker.class })
			assertTrue(kind.getName(), registry.hasWorkerClass(kind.getName()));
	}

	/** Runs the ensemble through a sequence of the workers, as the ensemble panel does. */
	static Ensemble run(Ensemble input, EnsembleWorker_Base... workers)
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		for (EnsembleWorker_Base w : workers) sequence.add(w);
		Ensemble output = sequence.work(input);
		assertNotNull(output);
		return output;
	}

	/** One trace a function of time (ms), 1 ms samples. */
	@SafeVarargs
	static Ensemble ensemble(int samples, DoubleUnaryOperator... traces)
	{
		Ensemble e = new Ensemble();
		for (DoubleUnaryOperator f : traces)
		{
			float[] values = new float[samples];
			// Sample i is the function's value at i ms, because the interval is set to 1 ms below.
			for (int i = 0; i < samples; i++) values[i] = (float) f.applyAsDouble(i);
			EnsembleTrace t = e.addTrace();
			t.data().insertArray(values, samples);
			t.data().setSampleInterval(1.0f);
		}
		return e;
	}

	static float[] samples(Ensemble e, int trace)
	{
		// The array is sized by the trace's current length, so it holds every sample.
		float[] v = new float[e.trace(trace).data().length()];
		e.trace(trace).data().copyToArray(v);
		return v;
	}

	static double rms(float[] v, int from, int to)
	{
		double s = 0;
		// The sum is taken in double. from is inclusive and to exclusive; equal bounds divide 0 by
		// 0, which gives NaN.
		for (int i = from; i < to; i++) s += v[i] * (double) v[i];
		return Math.sqrt(s / (to - from));
	}

	static DoubleUnaryOperator sine(double hz, double amplitude)
	{
		// t is in ms, so hz × t / 1000 counts cycles. For example, a 20 Hz sine completes one
		// cycle every 50 samples.
		return t -> amplitude * Math.sin(2 * Math.PI * hz * t / 1000.0);
	}

	static void setOffsets(Ensemble e, double... offsets)
	{
		int c = e.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
		// Offsets are written to traces 0, 1, 2 and so on, in order.
		for (int i = 0; i < offsets.length; i++) e.trace(i).header().putDouble(c, offsets[i]);
	}

	static float header(Ensemble e, int trace, String table, String column)
	{
		return e.trace(trace).header().getFloat(e.dictionary().getEntryIndex(table, column));
	}

	// the header values of an ensemble are on disk once the worker has written it
	@Test
	public void headerValueWriterPutsEveryValueOnDisk() throws Exception
	{
		HeaderValueFileWriter writer = new HeaderValueFileWriter();
		writer.setHeaderValue("values.txt");
		// the worker's keys are its blanked string table: the output folder and its flag share the blank slot
		writer.sharedData.values.put(null, folder.getRoot().getPath() + File.separator);
		Ensemble e = ensemble(10, t -> 0, t -> 0, t -> 0);
		// The traces hold 7, 8 and 9 in a column named like the file. The file is expected to list
		// them one per line, in trace order.
		int c = e.dictionary().addEntry(null, "values.txt", DataType.Int);
		for (int i = 0; i < 3; i++) e.trace(i).header().putInt(c, 7 + i);
		writer.performWork(e);
		assertEquals(Arrays.asList("7", "8", "9"), Files.readAllLines(new File(folder.getRoot(), "values.txt").toPath()));
	}

	@Test
	public void agcEqualisesLoudAndQuietTraces() throws Exception
	{
		// The two amplitudes differ by a factor of 10^4. After AGC, their RMS over samples 200 to
		// 800 must agree within 1%, and the loud trace's RMS must lie between 1 and 2.
		Ensemble out = run(ensemble(1000, sine(20, 100.0), sine(20, 0.01)), worker(AmplitudeAgc.class));
		double loud = rms(samples(out, 0), 200, 800), quiet = rms(samples(out, 1), 200, 800);
		assertEquals(1.0, loud / quiet, 0.01);
		assertTrue(loud > 1.0 && loud < 2.0);
	}

	@Test
	public void clipLimitsTheAmplitude() throws Exception
	{
		EnsembleWorker_Base clip = worker(AmplitudeClip.class);
		// On a 10 Hz sine of amplitude 2, sample 25 is a quarter cycle (value 2) and sample 75
		// three quarters (value −2). A LEVEL of 0.5 should bring them to 0.5 and −0.5.
		clip.parameters.double_put(AmplitudeClip.LEVEL, 0.5);
		float[] v = samples(run(ensemble(200, sine(10, 2.0)), clip), 0);
		assertEquals(0.5, v[25], 1e-6);
		assertEquals(-0.5, v[75], 1e-6);
	}

	@Test
	public void lowPassRemovesTheHighFrequencySine() throws Exception
	{
		// The input is 5 Hz plus 200 Hz. With default parameters, only the 5 Hz part should
		// remain, within 0.02, from sample 100 to 899.
		Ensemble out = run(ensemble(1000, t -> Math.sin(2 * Math.PI * 5 * t / 1000.0) + Math.sin(2 * Math.PI * 200 * t / 1000.0)), worker(LowPassFilter.class));
		float[] v = samples(out, 0);
		for (int i = 100; i < 900; i++) assertEquals(Math.sin(2 * Math.PI * 5 * i / 1000.0), v[i], 0.02);
	}

	@Test
	public void butterworthPassesTheBandAndStopsBothSides() throws Exception
	{
		// The three traces carry 1, 30 and 300 Hz. A unit sine's RMS is √0.5 ≈ 0.707, so only the
		// 30 Hz trace should keep its level over the middle second.
		Ensemble out = run(ensemble(2000, sine(1, 1.0), sine(30, 1.0), sine(300, 1.0)), worker(ButterworthFilter.class));
		assertEquals(0.0, rms(samples(out, 0), 500, 1500), 0.05);
		assertEquals(Math.sqrt(0.5), rms(samples(out, 1), 500, 1500), 0.05);
		assertEquals(0.0, rms(samples(out, 2), 500, 1500), 0.01);
	}

	@Test
	public void notchRemovesPowerLineNoiseOnly() throws Exception
	{
		// The 50 Hz trace is expected to drop to near zero, while the 20 Hz trace keeps its RMS of
		// √0.5.
		Ensemble out = run(ensemble(2000, sine(50, 1.0), sine(20, 1.0)), worker(NotchFilter.class));
		assertEquals(0.0, rms(samples(out, 0), 500, 1500), 0.05);
		assertEquals(Math.sqrt(0.5), rms(samples(out, 1), 500, 1500), 0.05);
	}

	@Test
	public void medianRemovesASpikeAndSmoothingAveragesIt() throws Exception
	{
		DoubleUnaryOperator spike = t -> (t == 50) ? 10.0 : 1.0;
		// A single 10 at sample 50 in a flat trace of 1s: the median filter's output at that
		// sample is the background 1.
		assertEquals(1.0, samples(run(ensemble(100, spike), worker(MedianFilter.class)), 0)[50], 1e-6);
		EnsembleWorker_Base smoothing = worker(SmoothingFilter.class);
		// The expected value 1 + 9/11 = 20/11 ≈ 1.818 is the mean of 11 samples, ten of 1 and the
		// spike of 10. Sample 80 is far enough from the spike to stay at 1.
		smoothing.parameters.double_put(SmoothingFilter.WINDOW, 10.0);
		float[] v = samples(run(ensemble(100, spike), smoothing), 0);
		assertEquals(1.0 + 9.0 / 11.0, v[50], 1e-5);
		assertEquals(1.0, v[80], 1e-6);
	}

	@Test
	public void staLtaPickerFindsTheOnsetOfAnArrival() throws Exception
	{
		// Each trace has noise of amplitude 0.001 before its onset and a unit 30 Hz sine after it,
		// starting at 180 and 250 ms. The phase of 0.3 makes the first arrival sample non-zero.
		// Picks must fall within 2 ms of the onset.
		Ensemble e = ensemble(500, t -> (t < 180) ? 0.001 * Math.sin(t * 1.7) : Math.sin(2 * Math.PI * 30 * (t - 180) / 1000.0 + 0.3),
			t -> (t < 250) ? 0.001 * Math.cos(t * 2.3) : Math.sin(2 * Math.PI * 30 * (t - 250) / 1000.0 + 0.3));
		Ensemble out = run(e, worker(StaLtaPicker.class));
		assertEquals(180.0, header(out, 0, Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK), 2.0);
		assertEquals(250.0, header(out, 1, Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK), 2.0);
	}

	@Test
	public void peakAfterPickAndPickReviewWorkOnThePicks() throws Exception
	{
		// arrivals on a line t = 10 + offset / 2 except the third trace, 40 ms late
		double[] offsets = { 20, 40, 60, 80, 100 };
		Ensemble e = ensemble(300, t -> 0, t -> 0, t -> 0, t -> 0, t -> 0);
		setOffsets(e, offsets);
		int pick = e.dictionary().addEntry(Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK, DataType.Float);
		for (int i = 0; i < 5; i++)
		{
			// The picks are 20, 30, 80 (40 ms late), 50 and 60 ms. A spike of 5 sits 7 samples
			// after each pick, so trace 0's peak is at 27 ms.
			float time = (float) (10 + offsets[i] / 2 + ((i == 2) ? 40 : 0));
			e.trace(i).header().putFloat(pick, time);
			float[] v = samples(e, i);
			v[(int) time + 7] = 5.0f;
			e.trace(i).data().insertArray(v, v.length);
		}
		// The first worker is expected to write PEAK at the spike. The second clears the off-line
		// pick of trace 2 and leaves trace 1's 30 ms.
		Ensemble out = run(e, worker(PickerExtra.class), worker(PickerReview.class));
		assertEquals(27.0, header(out, 0, Tools_Ensemble.TRACE, "PEAK"), 1e-6);
		assertEquals(EnsembleHelper.NO_PICK, header(out, 2, Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK), 0.0);
		assertEquals(30.0, header(out, 1, Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK), 0.0);
	}

	@Test
	public void modelShiftsFitThePicksAndFlattenThem() throws Exception
	{
		Ensemble e = ensemble(100, t -> 0, t -> 0, t -> 0);
		setOffsets(e, 100, 200, 300);
		int pick = e.dictionary().addEntry(Tools_Ensemble.TRACE, EnsembleHelper.DEFAULT_PICK, DataType.Float);
		float[] picks = { 60, 115, 160 };
		for (int i = 0; i < 3; i++) e.trace(i).header().putFloat(pick, picks[i]);
		Ensemble out = run(e, worker(ModelTimeShiftsFit.class), worker(ModelTimeShiftsApply.class));
		// least-squares line 11.67 + 0.5 * offset (2000 m/s): the middle pick is 3.33 ms late and is shifted up by that
		assertEquals(2000.0, header(out, 0, Tools_Ensemble.TRACE, ModelTimeShiftsFit.VELOCITY), 1e-3);
		assertEquals(10.0 / 3.0, header(out, 1, Tools_Ensemble.TRACE, ModelTimeShiftsFit.SHIFT), 1e-4);
		// The first-sample shift is the negative of the SHIFT header, so the late trace is moved
		// earlier by 10/3 ms.
		assertEquals(-10.0 / 3.0, out.trace(1).data().getTotalFirstSampleShifts(), 1e-4);
	}

	@Test
	public void timeShiftMovesEveryTrace() throws Exception
	{
		EnsembleWorker_Base shift = worker(TimeShiftApply.class);
		// A SHIFT of 12 moves every trace's first sample from 0 to 12 ms. The shift is read back
		// through the coordinate that includes shifts.
		shift.parameters.double_put(TimeShiftApply.SHIFT, 12.0);
		Ensemble out = run(ensemble(10, t -> 1, t -> 2), shift);
		assertEquals(12.0, out.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-6);
	}

	@Test
	public void meanStackAveragesTheLiveTraces() throws Exception
	{
		Ensemble e = ensemble(10, t -> 1, t -> 3, t -> 100);
		// Trace 2 is killed, so its 100s are left out. The stack is (1 + 3) / 2 = 2, with a fold
		// of 2.
		e.trace(2).killed = true;
		Ensemble out = run(e, worker(StackMean.class));
		assertEquals(1, out.traceCount());
		assertEquals(2.0, samples(out, 0)[5], 1e-6);
		assertEquals(2, out.trace(0).header().getInt(out.dictionary().getEntryIndex(Tools_Ensemble.TRACE, StackMean.FOLD)));
	}

	@Test
	public void qcFlagsTheNoisyTraceAndRemovesSpikes() throws Exception
	{
		// Trace 0 is quiet only for its first 50 ms, trace 1 is a slower sine throughout, and
		// trace 2 has one spike of 50 at 200 ms. Only trace 1 is expected to be marked noisy, and
		// the spike must be counted once and damped below 1.
		Ensemble e = ensemble(400, t -> (t < 50) ? 0.01 : Math.sin(t), t -> Math.sin(t * 0.7), t -> (t == 200) ? 50.0 : Math.sin(t));
		Ensemble out = run(e, worker(QcEnsembleWorker.class), worker(QcSpike.class));
		assertFalse(out.trace(0).noisy);
		assertTrue(out.trace(1).noisy);
		assertEquals(1.0, header(out, 0, Tools_Ensemble.TRACE, QcEnsembleWorker.WEIGHT), 1e-6);
		assertEquals(1, out.trace(2).header().getInt(out.dictionary().getEntryIndex(Tools_Ensemble.TRACE, QcSpike.SPIKES)));
		assertTrue(Math.abs(samples(out, 2)[200]) < 1.0);
	}

	@Test
	public void geometryAssignPlacesTheSpreadAndTheOffsets() throws Exception
	{
		EnsembleWorker_Base geometry = worker(GeometryAssign.class);
		// Trace 2 is expected at receiver X 10 with offset 20, which is 10 − (−10).
		geometry.parameters.double_put(GeometryAssign.KEYS[0], -10.0);
		Ensemble out = run(ensemble(10, t -> 0, t -> 0, t -> 0), geometry);
		assertEquals(10.0, header(out, 2, Tools_Ensemble.RECEIVER, Tools_Ensemble.X), 1e-6);
		assertEquals(20.0, header(out, 2, Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET), 1e-6);
	}

	@Test
	public void refractionSpreadHasTheHeadWaveBeyondTheCrossover() throws Exception
	{
		EnsembleWorker_Base source = worker(RefractionArrays.class);
		// prepareSource has to succeed before hasMoreEnsembles and nextEnsemble are used. This
		// source yields one 48-trace shot and then no more.
		assertTrue(source.prepareSource() && source.hasMoreEnsembles());
		Ensemble shot = source.nextEnsemble();
		assertEquals(48, shot.traceCount());
		// 5 m receivers, V1 600, V2 2000, H 10 (crossover 27.3 m): at 25 m the direct wave (41.7 ms), at 100 m the head wave (50 + 31.8 ms)
		assertEquals(1000.0 * 25 / 600, header(shot, 5, Tools_Ensemble.TRACE, RefractionArrays.ARRIVAL), 1e-3);
		assertEquals(81.8, header(shot, 20, Tools_Ensemble.TRACE, RefractionArrays.ARRIVAL), 0.1);
		assertFalse(source.hasMoreEnsembles());
	}

	@Test
	public void rickerSourceMakesShotsWithoutItsEditorOpened() throws Exception
	{
		// Built directly, without the registry or its editor, so only the defaults set by its
		// constructor are in place.
		SyntheticRicker source = new SyntheticRicker();
		assertTrue(source.prepareSource() && source.hasMoreEnsembles());
		assertTrue(source.nextEnsemble().traceCount() > 0);
	}

	@Test
	public void segyExportEditorKeepsASampleRateBelowOne() throws Exception
	{
		SegyExportWorker export = new SegyExportWorker();
		// every parameter name of its blanked string table is null: the rate, put last, is the one value
		export.parameters.double_put(null, 0.5);
		// Building the editor and then reading the parameters back from it must leave the rate at
		// 0.5.
		export.editorWidget();
		export.getParametersFromWidget();
		assertEquals(0.5, export.parameters.double_get(null), 0.0);
	}

	@Test
	public void gridImportSamplesTheStackModelOverTheGrid() throws Exception
	{
		// Opens a project in a new folder, which RefractionContext.getInstance then returns. The
		// inline bin of 10 and a stack named stack are set before the worker is prepared.
		PickingMenuTest.openProject(folder.newFolder("grid"));
		RefractionContext project = RefractionContext.getInstance();
		project.parameters().double_put("grid inline bin", 10.0);
		project.getStackCatalog().createStack("stack");
		GridImportWorker grid = new GridImportWorker();
		assertTrue(grid.prepareSource() && grid.hasMoreEnsembles());
		assertEquals(1, grid.nextEnsemble().traceCount());
	}

	@Test
	public void gridImportGivesEveryPositionOfTheGrid() throws Exception
	{
		PickingMenuTest.openProject(folder.newFolder("grid"));
		RefractionContext project = RefractionContext.getInstance();
		project.parameters().double_put("grid inline bin", 10.0);
		project.getStackCatalog().createStack("stack");
		// inlines and crosslines 0 to 2: nine positions
		float[] values = { 0f, 2f, 1f };
		for (int row = 0; row < values.length; row++) project.getTraceData().traceTable().putFloat(row, 0, values[row]);
		GridImportWorker grid = new GridImportWorker();
		assertTrue(grid.prepareSource());
		int count = 0;
		while (grid.hasMoreEnsembles()) count++;
		assertEquals(9, grid.getTotalCount());
		assertEquals(9, count);
	}

	@Test
	public void importSegyReadsWhatExportSegyWrote() throws Exception
	{
		String file = new File(folder.getRoot(), "sine.sgy").getPath();
		EnsembleWorker_Base sine = worker(SyntheticSine.class);
		// Sets two of SyntheticSine's keys to 2 and 3. The reader below expects two ensembles of
		// three traces each.
		sine.parameters.double_put(SyntheticSine.KEYS[3], 2.0);
		sine.parameters.double_put(SyntheticSine.KEYS[2], 3.0);
		EnsembleWorker_Base export = worker(ExportSegy.class);
		export.parameters.string_put(ExportSegy.FILE, file);
		// The sine source and the SEG-Y writer run together as one sequence action, which writes
		// the file the reader then opens.
		EnsembleSequenceAction action = new EnsembleSequenceAction();
		action.workerSequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		action.workerSequence.add(sine);
		action.workerSequence.add(export);
		assertTrue(action.perform(new ActionQueue()));

		EnsembleWorker_Base reader = worker(ImportSegy.class);
		reader.parameters.string_put(ImportSegy.FILE, file);
		assertTrue(reader.prepareSource());
		int count = 0;
		while (reader.hasMoreEnsembles())
		{
			Ensemble e = reader.nextEnsemble();
			assertEquals(3, e.traceCount());
			// Shot IDs are expected to count from 1 with each ensemble read, on trace 2's header.
			assertEquals(count + 1, (int) header(e, 2, Tools_Ensemble.SHOT, Tools_Ensemble.ID));
			// The expected value is sin(2π · 10 · 0.05) = sin π, which is zero to within float
			// rounding.
			assertEquals(Math.sin(2 * Math.PI * 10 * 0.05), samples(e, 2)[25], 1e-5);
			count++;
		}
		assertEquals(2, count);
	}

	@Test
	public void importSeg2ReadsTheTracesAndTheirKeywords() throws Exception
	{
		// file descriptor, one trace pointer, one trace descriptor with two keyword strings, 4 float samples
		ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		// SEG-2 file descriptor: block ID 0x3a55, revision 1, a 4-byte trace pointer block and one
		// trace. The pointer at byte 32 gives the trace descriptor at byte 40.
		b.putShort(0, (short) 0x3a55).putShort(2, (short) 1).putShort(4, (short) 4).putShort(6, (short) 1).putInt(32, 40);
		// Trace descriptor: block ID 0x4422 and a length of 96, so the data start at 40 + 96 =
		// 136. It also gives a 16-byte data block, 4 samples and format code 4.
		b.putShort(40, (short) 0x4422).putShort(42, (short) 96).putInt(44, 16).putInt(48, 4).put(52, (byte) 4);
		byte[] a = "SAMPLE_INTERVAL 0.002\0".getBytes(), r = "RECEIVER_LOCATION 25\0".getBytes();
		// The strings start 32 bytes into the descriptor. Each is preceded by its length including
		// the two length bytes, and a zero length ends the list.
		b.putShort(72, (short) (a.length + 2)).position(74);
		b.put(a).putShort((short) (r.length + 2)).put(r).putShort((short) 0);
		for (int i = 0; i < 4; i++) b.putFloat(136 + 4 * i, i + 1.5f);
		File file = folder.newFile("shot.sg2");
		Files.write(file.toPath(), b.array());

		EnsembleWorker_Base reader = worker(ImportSeg2.class);
		// FILE holds the folder, not a single file; the reader picks up the .sg2 file inside it.
		reader.parameters.string_put(ImportSeg2.FILE, folder.getRoot().getPath());
		assertTrue(reader.prepareSource() && reader.hasMoreEnsembles());
		Ensemble e = reader.nextEnsemble();
		assertEquals(1, e.traceCount());
		// The interval of 0.002 s is expected as 2 ms and RECEIVER_LOCATION 25 as an offset of 25.
		// Sample 3 is 3 + 1.5 = 4.5.
		assertEquals(2.0, e.trace(0).data().getSampleInterval(), 1e-6);
		assertEquals(25.0, header(e, 0, Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET), 1e-6);
		assertEquals(4.5, samples(e, 0)[3], 1e-6);
		assertFalse(reader.hasMoreEnsembles());
	}

	@Test
	public void importSeg2GoesOnPastAFileItCannotRead() throws Exception
	{
		// a.sg2 holds a sample format the reader does not support, b.sg2 one trace of 4 float samples
		for (String name : new String[] { "a.sg2", "b.sg2" })
		{
			ByteBuffer b = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN);
			// Only the block IDs, the trace count, the pointer to byte 40, the sample count and
			// the format code are set. A descriptor length of 32 puts the four samples at bytes 72
			// to 87, the end of the 88-byte buffer.
			b.putShort(0, (short) 0x3a55).putShort(6, (short) 1).putInt(32, 40);
			b.putShort(40, (short) 0x4422).putShort(42, (short) 32).putInt(48, 4).put(52, (byte) (name.startsWith("a") ? 3 : 4));
			Files.write(folder.newFile(name).toPath(), b.array());
		}
		EnsembleWorker_Base reader = worker(ImportSeg2.class);
		reader.parameters.string_put(ImportSeg2.FILE, folder.getRoot().getPath());
		assertTrue(reader.prepareSource() && reader.hasMoreEnsembles());
		// b.sg2 is expected as shot ID 2 even though a.sg2 produced no ensemble, and the source
		// then ends.
		assertEquals(2.0, header(reader.nextEnsemble(), 0, Tools_Ensemble.SHOT, Tools_Ensemble.ID), 0.0);
		assertFalse(reader.hasMoreEnsembles());
	}
}

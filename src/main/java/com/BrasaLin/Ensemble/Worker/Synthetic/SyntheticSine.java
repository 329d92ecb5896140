/*
 * Generates ensembles of identical sine-wave traces as a source, one ensemble per hasMoreEnsembles
 * call until the configured count is reached. Each call builds a new ensemble with a shot id
 * column holding the ensemble number and a CHANNEL column numbering traces from 1. It fills one
 * sample array from the frequency, amplitude and sample interval and inserts that array into every
 * trace. prepareSource and resetInputWorker rewind the counter, and nextEnsemble returns the
 * ensemble built by the last call. Six numeric settings are edited in a grid of text fields and
 * stored through parameters.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Ensemble source: ensembles of sine-wave traces of one frequency and amplitude, for trying a sequence out. */
public class SyntheticSine extends EnsembleWorker_Base implements ActionListener {

	protected Ensemble ensemble = new Ensemble();
	/**
	 * Zero-based count of ensembles already built; the shot id written is this plus one, and
	 * hasMoreEnsembles stops when it reaches the Ensembles setting.
	 */
	protected int ensembleIndex = 0;
	protected LinearLayoutWidget editorLayout;
	protected JTextField[] fields;

	/**
	 * KEYS and DEFAULTS are parallel arrays read through value(index), so a new setting needs an
	 * entry at the same position in both.
	 */
	public static final String[] KEYS = { "Frequency (Hz)", "Amplitude", "Traces per ensemble", "Ensembles", "Samples per trace", "Sample interval (ms)" };
	protected static final double[] DEFAULTS = { 10.0, 1.0, 24, 1, 500, 2.0 };
	public static final String CHANNEL = "CHANNEL";

	public SyntheticSine() {
		try {
			name = "Synthetic";
			category = "Sine waves";
			label = "Sine waves";
			description = "Ensembles of sine-wave traces";
			acceptsInput = false;
			isSource = true;
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return "SyntheticSine"; }

	protected double value(int index) {
		return parameters.double_get(KEYS[index], DEFAULTS[index]);
	}

	public boolean prepareSource() {
		ensembleIndex = 0;
		return true;
	}

	public boolean hasMoreEnsembles() {
		try {
			// The Ensembles count is truncated; once reached, no new ensemble is built and the
			// previous one stays in the field.
			if (ensembleIndex >= (int) value(3)) return false;
			double frequency = value(0);
			float amplitude = (float) value(1);
			int samples = (int) value(4);
			float interval = (float) value(5);

			ensemble = new Ensemble();
			int shotColumn = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
			int channelColumn = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, CHANNEL, DataType.Int);
			// One sample array is computed per ensemble and inserted into each trace, since all
			// traces are meant to be identical.
			float[] values = new float[samples];
			for (int i = 0; i < samples; i++)
				values[i] = amplitude * (float) Math.sin(2.0 * Math.PI * frequency * i * interval / 1000.0);
			// Traces per ensemble is truncated; zero gives an ensemble with a dictionary but no
			// traces.
			for (int t = 0; t < (int) value(2); t++) {
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(shotColumn, ensembleIndex + 1);
				trace.header().putInt(channelColumn, t + 1);
				trace.data().insertArray(values, samples);
				trace.data().setSampleInterval(interval);
				trace.data().setFirstSampleCoord(0.0f);
			}
			ensembleIndex++;
			return true;
		} catch (Exception e) {
			// A failure is logged and the method returns false, which ends the source like
			// reaching the count.
			ExceptionMonitor.add(e);
		}
		return false;
	}

	public Ensemble nextEnsemble() { return ensemble; }

	/**
	 * The max with 1 avoids a division by zero when Ensembles is set to 0.
	 */
	public double percentDone() { return 100.0 * ensembleIndex / Math.max(1.0, value(3)); }

	public void resetInputWorker() { ensembleIndex = 0; }

	public void actionPerformed(ActionEvent event) {
		try {
			getParametersFromWidget();
			broadcast(this, KEYS[0]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) return;
			for (int i = 0; i < KEYS.length; i++)
				parameters.double_put(KEYS[i], Tools_Widget.extractDouble(fields[i], DEFAULTS[i], 0.0, 100000.0));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
				fields = new JTextField[KEYS.length];
				for (int i = 0; i < KEYS.length; i++) {
					fields[i] = new JTextField();
					fields[i].addActionListener(this);
					grid.addSimple(i, new JLabel(KEYS[i]), fields[i]);
				}
				// Shows each stored value, or its default, as decimal text.
				reloadEditorWidgetFromParams();
				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {
		if (fields == null) return;
		for (int i = 0; i < KEYS.length; i++) fields[i].setText(Double.toString(value(i)));
	}

	protected void work(Ensemble input) throws Exception {
		// The input is passed straight through as the output.
		ensemble = input;
	}

	public int outputCount() { return 1; }

	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }

	public String outputName(int index) throws Exception { return (index == 0) ? "Sine waves" : ""; }

	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
}

/*
 * Generates synthetic shot gathers, one ensemble per shot, for a straight receiver line over a
 * single layer above a faster refractor. prepareSource resets the shot counter. Each
 * hasMoreEnsembles call then builds the next shot's ensemble into the field that nextEnsemble
 * returns, and returns false once the configured number of shots is reached or an exception
 * occurs. For each receiver, firstArrival gives the earlier of the direct and head wave times at
 * its offset, and a Ricker wavelet is centred there. Shot and receiver ids, coordinates and that
 * time go into the headers. Ten numeric settings are edited in a grid of text fields.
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
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Ensemble source: shot records of a line of receivers over a layer of velocity V1 and thickness H on a refractor of
 * velocity V2. Each trace holds a Ricker wavelet at the first arrival, the direct wave or the head wave, whichever comes
 * first; the arrival time is kept in the header TRACE ARRIVAL.
 */
public class RefractionArrays extends EnsembleWorker_Base implements ActionListener {

	/**
	 * Holds the gather built by the latest hasMoreEnsembles call, or the input of work, replaced
	 * each time.
	 */
	protected Ensemble ensemble = new Ensemble();
	/**
	 * Zero-based index of the next shot to build; the header id written is this plus one.
	 */
	protected int shotIndex = 0;
	protected LinearLayoutWidget editorLayout;
	protected JTextField[] fields;

	private static RefractionContext[] contexts = new RefractionContext[0];

	/**
	 * KEYS and DEFAULTS are parallel arrays read through value(index), so a new setting needs an
	 * entry at the same position in both. Counts are stored as doubles and truncated where they
	 * are used.
	 */
	public static final String[] KEYS = { "Shots", "Receivers", "Receiver interval (m)", "Shot interval (receivers)", "V1 (m/s)", "V2 (m/s)", "Layer thickness H (m)", "Frequency (Hz)", "Samples per trace", "Sample interval (ms)" };
	protected static final double[] DEFAULTS = { 1, 48, 5.0, 12, 600.0, 2000.0, 10.0, 40.0, 500, 1.0 };
	public static final String ARRIVAL = "ARRIVAL";

	public static RefractionContext[] contexts() {
		return contexts;
	}

	public static RefractionContext[] getContexts() {
		return contexts;
	}

	public RefractionArrays() {
		try {
			name = "Synthetic";
			category = "Refraction spreads";
			label = "Refraction spreads";
			description = "Shot records over a two-layer refraction model";
			acceptsInput = false;
			isSource = true;
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return "RefractionArrays"; }

	/**
	 * Stored value for KEYS[index], or the matching default when none is stored.
	 */
	protected double value(int index) {
		return parameters.double_get(KEYS[index], DEFAULTS[index]);
	}

	/** First-arrival time (ms) at the offset: the direct wave, or the head wave beyond the critical distance when it is earlier. */
	public static double firstArrival(double offset, double v1, double v2, double thickness) {
		// Times are worked out in seconds from metres and m/s and converted to milliseconds on
		// return. Without a faster refractor there is no head wave, so only the direct time is
		// returned.
		double direct = offset / v1;
		if (v2 <= v1) return 1000.0 * direct;
		// Critical distance, the nearest offset at which a head wave exists. With the defaults V1
		// 600, V2 2000 and H 10 the root is about 1907.9 and the distance about 6.3 m.
		double critical = 2.0 * thickness * v1 / Math.sqrt(v2 * v2 - v1 * v1);
		// The head wave time is offset over V2 plus the intercept 2H·sqrt(V2²−V1²)/(V1·V2), about
		// 31.8 ms for the defaults. At 60 m the head wave arrives at about 61.8 ms against 100 ms
		// for the direct wave. At 10 m the direct 16.7 ms beats the head wave's 36.8 ms.
		double head = offset / v2 + 2.0 * thickness * Math.sqrt(v2 * v2 - v1 * v1) / (v1 * v2);
		return 1000.0 * ((offset >= critical) ? Math.min(direct, head) : direct);
	}

	public boolean prepareSource() {
		shotIndex = 0;
		return true;
	}

	public boolean hasMoreEnsembles() {
		try {
			// Shots is truncated; once shotIndex reaches it no ensemble is built.
			if (shotIndex >= (int) value(0)) return false;
			int receivers = (int) value(1);
			double interval = value(2);
			// Shot interval is counted in receivers. With the defaults the second shot sits 12 × 5
			// = 60 m along the line, while receivers lie at 0, 5, … 235 m.
			double shotX = shotIndex * value(3) * interval;
			double frequency = value(7);
			int samples = (int) value(8);
			float sampleInterval = (float) value(9);

			// A fresh ensemble and dictionary per shot, so the column indices below belong to this
			// gather alone.
			ensemble = new Ensemble();
			int shotId = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
			int sx = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
			int sy = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
			int receiverId = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID, DataType.Int);
			int rx = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
			int ry = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);
			int arrival = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, ARRIVAL, DataType.Float);

			for (int r = 0; r < receivers; r++) {
				double receiverX = r * interval;
				double time = firstArrival(Math.abs(receiverX - shotX), value(4), value(5), value(6));
				float[] values = new float[samples];
				for (int i = 0; i < samples; i++) {
					// Ricker argument with times in ms: a is zero and the sample peaks at 1 where
					// i times the sample interval equals the arrival time. At the 40 Hz default
					// the zero crossings fall about 5.6 ms either side.
					double a = Math.PI * frequency * (i * sampleInterval - time) / 1000.0;
					values[i] = (float) ((1.0 - 2.0 * a * a) * Math.exp(-a * a));
				}
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(shotId, shotIndex + 1);
				trace.header().putDouble(sx, shotX);
				// The line runs along x, so every y coordinate is zero.
				trace.header().putDouble(sy, 0.0);
				trace.header().putInt(receiverId, r + 1);
				trace.header().putDouble(rx, receiverX);
				trace.header().putDouble(ry, 0.0);
				trace.header().putFloat(arrival, (float) time);
				trace.data().insertArray(values, samples);
				trace.data().setSampleInterval(sampleInterval);
				trace.data().setFirstSampleCoord(0.0f);
			}
			// Offsets and azimuths are derived from the header coordinates, so this runs only
			// after every trace is filled.
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			shotIndex++;
			return true;
		} catch (Exception e) {
			// A failure is logged and the method returns false, which ends the source just as
			// running out of shots does.
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Meaningful only after hasMoreEnsembles has returned true; it keeps returning the same object
	 * until the next call.
	 */
	public Ensemble nextEnsemble() { return ensemble; }

	/**
	 * The max with 1 avoids a division by zero when Shots is set to 0.
	 */
	public double percentDone() { return 100.0 * shotIndex / Math.max(1.0, value(0)); }

	public void resetInputWorker() { shotIndex = 0; }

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
				parameters.double_put(KEYS[i], Tools_Widget.extractDouble(fields[i], DEFAULTS[i], 0.0, 1.0e6));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception {
		try {
			// The grid is built on the first call only; later calls return the same panel.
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

	public String outputName(int index) throws Exception { return (index == 0) ? "Refraction spreads" : ""; }

	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
}

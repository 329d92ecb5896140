/*
 * Fits a straight line in absolute offset to the picked times of one ensemble by least squares,
 * then writes the result back into three trace headers. work first gathers sums over the picked
 * traces and solves for slope (slowness) and intercept. It then writes each trace's model time,
 * shift and apparent velocity, and ModelTimeShiftsApply reads the shift header afterwards. Missing
 * headers or too few picks end the ensemble with success false and no headers added.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Fits the refraction model pick = intercept + |offset| / velocity to the picks of the ensemble and writes, per trace,
 * the model time (MODEL_TIME) and the time shift that puts the pick on the model (MODEL_SHIFT = pick - model time).
 */
public class ModelTimeShiftsFit extends EnsembleWorker_Base implements ActionListener {
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorLayout;
	protected JTextField pickField;

	public static final String PICK = "Pick name";
	public static final String TIME = "MODEL_TIME";
	public static final String SHIFT = "MODEL_SHIFT";
	public static final String VELOCITY = "MODEL_VELOCITY";

	public ModelTimeShiftsFit() {
		try {
			name = "Model time shifts";
			category = "Fit model shifts";
			label = "Fit model shifts";
			description = "Fits a refraction model to the picks and keeps each trace's shift to it";
			enabled = true;
			refractionOnly = true;
			requires = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return "ModelTimeShiftsFit";
	}

	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
			broadcast(this, PICK);
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) return;
			parameters.string_put(PICK, pickField.getText().trim());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() {
		return true;
	}

	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				pickField = editorLayout.createSubTextField(PICK, parameters.string_get(PICK, EnsembleHelper.DEFAULT_PICK), this);
				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {
		if (pickField != null) pickField.setText(parameters.string_get(PICK, EnsembleHelper.DEFAULT_PICK));
	}

	protected void work(Ensemble ens) throws Exception {
		try {
			ensemble = ens;
			String pickName = parameters.string_get(PICK, EnsembleHelper.DEFAULT_PICK);
			pickRequired = pickName;
			int pickColumn = ens.dictionary().getEntryIndex(Tools_Ensemble.TRACE, pickName);
			int offsetColumn = ens.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			if (pickColumn < 0 || offsetColumn < 0) {
				success = false;
				errorMessage = "The ensemble needs the pick " + pickName + " and the trace offset";
				return;
			}

			double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
			for (int i = 0; i < ens.traceCount(); i++) {
				EnsembleTrace trace = ens.trace(i);
				float pick = trace.header().getFloat(pickColumn);
				// Traces whose pick equals NO_PICK stay out of the fit.
				if (pick == EnsembleHelper.NO_PICK) continue;
				// Absolute offset, so traces on both sides of the shot fall on one line.
				double x = Math.abs(trace.header().getDouble(offsetColumn));
				n++; sx += x; sy += pick; sxx += x * x; sxy += x * pick;
			}
			double det = n * sxx - sx * sx;
			// det is zero when every pick shares one absolute offset, so a single pick or a single
			// distinct offset cannot be fitted.
			if (n < 2 || det == 0.0) {
				success = false;
				errorMessage = "Too few picks to fit a model";
				return;
			}
			// Least-squares solution. Picks 15 and 25 at offsets 10 and 20 give n = 2, sx = 30, sy
			// = 40, sxx = 500, sxy = 650 and det = 100. Then slowness = (1300 - 1200) / 100 = 1
			// and intercept = (40 - 30) / 2 = 5.
			double slowness = (n * sxy - sx * sy) / det;
			double intercept = (sy - slowness * sx) / n;

			int timeColumn = ens.dictionary().addEntry(Tools_Ensemble.TRACE, TIME, DataType.Float);
			int shiftColumn = ens.dictionary().addEntry(Tools_Ensemble.TRACE, SHIFT, DataType.Float);
			int velocityColumn = ens.dictionary().addEntry(Tools_Ensemble.TRACE, VELOCITY, DataType.Float);
			for (int i = 0; i < ens.traceCount(); i++) {
				EnsembleTrace trace = ens.trace(i);
				float pick = trace.header().getFloat(pickColumn);
				// Every trace gets a model time, picked or not.
				double model = intercept + slowness * Math.abs(trace.header().getDouble(offsetColumn));
				trace.header().putFloat(timeColumn, (float) model);
				// Unpicked traces get shift 0, so the apply step leaves them in place.
				trace.header().putFloat(shiftColumn, (pick == EnsembleHelper.NO_PICK) ? 0.0f : (float) (pick - model));
				// The same value goes on every trace: slowness 1 gives 1000. A zero or negative
				// slope writes 0.
				trace.header().putFloat(velocityColumn, (slowness > 0.0) ? (float) (1000.0 / slowness) : 0.0f);
			}
		} catch (Exception err) {
			ExceptionMonitor.add(err);
			// An exception fails the ensemble, but ensemble is already set, so outputValid still
			// reports it.
			success = false;
			errorMessage = err.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		return index == 0 && ensemble != null;
	}

	public String outputName(int index) throws Exception {
		return (index == 0) ? "Model" : "";
	}

	public Ensemble output(int index) throws Exception {
		return (index == 0) ? ensemble : null;
	}
}

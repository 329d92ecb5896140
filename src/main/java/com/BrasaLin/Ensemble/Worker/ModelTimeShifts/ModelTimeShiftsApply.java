/*
 * Moves traces in time by a per-trace header value, by default the shift that ModelTimeShiftsFit
 * writes. work finds the header named by the COLUMN parameter in the trace table and adds minus
 * that value to the first sample coordinate of each trace with data. The ensemble, changed in
 * place, is the single output. A static abort text sits beside it, settable and readable through
 * static methods.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** Applies the model time shifts kept in a trace header: each trace is shifted by minus its header value. */
public class ModelTimeShiftsApply extends EnsembleWorker_Base implements ActionListener {
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorLayout;
	protected JTextField columnField;

	/**
	 * Static, so one value is shared by every instance; getAbort and status both return it.
	 */
	private static String abort = null;

	public static final String COLUMN = "Shift header";

	public static String getAbort() {
		return abort;
	}

	/** An empty text clears the abort. */
	public static void setAbort(String value) {
		abort = (value == null || value.isEmpty()) ? null : value;
	}

	public static String status() {
		return abort;
	}

	public ModelTimeShiftsApply() {
		try {
			name = "Model time shifts";
			category = "Apply model shifts";
			label = "Apply model shifts";
			description = "Shifts each trace by minus the model shift in its header";
			enabled = true;
			refractionOnly = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return "ModelTimeShiftsApply";
	}

	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
			broadcast(this, COLUMN);
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public void getParametersFromWidget() {
		try {
			if (editorLayout == null) return;
			parameters.string_put(COLUMN, columnField.getText().trim());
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
				// Defaults to the header name that ModelTimeShiftsFit writes.
				columnField = editorLayout.createSubTextField(COLUMN, parameters.string_get(COLUMN, ModelTimeShiftsFit.SHIFT), this);
				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() {
		if (columnField != null) columnField.setText(parameters.string_get(COLUMN, ModelTimeShiftsFit.SHIFT));
	}

	protected void work(Ensemble ens) throws Exception {
		try {
			ensemble = ens;
			String columnName = parameters.string_get(COLUMN, ModelTimeShiftsFit.SHIFT);
			int column = ens.dictionary().getEntryIndex(Tools_Ensemble.TRACE, columnName);
			// A missing header fails the ensemble without touching any trace.
			if (column < 0) {
				success = false;
				errorMessage = "The ensemble has no header " + columnName;
				return;
			}
			for (int i = 0; i < ens.traceCount(); i++) {
				EnsembleTrace trace = ens.trace(i);
				// Traces without data are left as they are. With Fit's shift, a pick at 40 against
				// a model time of 35 has shift 5, and adding -5 to the first sample coordinate
				// brings the pick to 35.
				if (trace.hasData()) trace.data().addShiftToFirstSampleCoord((float) -trace.header().getDouble(column));
			}
		} catch (Exception err) {
			ExceptionMonitor.add(err);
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
		return (index == 0) ? "Shifted" : "";
	}

	public Ensemble output(int index) throws Exception {
		return (index == 0) ? ensemble : null;
	}
}

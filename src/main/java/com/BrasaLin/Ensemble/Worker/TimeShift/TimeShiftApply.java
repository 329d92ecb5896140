/*
 * A pipeline worker that adds one fixed time to the first-sample coordinate of each trace that
 * holds data, then hands the same ensemble on as its one output. The shift is kept in the
 * parameter tree under SHIFT. The slider built by editorWidget writes it there through
 * handleParameterWidgetChanged, and work reads it back at run time.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/** Bulk time shift: every trace is shifted by the same time. */
public class TimeShiftApply extends EnsembleWorker_Base implements IParameterWidgetListener {

	/**
	 * Set by work and returned by output(0); it is the input ensemble object itself, not a copy.
	 */
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget shiftSlider;

	public static final String SHIFT = "Time shift (ms)";

	public TimeShiftApply() {
		try {
			name = "Time shift";
			category = "Bulk shift";
			label = "Bulk shift";
			description = "Shifts every trace by the same time";
			enabled = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return "TimeShiftApply"; }

	public void handleParameterWidgetChanged(Object sender) {
		try {
			getParametersFromWidget();
			broadcast(this, SHIFT);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget() {
		try {
			// Before editorWidget has run there is no slider, so the stored value is left as it
			// is.
			if (editorLayout == null) return;
			parameters.double_put(SHIFT, shiftSlider.getDoubleValue());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception {
		try {
			if (editorLayout == null) {
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				// The slider starts from the stored shift, which is 0 when none is set, and spans
				// -500 to 500 ms.
				shiftSlider = new SliderWidget(this, null, SHIFT, 0, parameters.double_get(SHIFT, 0.0), -500.0, 500.0);
				shiftSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);
				editorLayout.addComponent(shiftSlider, 0);
				editorLayout.addStretch(10);
			}
			return editorLayout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() { }

	protected void work(Ensemble data) throws Exception {
		try {
			// Stored before the loop, so outputValid(0) is true even if a later trace throws.
			ensemble = data;
			// The double is narrowed to float once, before the loop; traces without data are left
			// untouched.
			float shift = (float) parameters.double_get(SHIFT, 0.0);
			for (int i = 0; i < data.traceCount(); i++) {
				EnsembleTrace trace = data.trace(i);
				if (trace.hasData()) trace.data().addShiftToFirstSampleCoord(shift);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() { return 1; }

	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }

	public String outputName(int index) throws Exception { return (index == 0) ? "Shifted" : ""; }

	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
}

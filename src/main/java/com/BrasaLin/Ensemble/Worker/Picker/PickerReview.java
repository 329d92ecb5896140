/*
 * Reviews one pick column against a straight line in |offset|. A first pass over the picked traces
 * sums the least-squares totals, and work then solves them for slope and intercept. A second pass
 * writes each residual into PICK_RESIDUAL and replaces with NO_PICK any pick whose absolute
 * residual exceeds the tolerance. The fit is made once from all picks, so rejected picks still
 * shape the line. Editor fields reach the parameters only through getParametersFromWidget, and
 * work reads them with the same defaults.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Pick review: fits pick = intercept + |offset| / velocity to the picks of the ensemble, writes each residual and rejects the picks beyond the tolerance. */
public class PickerReview extends EnsembleWorker_Base implements ActionListener
	{
	protected Ensemble				ensemble;
	protected LinearLayoutWidget	editorLayout;
	protected JTextField			pickField;
	protected JTextField			toleranceField;

	/**
	 * Also the labels of the editor fields; RESIDUAL names the header column written by work.
	 */
	public static final String		PICK		= "Pick name";
	public static final String		TOLERANCE	= "Tolerance (ms)";
	public static final String		RESIDUAL	= "PICK_RESIDUAL";

	public PickerReview()
		{
		try
			{
			name			= "Picking";
			category		= "Pick review";
			label			= "Pick review";
			description		= "Rejects the picks that are far from the linear moveout of the ensemble";
			enabled			= true;
			refractionOnly	= true;
			requires		= true;
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	@Override
	public String uniqueID() { return "PickerReview"; }

	public void actionPerformed(ActionEvent event)
		{
		try
			{
			getParametersFromWidget();
			broadcast(this, TOLERANCE);
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	public void getParametersFromWidget()
		{
		try
			{
			if (editorLayout == null) return;
			parameters.string_put(PICK, pickField.getText().trim());
			parameters.double_put(TOLERANCE, Tools_Widget.extractDouble(toleranceField, 10.0, 0.1, 1000.0));
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	public boolean hasEditorWidget() { return true; }

	public JComponent editorWidget() throws Exception
		{
		try
			{
			if (editorLayout == null)
				{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
				pickField = new JTextField();
				toleranceField = new JTextField();
				reloadEditorWidgetFromParams();
				pickField.addActionListener(this);
				toleranceField.addActionListener(this);
				grid.addSimple(0, new JLabel(PICK), pickField);
				grid.addSimple(1, new JLabel(TOLERANCE), toleranceField);
				editorLayout.addStretch(10);
				}
			return editorLayout;
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); throw e; }
		}

	public void reloadEditorWidgetFromParams()
		{
		try
			{
			if (pickField == null) return;
			pickField.setText(parameters.string_get(PICK, EnsembleHelper.DEFAULT_PICK));
			toleranceField.setText(Double.toString(parameters.double_get(TOLERANCE, 10.0)));
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	protected void work(Ensemble input) throws Exception
		{
		try
			{
			ensemble = input;
			String pickName = parameters.string_get(PICK, EnsembleHelper.DEFAULT_PICK);
			double tolerance = parameters.double_get(TOLERANCE, 10.0);
			pickRequired = pickName;

			int pickColumn = input.dictionary().getEntryIndex(Tools_Ensemble.TRACE, pickName);
			int offsetColumn = input.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			// Both columns are looked up, not created, so a missing one fails the run before
			// anything is written.
			if (pickColumn < 0 || offsetColumn < 0)
				{
				success = false;
				errorMessage = "The ensemble needs the pick " + pickName + " and the trace offset";
				return;
				}
			int residualColumn = input.dictionary().addEntry(Tools_Ensemble.TRACE, RESIDUAL, DataType.Float);

			// least-squares line through (|offset|, pick)
			double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
			// Traces marked NO_PICK take no part in the fit.
			for (int t = 0; t < input.traceCount(); t++)
				{
				EnsembleTrace trace = input.trace(t);
				float pick = trace.header().getFloat(pickColumn);
				if (pick == EnsembleHelper.NO_PICK) continue;
				double x = Math.abs(trace.header().getDouble(offsetColumn));
				n++; sx += x; sy += pick; sxx += x * x; sxy += x * pick;
				}
			// Worked example: picks 10, 20, 30 at offsets 0, 100, 200 give n 3, sx 300, sy 60, sxx
			// 50000, sxy 8000 and det 60000. That yields slope 0.1 and intercept 10, so the line
			// is pick = 10 + 0.1 * |offset|.
			double det = n * sxx - sx * sx;
			// Fewer than two picks, or one repeated |offset|, leaves det at zero. The run then
			// ends with the residual column added but no value written, no pick changed and
			// success untouched.
			if (n < 2 || det == 0.0) return;
			double slope = (n * sxy - sx * sy) / det;
			double intercept = (sy - slope * sx) / n;

			for (int t = 0; t < input.traceCount(); t++)
				{
				EnsembleTrace trace = input.trace(t);
				float pick = trace.header().getFloat(pickColumn);
				// Unpicked traces get a residual of 0, the same value as a pick lying exactly on
				// the line.
				if (pick == EnsembleHelper.NO_PICK)
					{
					trace.header().putFloat(residualColumn, 0.0f);
					continue;
					}
				double residual = pick - (intercept + slope * Math.abs(trace.header().getDouble(offsetColumn)));
				trace.header().putFloat(residualColumn, (float) residual);
				// With the example line and tolerance 10, a pick of 45 at offset 200 has residual
				// 15 and is cleared, while its residual stays in the header. The tolerance is
				// compared in the pick's own units.
				if (Math.abs(residual) > tolerance) trace.header().putFloat(pickColumn, EnsembleHelper.NO_PICK);
				}
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
			}
		}

	public int outputCount() { return 1; }

	/**
	 * True once work has stored an ensemble, even if that run failed.
	 */
	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }

	public String outputName(int index) throws Exception { return (index == 0) ? "Reviewed" : ""; }

	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
	}

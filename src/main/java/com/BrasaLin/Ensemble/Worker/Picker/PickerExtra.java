/*
 * Turns an existing pick into a second one for each trace. work reads the input pick column and
 * scans the samples from the pick to the pick plus the window. It writes the time of the largest
 * absolute amplitude into the output pick column and registers that column for plotting. The three
 * text fields reach the parameters only through getParametersFromWidget, which actionPerformed
 * calls on Enter before broadcasting. work and reloadEditorWidgetFromParams read the same keys
 * with the same defaults, and the outputs expose the ensemble last passed to work.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Second pick from the first: the sample of largest amplitude in a window after the input pick goes into the output pick. */
public class PickerExtra extends EnsembleWorker_Base implements ActionListener
	{
	/**
	 * Set at the start of each work call, before any check, so outputValid turns true even after a
	 * run that stops early.
	 */
	protected Ensemble				ensemble;
	protected LinearLayoutWidget	editorLayout;
	protected JTextField			inputField;
	protected JTextField			outputField;
	protected JTextField			windowField;

	/**
	 * Each string is both the label shown in the editor and the key under which the value is kept
	 * in parameters.
	 */
	public static final String		INPUT		= "Input pick";
	public static final String		OUTPUT		= "Output pick";
	public static final String		WINDOW		= "Window after the pick (ms)";

	public PickerExtra()
		{
		try
			{
			name			= "Picking";
			category		= "Peak after pick";
			label			= "Peak after pick";
			description		= "Picks the largest amplitude in a window after an existing pick";
			enabled			= true;
			refractionOnly	= true;
			requires		= true;
			provides		= true;
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	@Override
	public String uniqueID() { return "PickerExtra"; }

	public void actionPerformed(ActionEvent event)
		{
		try
			{
			getParametersFromWidget();
			broadcast(this, OUTPUT);
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	public void getParametersFromWidget()
		{
		try
			{
			// Without the editor the fields are null, so the stored parameters are left as they
			// are.
			if (editorLayout == null) return;
			parameters.string_put(INPUT, inputField.getText().trim());
			parameters.string_put(OUTPUT, outputField.getText().trim());
			parameters.double_put(WINDOW, Tools_Widget.extractDouble(windowField, 20.0, 0.0, 1000.0));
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
				inputField = new JTextField();
				outputField = new JTextField();
				windowField = new JTextField();
				// Must follow the field creation, since reloadEditorWidgetFromParams returns at
				// once while inputField is null.
				reloadEditorWidgetFromParams();
				inputField.addActionListener(this);
				outputField.addActionListener(this);
				windowField.addActionListener(this);
				grid.addSimple(0, new JLabel(INPUT), inputField);
				grid.addSimple(1, new JLabel(OUTPUT), outputField);
				grid.addSimple(2, new JLabel(WINDOW), windowField);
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
			if (inputField == null) return;
			inputField.setText(parameters.string_get(INPUT, EnsembleHelper.DEFAULT_PICK));
			outputField.setText(parameters.string_get(OUTPUT, "PEAK"));
			windowField.setText(Double.toString(parameters.double_get(WINDOW, 20.0)));
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	protected void work(Ensemble input) throws Exception
		{
		try
			{
			ensemble = input;
			String inputName = parameters.string_get(INPUT, EnsembleHelper.DEFAULT_PICK);
			String outputName = parameters.string_get(OUTPUT, "PEAK");
			double window = parameters.double_get(WINDOW, 20.0);
			// The input name is recorded on the base worker as both the required pick and the
			// input column, and the output name as the output column.
			pickRequired = inputName;
			inputPickColumnName = inputName;
			outputPickColumnName = outputName;

			int inputColumn = input.dictionary().getEntryIndex(Tools_Ensemble.TRACE, inputName);
			// A missing input column fails the run before the output column is added.
			if (inputColumn < 0)
				{
				success = false;
				errorMessage = "The ensemble has no pick " + inputName;
				return;
				}
			int outputColumn = input.dictionary().addEntry(Tools_Ensemble.TRACE, outputName, DataType.Float);

			for (int t = 0; t < input.traceCount(); t++)
				{
				EnsembleTrace trace = input.trace(t);
				float pick = trace.header().getFloat(inputColumn);
				float result = EnsembleHelper.NO_PICK;
				// A trace without samples or without an input pick gets NO_PICK in the output.
				if (trace.hasData() && pick != EnsembleHelper.NO_PICK)
					{
					FloatArrayWrapper data = trace.data();
					float[] values = new float[data.length()];
					data.copyToArray(values);
					double start = data.getFirstSampleCoord_WithShifts();
					// Times become sample indices by rounding; e.g. start 0, interval 2 ms, pick
					// 100 and window 20 give samples 50 to 60. Both ends are clamped to the trace,
					// and a pick past its end gives first > last, so the loop is skipped and the
					// result stays NO_PICK.
					int first = Math.max(0, (int) Math.round((pick - start) / data.getSampleInterval()));
					int last = Math.min(values.length - 1, (int) Math.round((pick + window - start) / data.getSampleInterval()));
					// The strict greater-than keeps the earliest of equal amplitudes, and the
					// output is that sample's time, start + index * interval, not the input pick.
					int best = -1;
					for (int i = first; i <= last; i++)
						if (best < 0 || Math.abs(values[i]) > Math.abs(values[best])) best = i;
					if (best >= 0) result = (float) (start + best * data.getSampleInterval());
					}
				trace.header().putFloat(outputColumn, result);
				}

			// Registers the output name in the ensemble's pick plot data with Color.blue, 9 and
			// the X symbol, then marks the worker as producing that pick.
			input.pickPlotData().add(outputName, Color.blue, 9, Java2D_PointSymbol.X);
			producesPick = true;
			producedPickName = outputName;
			}
		catch (Exception e)
			{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
			}
		}

	public int outputCount() { return 1; }

	public boolean outputValid(int index) throws Exception { return index == 0 && ensemble != null; }

	public String outputName(int index) throws Exception { return (index == 0) ? "Picked" : ""; }

	public Ensemble output(int index) throws Exception { return (index == 0) ? ensemble : null; }
	}

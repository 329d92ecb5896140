/*
 * Picks first breaks for each trace. work converts the short and long window lengths to sample
 * counts and builds a running sum of squared samples. It then walks the trace until the
 * short-window average energy reaches the threshold times the average of the long window just
 * before it. Each trace's header gets that sample's time or NO_PICK, and the pick name is then
 * registered as required and for plotting. Parameters move from the editor fields through
 * getParametersFromWidget on Enter, and work and reloadEditorWidgetFromParams read them with the
 * same defaults.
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

/** First-break picker: the pick is the first sample where the ratio of short-term to long-term average energy reaches the threshold. */
public class StaLtaPicker extends EnsembleWorker_Base implements ActionListener
	{
	protected Ensemble				ensemble;
	protected LinearLayoutWidget	editorLayout;
	protected JTextField			staField;
	protected JTextField			ltaField;
	protected JTextField			thresholdField;
	protected JTextField			pickField;

	/**
	 * Each key is also the label of its editor field.
	 */
	public static final String		STA			= "Short window (ms)";
	public static final String		LTA			= "Long window (ms)";
	public static final String		THRESHOLD	= "STA/LTA threshold";
	public static final String		PICK		= "Pick name";

	public StaLtaPicker()
		{
		try
			{
			name			= "Picking";
			category		= "STA/LTA picker";
			label			= "STA/LTA picker";
			description		= "Picks the first breaks where the STA/LTA energy ratio reaches a threshold";
			enabled			= true;
			refractionOnly	= true;
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	@Override
	public String uniqueID() { return "StaLtaPicker"; }

	public void actionPerformed(ActionEvent event)
		{
		try
			{
			getParametersFromWidget();
			broadcast(this, PICK);
			}
		catch (Exception e)
			{ ExceptionMonitor.add(e); }
		}

	public void getParametersFromWidget()
		{
		try
			{
			if (editorLayout == null) return;
			parameters.double_put(STA, Tools_Widget.extractDouble(staField, 10.0, 1.0, 1000.0));
			parameters.double_put(LTA, Tools_Widget.extractDouble(ltaField, 100.0, 2.0, 5000.0));
			parameters.double_put(THRESHOLD, Tools_Widget.extractDouble(thresholdField, 3.0, 1.0, 1000.0));
			parameters.string_put(PICK, pickField.getText().trim());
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
				staField = new JTextField();
				ltaField = new JTextField();
				thresholdField = new JTextField();
				pickField = new JTextField();
				reloadEditorWidgetFromParams();
				staField.addActionListener(this);
				ltaField.addActionListener(this);
				thresholdField.addActionListener(this);
				pickField.addActionListener(this);
				grid.addSimple(0, new JLabel(STA), staField);
				grid.addSimple(1, new JLabel(LTA), ltaField);
				grid.addSimple(2, new JLabel(THRESHOLD), thresholdField);
				grid.addSimple(3, new JLabel(PICK), pickField);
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
			if (staField == null) return;
			staField.setText(Double.toString(parameters.double_get(STA, 10.0)));
			ltaField.setText(Double.toString(parameters.double_get(LTA, 100.0)));
			thresholdField.setText(Double.toString(parameters.double_get(THRESHOLD, 3.0)));
			pickField.setText(parameters.string_get(PICK, EnsembleHelper.DEFAULT_PICK));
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
			double threshold = parameters.double_get(THRESHOLD, 3.0);
			// Every trace gets a value in the loop below, either a time or NO_PICK.
			int column = input.dictionary().addEntry(Tools_Ensemble.TRACE, pickName, DataType.Float);

			for (int t = 0; t < input.traceCount(); t++)
				{
				EnsembleTrace trace = input.trace(t);
				float pick = EnsembleHelper.NO_PICK;
				// A trace without data, an empty trace or a trace that never reaches the threshold
				// keeps NO_PICK; for an empty trace the scan does not run at all.
				if (trace.hasData())
					{
					FloatArrayWrapper data = trace.data();
					float[] values = new float[data.length()];
					data.copyToArray(values);
					// Window lengths become sample counts; e.g. at a 2 ms interval the defaults 10
					// ms and 100 ms give sta 5 and lta 50. The short window has at least one
					// sample, and the long one at least one more than the short.
					int sta = Math.max(1, (int) Math.round(parameters.double_get(STA, 10.0) / data.getSampleInterval()));
					int lta = Math.max(sta + 1, (int) Math.round(parameters.double_get(LTA, 100.0) / data.getSampleInterval()));
					// sums[k] holds the energy of samples 0 to k-1, so the energy of samples j to
					// i is sums[i + 1] - sums[j] in constant time.
					double[] sums = new double[values.length + 1];
					for (int i = 0; i < values.length; i++) sums[i + 1] = sums[i] + values[i] * (double) values[i];
					// energy below a hundredth of the trace's mean energy counts as silence
					double floor = 0.01 * (sums[values.length] / Math.max(1, values.length));
					// the long window, before the short one, holds at least as many samples as the short one
					for (int i = 2 * sta - 1; i < values.length; i++)
						{
						// The short window is the sta samples ending at i, and the long window is
						// up to lta samples just before it. With sta 5 and lta 50, i 9 compares
						// samples 5..9 with 0..4, and i 100 compares 96..100 with 46..95.
						double shortAverage = (sums[i + 1] - sums[i + 1 - sta]) / sta;
						int first = Math.max(0, i + 1 - sta - lta);
						double longAverage = (sums[i + 1 - sta] - sums[first]) / (i + 1 - sta - first);
						// Both sides use the floor: the short average must exceed it, and a long
						// average below it counts as the floor. So threshold 3 with floor 0.5 and
						// long average 0.1 needs a short average of at least 1.5.
						if (shortAverage > floor && shortAverage >= threshold * Math.max(longAverage, floor))
							{
							// The pick is the time of i, the last sample of the short window, not
							// its first.
							pick = data.getFirstSampleCoord_WithShifts() + i * data.getSampleInterval();
							break;
							}
						}
					}
				trace.header().putFloat(column, pick);
				}

			// Adds the pick as required and to the plot with Color.red, 9 and a filled oval, then
			// marks the worker as producing it.
			input.pickPlotData().addRequiredPick(pickName);
			input.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
			producesPick = true;
			producedPickName = pickName;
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

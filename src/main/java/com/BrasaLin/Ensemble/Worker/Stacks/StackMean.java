/*
 * Averages the usable traces of an input ensemble into one stacked trace, placed in a new output
 * ensemble rather than the input. work builds a dictionary from the input's, adds a FOLD column
 * and sums the samples of every trace that has data, passes traceOkay and, when the skip setting
 * is on, is not flagged. It then divides the sums by the number of traces used. The stacked trace
 * takes its header values, sample interval and start coordinate from the first trace used. A
 * checkbox in the editor stores the skip setting and broadcasts a change.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** Mean stack: the live traces of the ensemble are averaged sample by sample into one trace, its fold in the header FOLD. */
public class StackMean
	extends EnsembleWorker_Base
	implements ItemListener
	{
	/**
	 * Rebuilt on every work call. If no trace qualifies it remains an ensemble without traces,
	 * which outputValid still reports as valid.
	 */
	protected Ensemble				outputEnsemble		= null;
	protected LinearLayoutWidget	layout;
	protected JCheckBox				skipFlaggedBox;

	public static final String		SKIP_FLAGGED		= "Skip flagged traces";
	public static final String		FOLD				= "FOLD";

	public StackMean()
		{
		try
			{
			name			= "Stack";
			category		= "Mean stack";
			label			= "Mean stack";
			description		= "Averages the live traces of the ensemble into one trace";
			enabled			= true;
			refractionOnly	= true;
			modifiesInput	= false;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public String uniqueID()
		{
		return "StackMean";
		}

	public void itemStateChanged(ItemEvent event)
		{
		try
			{
			getParametersFromWidget();
			broadcast(this, SKIP_FLAGGED);
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public void getParametersFromWidget()
		{
		try
			{
			if (layout == null) return;
			parameters.bool_put(SKIP_FLAGGED, skipFlaggedBox.isSelected());
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			}
		}

	public boolean hasEditorWidget()
		{
		return true;
		}

	public JComponent editorWidget() throws Exception
		{
		try
			{
			if (layout == null)
				{
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				skipFlaggedBox = layout.createCheckBox(SKIP_FLAGGED, 0, null);
				// Loading the stored value before attaching the listener keeps that initial
				// setSelected from reaching itemStateChanged and broadcasting.
				reloadEditorWidgetFromParams();
				skipFlaggedBox.addItemListener(this);
				layout.addStretch(10);
				}
			return layout;
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			throw ex;
			}
		}

	public void reloadEditorWidgetFromParams()
		{
		if (skipFlaggedBox != null) skipFlaggedBox.setSelected(parameters.bool_get(SKIP_FLAGGED, true));
		}

	protected void work(Ensemble input) throws Exception
		{
		try
			{
			// Defaults to true, so flagged traces, such as those in which QcSpike replaced
			// samples, are left out unless the box is cleared.
			boolean skipFlagged = parameters.bool_get(SKIP_FLAGGED, true);
			outputEnsemble = new Ensemble(input.dictionary().createExactCopy());
			// Column that receives the number of traces averaged.
			int foldColumn = outputEnsemble.dictionary().addEntry(Tools_Ensemble.TRACE, FOLD, DataType.Int);

			double[] sum = null;
			EnsembleTrace first = null;
			int fold = 0;
			for (int t = 0; t < input.traceCount(); t++)
				{
				EnsembleTrace trace = input.trace(t);
				if (!trace.hasData() || !trace.traceOkay() || (skipFlagged && trace.flagged)) continue;
				float[] values = new float[trace.data().length()];
				trace.data().copyToArray(values);
				if (sum == null)
					{
					// The first accepted trace fixes the output length; later traces add only the
					// samples they share with it.
					sum = new double[values.length];
					first = trace;
					}
				for (int i = 0; i < Math.min(sum.length, values.length); i++) sum[i] += values[i];
				fold++;
				}
			// When no trace qualified, no trace is added and fold is never used as a divisor, so
			// there is no division by zero.
			if (first == null) return;

			EnsembleTrace stacked = outputEnsemble.addTrace();
			// Every input dictionary column is copied as a double from the first accepted trace's
			// header; FOLD is set separately afterwards.
			for (int k = 0; k < input.dictionary().size(); k++) stacked.header().putDouble(k, first.header().getDouble(k));
			stacked.header().putInt(foldColumn, fold);
			float[] mean = new float[sum.length];
			// Every sample is divided by the full fold, so a shorter trace lowers the mean of the
			// samples it lacks. Example: traces 1,2 and 3,4 and 5 give sums 9 and 6, fold 3, and a
			// mean of 3 and 2.
			for (int i = 0; i < sum.length; i++) mean[i] = (float) (sum[i] / fold);
			FloatArrayWrapper data = stacked.data();
			data.insertArray(mean, mean.length);
			data.setSampleInterval(first.data().getSampleInterval());
			// The start coordinate includes any shifts applied to the first trace.
			data.setFirstSampleCoord(first.data().getFirstSampleCoord_WithShifts());
			}
		catch (Exception ex)
			{
			ExceptionMonitor.add(ex);
			success			= false;
			errorMessage	= ex.getMessage();
			}
		}

	public int outputCount()
		{
		return 1;
		}

	public boolean outputValid(int index) throws Exception
		{
		return index == 0 && outputEnsemble != null;
		}

	public String outputName(int index) throws Exception
		{
		return (index == 0) ? "Stack" : "";
		}

	public Ensemble output(int index) throws Exception
		{
		return (index == 0) ? outputEnsemble : null;
		}
	}

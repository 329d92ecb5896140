/*
 * Applies automatic gain control to every trace of an ensemble and hands the same ensemble on as
 * its single output. The window length comes from the parameters under WINDOW (default 500 ms) and
 * is edited through a slider. Moving the slider stores its value back into the parameters and
 * broadcasts the change. work() reuses one sample buffer and one running-sum buffer across traces
 * and scales each trace in place.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/** Automatic gain control: each sample is divided by the mean absolute amplitude of a window centred on it. */
public class AmplitudeAgc extends EnsembleWorker_Base implements IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	protected double[] sums = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget windowSlider;

	/**
	 * Shared by every instance through the static accessors; checkFlag reports the opposite of
	 * readFlag.
	 */
	private static boolean flag = true;

	public static final String WINDOW = "AGC window (ms)";

	public static boolean readFlag()
	{
		return flag;
	}

	public static boolean checkFlag()
	{
		return !flag;
	}

	public static void storeFlag(boolean value)
	{
		flag = value;
	}

	public AmplitudeAgc()
	{
		try
		{	this.name = "Amplitude";
			this.category = "AGC";
			this.label = "AGC";
			this.description = "Automatic gain control over a sliding window";
			this.enabled = true;
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return "AmplitudeAgc"; }

	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{	this.getParametersFromWidget();
			this.broadcast(this, WINDOW);
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget()
	{
		try
		{	if ( this.editorLayout == null ) return;
			this.parameters.double_put( WINDOW, this.windowSlider.getDoubleValue() );
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget()
	{
		return true;
	}

	public JComponent editorWidget() throws Exception
	{	try
		{	if ( this.editorLayout == null )
			{	this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double window = this.parameters.double_get( WINDOW, 500.0 );
				this.windowSlider = new SliderWidget(this, null, WINDOW, 0, window, 10.0, 2000.0);
				this.windowSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.windowSlider, -1, null, true);
				this.editorLayout.addComponent(this.windowSlider, 0);
				this.editorLayout.addStretch(10);
			}
			return this.editorLayout;
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	protected void work(Ensemble inputEnsemble) throws Exception
	{
		try
		{	this.ensemble = inputEnsemble;
			double window = this.parameters.double_get( WINDOW, 500.0 );

			for ( int traceNum = 0; traceNum < inputEnsemble.traceCount(); traceNum++ )
			{	EnsembleTrace currentTrace = inputEnsemble.trace(traceNum);
				if ( ! currentTrace.hasData() ) continue;

				FloatArrayWrapper inputData = currentTrace.data();
				int n = inputData.length();
				// Buffers are reallocated only when the trace length changes; sums[0] is never
				// written and so stays 0 as the base of the running sum.
				if ( this.samples == null || this.samples.length != n )
				{	this.samples = new float[n];
					this.sums = new double[n + 1];
				}
				inputData.copyToArray(this.samples);

				// running sum of absolute amplitudes
				for ( int i = 0; i < n; i++ ) this.sums[i + 1] = this.sums[i] + Math.abs(this.samples[i]);

				// Half the window in samples, at least 1: a 500 ms window at a 2 ms interval gives
				// 125, so 251 samples are averaged.
				int half = Math.max(1, (int) Math.round(0.5 * window / inputData.getSampleInterval()));
				for ( int i = 0; i < n; i++ )
				{	int first = Math.max(0, i - half);
					// The end index is exclusive and clipped at both trace ends, so at i = 0 with
					// half = 125 the mean covers samples 0..125 only.
					int last = Math.min(n, i + half + 1);
					double mean = (this.sums[last] - this.sums[first]) / (last - first);
					// A silent stretch has a zero mean and gives 0 instead of a division by zero.
					this.samples[i] = ( mean > 0.0 ) ? (float) (this.samples[i] / mean) : 0.0f;
				}
				inputData.insertArray(this.samples, n);
			}
		}
		catch (Exception e)
		{	ExceptionMonitor.add(e);
			// Failure is reported through success and errorMessage, not thrown; traces scaled
			// before the error stay scaled.
			this.success = false;
			this.errorMessage = e.getMessage();
		}
	}

	public int outputCount() { return 1; }

	public boolean outputValid(int outputNum) throws Exception
	{
		// Valid only after work() has stored an ensemble.
		return outputNum == 0 && this.ensemble != null;
	}

	public String outputName(int outputNum) throws Exception
	{
		return ( outputNum == 0 ) ? "AGC" : "";
	}

	public Ensemble output(int outputNum) throws Exception
	{
		return ( outputNum == 0 ) ? this.ensemble : null;
	}
}

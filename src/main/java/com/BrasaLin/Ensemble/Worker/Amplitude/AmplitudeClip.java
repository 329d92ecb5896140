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

/** Clips the samples to plus or minus a fixed amplitude. */
public class AmplitudeClip extends EnsembleWorker_Base implements IParameterWidgetListener
{
	protected Ensemble ensemble = null;
	protected float[] samples = null;
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget levelSlider;

	public static final String LEVEL = "Clip level";

	public AmplitudeClip()
	{
		try
		{	this.name = "Amplitude";
			this.category = "Clip";
			this.label = "Clip";
			this.description = "Clips the samples to plus or minus a fixed amplitude";
			this.enabled = true;
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
		}
	}

	public String uniqueID() { return "AmplitudeClip"; }

	public void handleParameterWidgetChanged(Object widget)
	{
		try
		{	this.getParametersFromWidget();
			this.broadcast(this, LEVEL);
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
		}
	}

	public void getParametersFromWidget()
	{
		try
		{	if ( this.editorLayout == null ) return;
			this.parameters.double_put( LEVEL, this.levelSlider.getDoubleValue() );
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
				double level = this.parameters.double_get( LEVEL, 2.0 );
				this.levelSlider = new SliderWidget(this, null, LEVEL, 0, level, 0.1, 10.0);
				this.levelSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.levelSlider, -1, null, true);
				this.editorLayout.addComponent(this.levelSlider, 0);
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
			float level = (float) Math.abs(this.parameters.double_get( LEVEL, 2.0 ));

			for ( int traceNum = 0; traceNum < inputEnsemble.traceCount(); traceNum++ )
			{	EnsembleTrace currentTrace = inputEnsemble.trace(traceNum);
				if ( ! currentTrace.hasData() ) continue;

				FloatArrayWrapper inputData = currentTrace.data();
				if ( this.samples == null || this.samples.length != inputData.length() ) this.samples = new float[ inputData.length() ];
				inputData.copyToArray(this.samples);
				for ( int i = 0; i < this.samples.length; i++ )
					this.samples[i] = Math.max(-level, Math.min(level, this.samples[i]));
				inputData.insertArray(this.samples, this.samples.length);
			}
		}
		catch (Exception e)
		{	ExceptionMonitor.add(e);
			this.success = false;
			this.errorMessage = e.getMessage();
		}
	}

	public int outputCount() { return 1; }

	public boolean outputValid(int outputNum) throws Exception
	{
		return outputNum == 0 && this.ensemble != null;
	}

	public String outputName(int outputNum) throws Exception
	{
		return ( outputNum == 0 ) ? "Clipped" : "";
	}

	public Ensemble output(int outputNum) throws Exception
	{
		return ( outputNum == 0 ) ? this.ensemble : null;
	}
}

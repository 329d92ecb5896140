/*
 * Plots the delay times of every layer of a delay model against station number, with the wizard's
 * step curves drawn over them on one canvas. Setting the model or the steps each calls refresh.
 * That rebuilds the canvas from scratch with one unsmoothed DelayCalculation per model layer,
 * leaving out shot or receiver values as chosen at construction, and then adds the steps.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.PlotLayers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * The delay times of each layer of a delay model against the station number, of the shots, the receivers or
 * both, with the steps of the delay-model panel drawn over them.
 */
public class DelayChartPanel extends JPanel
{
	/**
	 * Model layers take these colours in turn by layer index modulo five, so the sixth layer
	 * (index 5) is gray again.
	 */
	protected static final Color[] COLORS = { Color.GRAY, Color.GREEN.darker(), Color.ORANGE, Color.PINK, Color.DARK_GRAY };

	public PlotPanel plotArea = new PlotPanel(true);
	protected boolean showShots;
	protected boolean showReceivers;
	protected DataSource model;
	protected ArrayList<DelayCalculation> calculations = new ArrayList<DelayCalculation>();

	public DelayChartPanel(boolean showShots, boolean showReceivers)
	{
		super(new BorderLayout());
		this.showShots = showShots;
		this.showReceivers = showReceivers;
		add(this.plotArea, BorderLayout.CENTER);
		this.plotArea.setXLabel("Station");
		this.plotArea.setYLabel("Delay time (ms)");
	}

	public void setDelayModel(DataSource model)
	{
		this.model = model;
		refresh();
	}

	public void setCalculations(ArrayList<DelayCalculation> calculations)
	{
		this.calculations = calculations;
		refresh();
	}

	/**
	 * Draws the model's delay times and the steps again.
	 */
	public void refresh()
	{
		try
		{
			MapCanvas canvas = this.plotArea.getCanvas();
			canvas.clearLayers();
			// The null check in the loop condition lets refresh run before a model is set: no
			// model curves are added, but the steps still are.
			for (int i = 0; this.model != null && i < this.model.getLayerCount(); i++)
			{
				TraceData delays = this.model.getLayer(i).getParameter(DelayNodeKind.DelayTime);
				DelayCalculation layer = new DelayCalculation(this.model);
				// A hidden side is passed as null, which DelayCalculation turns into an empty
				// array, so nothing is drawn for it. Null selections keep every station, and false
				// turns smoothing off.
				layer.compute(this.model, this.showShots ? delays.getPrimaryValues() : null, this.showReceivers ? delays.getSecondaryValues() : null, null, null, false, 0.0);
				layer.color = COLORS[i % COLORS.length];
				layer.rowIndex = i;
				canvas.addLayer(layer, PlotLayers.Model.LAYER);
			}
			for (DelayCalculation calculation : this.calculations)
				canvas.addLayer(calculation, PlotLayers.Model.LAYER + 1);
			canvas.resetView();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

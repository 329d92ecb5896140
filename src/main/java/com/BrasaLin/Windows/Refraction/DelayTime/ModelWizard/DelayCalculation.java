package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * One step of the delay-model panel: values at the shots and receivers of a delay model, those of the selected
 * stations kept, smoothed over a number of stations when asked, and drawn against the station number, shots as
 * dots and receivers as a line.
 */
public class DelayCalculation implements Paintable
{
	public Color color = Color.BLACK;
	public int rowIndex = 0;
	public double[] firstValues = new double[0];
	public double[] secondValues = new double[0];
	public boolean[] shotFlags = new boolean[0];
	public boolean[] receiverFlags = new boolean[0];
	protected DataSource model;

	public DelayCalculation(DataSource model)
	{
		this.model = model;
	}

	/**
	 * Takes the values of the selected shots and receivers (all when no selection is given), each the mean of the
	 * values within half the sample count of stations either side when sampled.
	 */
	public void compute(DataSource model, double[] shotValues, double[] receiverValues, boolean[] shots, boolean[] receivers, boolean sample, double sampleCount)
	{
		try
		{
			this.model = model;
			int half = sample ? (int) (sampleCount / 2.0) : 0;
			this.firstValues = smooth(shotValues, shots, half);
			this.secondValues = smooth(receiverValues, receivers, half);
			this.shotFlags = flags(shots, this.firstValues.length);
			this.receiverFlags = flags(receivers, this.secondValues.length);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes the delay times of the step's layer at the stations inside the box: station numbers xMin to xMax,
	 * delay times yMin to yMax.
	 */
	public void compute(DataSource model, double xMin, double xMax, double yMin, double yMax, boolean sample, double sampleCount)
	{
		try
		{
			TraceData delays = model.getLayer(Math.min(this.rowIndex, model.getLayerCount() - 1)).getParameter(DelayNodeKind.DelayTime);
			double[] shots = delays.getPrimaryValues();
			double[] receivers = delays.getSecondaryValues();
			compute(model, shots, receivers, inside(shots, xMin, xMax, yMin, yMax), inside(receivers, xMin, xMax, yMin, yMax), sample, sampleCount);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static boolean[] inside(double[] values, double xMin, double xMax, double yMin, double yMax)
	{
		boolean[] result = new boolean[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = i >= Math.min(xMin, xMax) && i <= Math.max(xMin, xMax) && values[i] >= Math.min(yMin, yMax) && values[i] <= Math.max(yMin, yMax);
		return result;
	}

	protected static boolean[] flags(boolean[] selection, int count)
	{
		boolean[] result = new boolean[count];
		for (int i = 0; i < count; i++)
			result[i] = (selection == null || i >= selection.length || selection[i]);
		return result;
	}

	protected static double[] smooth(double[] values, boolean[] selection, int half)
	{
		if (values == null)
			return new double[0];
		boolean[] selected = flags(selection, values.length);
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++)
		{
			double sum = 0.0;
			int count = 0;
			for (int j = Math.max(0, i - half); j <= Math.min(values.length - 1, i + half); j++)
			{
				if (selected[j])
				{
					sum += values[j];
					count++;
				}
			}
			result[i] = (count > 0) ? sum / count : values[i];
		}
		return result;
	}

	@Override
	public boolean isSelectable(int layer)
	{
		return false;
	}

	@Override
	public int getLayerOrder(int layer)
	{
		return layer;
	}

	@Override
	public void paintCells(PaintContext context, int layer)
	{
		if (context.pass != 1)
			return;
		Graphics2D g = context.graphics;
		g.setColor(this.color);
		for (int i = 0; i < this.firstValues.length; i++)
		{
			if (this.shotFlags[i])
				g.fillOval(context.display.toPixelX(i) - 2, context.display.toPixelY(this.firstValues[i]) - 2, 5, 5);
		}
		for (int i = 1; i < this.secondValues.length; i++)
		{
			if (this.receiverFlags[i - 1] && this.receiverFlags[i])
				g.drawLine(context.display.toPixelX(i - 1), context.display.toPixelY(this.secondValues[i - 1]), context.display.toPixelX(i), context.display.toPixelY(this.secondValues[i]));
		}
	}

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		if (this.firstValues.length + this.secondValues.length == 0)
			return;
		xRange.expandRange(0.0);
		xRange.expandRange(Math.max(this.firstValues.length, this.secondValues.length) - 1.0);
		if (this.firstValues.length > 0)
			yRange.expandRange(this.firstValues);
		if (this.secondValues.length > 0)
			yRange.expandRange(this.secondValues);
	}

	@Override
	public void onRangeChanged(Range_Double range, int layer)
	{
	}

	@Override
	public void onUpdated(PaintContext context)
	{
	}
}

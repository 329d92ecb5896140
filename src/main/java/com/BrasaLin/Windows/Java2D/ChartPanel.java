/*
 * Builds a one-column grid holding one PlotPanel per requested plot, then forwards axis direction,
 * visibility, clearing and refresh calls to every plot. When linked, refresh first copies plot 0's
 * x range onto every plot's Display, then repaints each plot.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.GridLayout;
import javax.swing.JPanel;

/**
 * A column of plots, each with its own canvas and title.
 */
public class ChartPanel extends JPanel
{
	protected PlotPanel[] plots;
	protected boolean linked = false;

	public ChartPanel(int count)
	{
		// Math.max keeps the grid at one row or more even when count is 0.
		super(new GridLayout(Math.max(1, count), 1));
		try
		{
			plots = new PlotPanel[count];
			for (int i = 0; i < count; i++)
			{
				plots[i] = new PlotPanel(false);
				add(plots[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PlotPanel plot(int index)
	{
		return plots[index];
	}

	public MapCanvas getCanvas(int index)
	{
		return plots[index].getCanvas();
	}

	public void setTitle(int index, String title)
	{
		plots[index].setTitle(title);
	}

	public void setAxisDirection(Display.AxisDirection direction)
	{
		for (PlotPanel plot : plots) plot.getCanvas().getDisplay().setAxisDirection(direction);
	}

	/** shows the first count plots only. */
	public void setVisibleCount(int count)
	{
		// With count 2 and four plots, only indexes 0 and 1 stay visible.
		for (int i = 0; i < plots.length; i++) plots[i].setVisible(i < count);
		revalidate();
	}

	public void clear()
	{
		for (PlotPanel plot : plots) plot.getCanvas().clearLayers();
	}

	/** linked plots share the x range of the first plot. */
	public void setLinked(boolean linked)
	{
		this.linked = linked;
	}

	public void refresh()
	{
		if (linked)
		{
			// Plot 0 is also in the loop, so it gets its own range back and stays unchanged.
			Display first = plots[0].getCanvas().getDisplay();
			for (PlotPanel plot : plots) plot.getCanvas().getDisplay().setXRange(first.getMinX(), first.getMaxX());
		}
		for (PlotPanel plot : plots) plot.refresh();
	}
}

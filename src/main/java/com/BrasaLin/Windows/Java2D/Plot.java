package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A line plot of the samples of a SampleBuffer drawn through a Display into an image.
 */
public class Plot
{
	public boolean autoRange = false;
	public BufferedImage image;

	protected Display display;
	protected SampleBuffer samples;
	protected Range_Double xRange = new Range_Double();
	protected Range_Double yRange = new Range_Double();

	public Plot(Display display, SampleBuffer samples)
	{
		this.display = display;
		this.samples = samples;
	}

	/** computes the ranges of the samples when auto ranging is on. */
	public void computeRanges()
	{
		try
		{
			if (!autoRange) return;
			xRange.clearRange();
			yRange.clearRange();
			for (int i = 0; i < samples.count; i++)
			{
				xRange.expandRange(samples.x[i]);
				yRange.expandRange(samples.y[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Range_Double getXRange()
	{
		return xRange;
	}

	public Range_Double getYRange()
	{
		return yRange;
	}

	/** draws the samples into the image. */
	public void redraw()
	{
		try
		{
			image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.black);
			for (int i = 1; i < samples.count; i++)
			{
				g.drawLine(display.toPixelX(samples.x[i - 1]), display.toPixelY(samples.y[i - 1]), display.toPixelX(samples.x[i]), display.toPixelY(samples.y[i]));
			}
			g.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

/*
 * Plots particle motion by drawing the samples of one trace against those of another as a
 * connected path, limited to a time window. setTraces copies both sample arrays and takes the time
 * axis from the first trace only. setRange moves the window, and each paint turns the window into
 * sample indices before drawing.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Particle motion of two components of the shear panel: the samples of one trace against those
 * of the other, inside the time range (ms).
 */
@SuppressWarnings("serial")
public class ParticleMotionPanel extends JPanel
{
	protected float[] xValues = new float[0];
	protected float[] yValues = new float[0];
	protected double firstTime = 0.0;
	protected double sampleInterval = 1.0;
	/**
	 * The window runs from -70 to 100 in the time units of the first trace until setRange changes
	 * it.
	 */
	protected double minimum = -70.0;
	protected double maximum = 100.0;

	public ParticleMotionPanel()
	{
		setBackground(Color.WHITE);
	}

	public void setTraces(EnsembleTrace first, EnsembleTrace second)
	{
		try
		{
			// Each array takes its own trace's length, and window uses only the shorter of the
			// two.
			xValues = new float[first.data().length()];
			yValues = new float[second.data().length()];
			first.data().copyToArray(xValues);
			second.data().copyToArray(yValues);
			// The second trace is assumed to share this start time and sample interval.
			firstTime = first.data().getFirstSampleCoord_WithShifts();
			sampleInterval = first.data().getSampleInterval();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setRange(double min, double max)
	{
		minimum = min;
		maximum = max;
		repaint();
	}

	//the first and last sample inside the time range
	protected int[] window()
	{
		int n = Math.min(xValues.length, yValues.length);
		// The first sample at or after minimum, clamped to 0, and the last sample at or before
		// maximum, clamped to n - 1. With start time 0, interval 2 and n 30, the window -70 to 100
		// gives ceil(-35) = -35, clamped to 0, and floor(50) = 50, clamped to 29.
		int first = Math.max(0, (int) Math.ceil((minimum - firstTime) / sampleInterval));
		int last = Math.min(n - 1, (int) Math.floor((maximum - firstTime) / sampleInterval));
		return new int[] { first, last };
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int[] range = window();
		// Needs at least two samples to draw a segment, so an empty or one-sample window draws
		// nothing, not even axes.
		if (range[1] <= range[0]) return;
		// The tiny floor keeps the scale finite when every sample in the window is zero.
		float max = 1e-20F;
		for (int i = range[0]; i <= range[1]; i++) max = Math.max(max, Math.max(Math.abs(xValues[i]), Math.abs(yValues[i])));
		int w = getWidth(), h = getHeight();
		// The largest amplitude in the window reaches 45% of the shorter side, so the plot fits
		// around the center with a margin.
		double scale = 0.45 * Math.min(w, h) / max;
		g.setColor(Color.GRAY);
		// Gray axes cross at the center, which is the zero point of both components.
		g.drawLine(0, h / 2, w, h / 2);
		g.drawLine(w / 2, 0, w / 2, h);
		g.setColor(Color.BLUE);
		// Joins consecutive samples into segments. The y value is subtracted because screen y
		// grows downward, so positive values plot upward.
		for (int i = range[0] + 1; i <= range[1]; i++)
			g.drawLine((int) (w / 2 + scale * xValues[i - 1]), (int) (h / 2 - scale * yValues[i - 1]),
				(int) (w / 2 + scale * xValues[i]), (int) (h / 2 - scale * yValues[i]));
	}
}

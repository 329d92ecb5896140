/*
 * Reuses SemblanceView's loading and computing but paints a velocity sweep instead of the image.
 * Each column of the semblance image is given a velocity evenly spaced over the scan. For every
 * sample, all traces of the stack window are summed at that time plus their moveout. Each column's
 * sums are drawn as a black wiggle centred in that column, and every column is scaled by one
 * common maximum.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Stack.StackWindow;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Velocity sweep tab of the LWRS pane: the station's traces stacked after linear moveout at each
 * velocity of the scan, one stacked trace a column.
 */
@SuppressWarnings("serial")
public class SweepPanel extends SemblanceView
{
	public SweepPanel(ProfileSequencePane.SettingsHolder settings, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker)
	{
		super(settings, listener, worker);
		display.setBackground(Color.WHITE);
	}

	@Override
	protected void paintDisplay(Graphics g, int width, int height)
	{
		if (image == null || window.size() < 1) return;
		int columns = image.getWidth();
		int samples = image.getHeight();
		double step = (parameters.getTimeMax() - parameters.getTimeMin()) / Math.max(1, samples - 1);
		float[][] stacks = new float[columns][samples];
		float max = 1e-20F;
		for (int v = 0; v < columns; v++)
		{
			// Column v of n gets min + v·(max−min)/(n−1): a 1000–5000 range over 5 columns gives
			// 1000, 2000, 3000, 4000, 5000.
			double velocity = parameters.getVelocityMin() + v * (parameters.getVelocityMax() - parameters.getVelocityMin()) / Math.max(1, columns - 1);
			for (int s = 0; s < samples; s++)
			{
				for (int t = 0; t < window.size(); t++)
					stacks[v][s] += StackWindow.sampleAt(window.traces.get(t), window.sampleInterval, parameters.getTimeMin() + s * step + 1000.0 * window.offsets.get(t) / velocity);
				max = Math.max(max, Math.abs(stacks[v][s]));
			}
		}
		g.setColor(Color.BLACK);
		double columnWidth = (double) width / columns;
		for (int v = 0; v < columns; v++)
		{
			// A sum equal to max swings half a column width from the column centre.
			int centre = (int) ((v + 0.5) * columnWidth);
			for (int s = 1; s < samples; s++)
				g.drawLine(centre + (int) (0.5 * columnWidth * stacks[v][s - 1] / max), (s - 1) * height / samples,
					centre + (int) (0.5 * columnWidth * stacks[v][s] / max), s * height / samples);
		}
	}
}

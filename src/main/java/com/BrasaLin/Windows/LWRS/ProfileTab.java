/*
 * Draws one row of the line's trace stack as a polyline across the panel. The row is scaled so the
 * largest absolute value reaches 45% of the height on either side of a grey centre line.
 * setSeismicData and selectProfile reload the row, broadcast to the listener given to the
 * constructor, and repaint. paintComponent then draws only from the stored values and labels the
 * stack's offset range.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.TraceStack;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Profile tab of the LWRS pane: the amplitude-offset profile of the selected station, read from
 * the line's trace stack.
 */
@SuppressWarnings("serial")
public class ProfileTab extends JPanel
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected SeismicLine seismicData;
	protected int profile = 0;
	protected float[] values = new float[0];

	public ProfileTab(GenericObjectListener.Listener listener)
	{
		if (listener != null) broadcaster.addListener(listener);
		setBackground(Color.WHITE);
	}

	public void setSeismicData(SeismicLine line)
	{
		seismicData = line;
		selectProfile(profile);
	}

	public void selectProfile(int index)
	{
		try
		{
			profile = index;
			values = new float[0];
			// values stays empty unless the line and its stack are valid, and an empty row makes
			// paintComponent draw nothing.
			if (seismicData != null && seismicData.getTraceStack().isValid()) values = seismicData.getTraceStack().getRow(index);
			broadcaster.broadcast(this, null);
			repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Fewer than two values give no segment; this also keeps the division by values.length - 1
		// from being zero.
		if (values.length < 2) return;
		// The tiny floor keeps value / max finite when every value is zero.
		float max = 1e-20F;
		for (float value : values) max = Math.max(max, Math.abs(value));
		int w = getWidth(), h = getHeight();
		g.setColor(Color.GRAY);
		g.drawLine(0, h / 2, w, h / 2);
		g.setColor(Color.BLUE);
		// With 5 values on a 400-pixel panel, x runs 0, 100, 200, 300, 400, and a value equal to
		// max sits at h/2 - 0.45h.
		for (int i = 1; i < values.length; i++)
			g.drawLine((i - 1) * w / (values.length - 1), (int) (h / 2 - 0.45 * h * values[i - 1] / max),
				i * w / (values.length - 1), (int) (h / 2 - 0.45 * h * values[i] / max));
		TraceStack stack = seismicData.getTraceStack();
		g.setColor(Color.BLACK);
		g.drawString("Station " + profile + ", offsets " + stack.getMinOffset() + " - " + stack.getMaxOffset(), 4, 14);
	}
}

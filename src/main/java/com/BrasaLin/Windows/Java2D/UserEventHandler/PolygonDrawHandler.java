package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Digitises a polygon (closed) or a line in world coordinates: a click adds a corner, a double
 * click ends it (finished), Escape drops it (cancelled). Listeners hear of each change.
 */
public class PolygonDrawHandler extends EventHandler_Base
{
	public boolean closed = false;
	public boolean finished = false;
	public boolean cancelled = false;

	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public int getPointCount()
	{
		return points.size();
	}

	public double getX(int index)
	{
		return points.get(index)[0];
	}

	public double getY(int index)
	{
		return points.get(index)[1];
	}

	public void mouseClicked(MouseEvent e)
	{
		try
		{
			if (finished || cancelled)
			{
				points.clear();
				finished = cancelled = false;
			}
			if (e.getClickCount() >= 2)
			{
				finished = true;
			}
			else
			{
				points.add(new double[] { canvas.getDisplay().toWorldX(e.getX()), canvas.getDisplay().toWorldY(e.getY()) });
			}
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() != KeyEvent.VK_ESCAPE) return;
		points.clear();
		cancelled = true;
		finished = false;
		notifyListeners(e);
	}
}

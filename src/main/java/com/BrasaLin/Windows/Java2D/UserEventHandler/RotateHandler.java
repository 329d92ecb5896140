package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Rotation by dragging: the press sets the centre (world), the drag gives the angle (radians,
 * from the x axis) as a preview, the release the final angle; Escape cancels.
 */
public class RotateHandler extends EventHandler_Base
{
	public double angle;
	public double centerX;
	public double centerY;
	public boolean cancelled = false;
	public boolean previewOnly = true;
	public int rotationIndex = 0;

	public void mousePressed(MouseEvent e)
	{
		centerX = canvas.getDisplay().toWorldX(e.getX());
		centerY = canvas.getDisplay().toWorldY(e.getY());
		angle = 0.0;
		cancelled = false;
	}

	public void mouseDragged(MouseEvent e)
	{
		update(e, true);
	}

	public void mouseReleased(MouseEvent e)
	{
		update(e, false);
	}

	protected void update(MouseEvent e, boolean preview)
	{
		try
		{
			if (cancelled) return;
			double x = canvas.getDisplay().toWorldX(e.getX());
			double y = canvas.getDisplay().toWorldY(e.getY());
			if (x == centerX && y == centerY) return;
			angle = Math.atan2(y - centerY, x - centerX);
			previewOnly = preview;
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
		cancelled = true;
		notifyListeners(e);
	}
}

package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/**
 * A line or box drawn by dragging, in world coordinates: startX/Y where the drag began,
 * endX/Y where it is, x1..x2, y1..y2 the box (x1 &lt;= x2, y1 &lt;= y2), angle the direction of
 * the line (radians). Listeners hear of each drag and of the release (dragging false).
 * Nothing happens while suspended or ignoreEvents is set.
 */
public class CmpEventHandler extends EventHandler_Base
{
	public double startX;
	public double startY;
	public double endX;
	public double endY;
	public double x1;
	public double y1;
	public double x2;
	public double y2;
	public double angle;
	public boolean dragging = false;
	public boolean suspended = false;
	public boolean ignoreEvents = false;

	public void mousePressed(MouseEvent e)
	{
		if (suspended || ignoreEvents) return;
		startX = endX = canvas.getDisplay().toWorldX(e.getX());
		startY = endY = canvas.getDisplay().toWorldY(e.getY());
	}

	public void mouseDragged(MouseEvent e)
	{
		update(e, true);
	}

	public void mouseReleased(MouseEvent e)
	{
		update(e, false);
	}

	protected void update(MouseEvent e, boolean drag)
	{
		try
		{
			if (suspended || ignoreEvents) return;
			endX = canvas.getDisplay().toWorldX(e.getX());
			endY = canvas.getDisplay().toWorldY(e.getY());
			x1 = Math.min(startX, endX);
			x2 = Math.max(startX, endX);
			y1 = Math.min(startY, endY);
			y2 = Math.max(startY, endY);
			angle = Math.atan2(endY - startY, endX - startX);
			dragging = drag;
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

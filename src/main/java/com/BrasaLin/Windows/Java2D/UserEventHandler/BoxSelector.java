package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/**
 * Selects a range of world x by dragging; tells its listeners when the mouse is released,
 * with the range in startValue to endValue (startValue the smaller).
 */
public class BoxSelector extends EventHandler_Base
{
	public double startValue;
	public double endValue;

	protected double pressX;

	public void mousePressed(MouseEvent e)
	{
		pressX = canvas.getDisplay().toWorldX(e.getX());
	}

	public void mouseReleased(MouseEvent e)
	{
		try
		{
			double releaseX = canvas.getDisplay().toWorldX(e.getX());
			startValue = Math.min(pressX, releaseX);
			endValue = Math.max(pressX, releaseX);
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

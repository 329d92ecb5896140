package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Tells its listeners of each drag of the mouse (world position in dragX, dragY)
 * and of each key pressed over the canvas (keyCode).
 */
public class DragHandler extends EventHandler_Base
{
	public double dragX;
	public double dragY;
	public int keyCode;

	public void mouseDragged(MouseEvent e)
	{
		try
		{
			dragX = canvas.getDisplay().toWorldX(e.getX());
			dragY = canvas.getDisplay().toWorldY(e.getY());
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		keyCode = e.getKeyCode();
		notifyListeners(e);
	}
}

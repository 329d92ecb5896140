package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Tells its listeners of each key pressed over the canvas with the key code and the
 * last mouse position (pixels x, y; world worldX, worldY).
 */
public class KeyPressHandler extends EventHandler_Base
{
	public int keyCode;
	public int x;
	public int y;
	public double worldX;
	public double worldY;

	public void mouseMoved(MouseEvent e)
	{
		x = e.getX();
		y = e.getY();
		canvas.requestFocusInWindow();
	}

	public void keyPressed(KeyEvent e)
	{
		try
		{
			keyCode = e.getKeyCode();
			worldX = canvas.getDisplay().toWorldX(x);
			worldY = canvas.getDisplay().toWorldY(y);
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

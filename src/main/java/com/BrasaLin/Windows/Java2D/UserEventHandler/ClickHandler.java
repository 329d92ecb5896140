package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Display;

import java.awt.event.MouseEvent;

/**
 * Tells its listeners of each click of its mouse button with the pixel and world position.
 */
public class ClickHandler extends EventHandler_Base
{
	public int screenX;
	public int screenY;
	public double worldX;
	public double worldY;
	/** the last click was made with the shift key down: it is meant for the whole application. */
	public boolean broadcast;

	protected int button;

	/** button: the mouse button (MouseEvent.BUTTON1 to BUTTON3), 0 for any. */
	public ClickHandler(int button)
	{
		this.button = button;
	}

	public void mouseClicked(MouseEvent e)
	{
		try
		{
			if (button != 0 && e.getButton() != button) return;
			Display display = canvas.getDisplay();
			screenX = e.getX();
			screenY = e.getY();
			worldX = display.toWorldX(screenX);
			worldY = display.toWorldY(screenY);
			broadcast = e.isShiftDown();
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

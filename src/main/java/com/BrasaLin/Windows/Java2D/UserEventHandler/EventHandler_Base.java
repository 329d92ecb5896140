package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

/**
 * The base of the mouse and key handlers installed on a MapCanvas: it knows its canvas
 * and tells its listeners of each event with itself as the source.
 */
public class EventHandler_Base extends MouseAdapter implements KeyListener
{
	protected MapCanvas canvas;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public void setCanvas(MapCanvas newCanvas)
	{
		canvas = newCanvas;
	}

	public void addListener(GenericObjectListener.Listener listener)
	{
		listeners.addListener(listener);
	}

	protected void notifyListeners(Object message)
	{
		listeners.broadcast(this, message);
	}

	public void keyPressed(KeyEvent e) { }

	public void keyReleased(KeyEvent e) { }

	public void keyTyped(KeyEvent e) { }
}

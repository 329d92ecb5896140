/*
 * Checks that ClickHandler, once added to a MapCanvas, tells its listeners only of clicks with its
 * own button and stores each click's screen and world position.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class ClickHandlerTest
{
	/**
	 * Both are set by the listener: the source of the last notice and how many notices have come.
	 */
	Object source;
	int heard;

	GenericObjectListener.Listener listener = new GenericObjectListener.Listener()
	{
		public void handleGenericObjectListener(Object object1, Object object2)
		{
			source = object1;
			heard++;
		}
	};

	@Test
	public void reportsTheWorldPositionOfAClickWithItsButtonOnly()
	{
		MapCanvas canvas = new MapCanvas();
		canvas.setSize(200, 100);
		Display display = canvas.getDisplay();
		display.setCanvasSize(200, 100);
		display.setXRange(0.0, 1000.0);
		display.setYRange(0.0, 500.0);
		display.setAxisDirection(Display.AxisDirection.Inverted);
		ClickHandler handler = new ClickHandler(MouseEvent.BUTTON1);
		handler.addListener(listener);
		canvas.addHandler(handler);

		// A handler made for button 1 ignores a right-button click.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0L, 0, 50, 20, 1, false, MouseEvent.BUTTON3));
		assertEquals(0, heard);

		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0L, 0, 50, 20, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, heard);
		assertSame(handler, source);
		assertEquals(50, handler.screenX);
		// x spans 1000 units over 200 pixels, so pixel 50 is 250; inverted y spans 500 over 100
		// rows, so row 20 is 100.
		assertEquals(250.0, handler.worldX, 1e-9);
		assertEquals(100.0, handler.worldY, 1e-9);

		canvas.clearHandlers();
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0L, 0, 50, 20, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, heard);
	}
}

/*
 * Checks Display's mapping between world values and pixels for each axis direction. Also checks
 * that zoom keeps the world point under the mouse fixed while shrinking the view.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DisplayTest
{
	@Test
	public void mapsWorldToPixelsAndBackForEachDirection()
	{
		Display display = new Display();
		display.setCanvasSize(200, 100);
		display.setXRange(10.0, 20.0);
		display.setYRange(0.0, 50.0);
		// x spans 10 units over 200 pixels, which is 20 pixels per unit; y spans 50 over 100
		// pixels, with y 0 on the bottom row.
		assertEquals(0, display.toPixelX(10.0));
		assertEquals(200, display.toPixelX(20.0));
		assertEquals(100, display.toPixelY(0.0));
		assertEquals(0, display.toPixelY(50.0));
		assertEquals(15.0, display.toWorldX(100), 1e-9);

		display.setAxisDirection(Display.AxisDirection.Inverted);
		assertEquals(0, display.toPixelY(0.0));
		assertEquals(100, display.toPixelY(50.0));

		display.setAxisDirection(Display.AxisDirection.Basemap);
		// Basemap uses one scale for both axes, the smaller one of 2 pixels per unit, and keeps
		// the range centre (15, 25) at pixel (100, 50).
		assertEquals(display.getScaleX(), -display.getScaleY(), 1e-12);
		assertEquals(2.0, display.getScaleX(), 1e-12);
		assertEquals(100, display.toPixelX(15.0));
		assertEquals(50, display.toPixelY(25.0));
	}

	@Test
	public void zoomKeepsThePointUnderTheMouse()
	{
		for (Display.AxisDirection direction : Display.AxisDirection.values())
		{
			Display display = new Display();
			display.setCanvasSize(300, 200);
			display.setXRange(0.0, 30.0);
			display.setYRange(-5.0, 5.0);
			display.setAxisDirection(direction);
			double x = display.toWorldX(70);
			double y = display.toWorldY(40);
			double width = display.toWorldX(300) - display.toWorldX(0);
			display.zoom(2.0, 70, 40);
			assertEquals(x, display.toWorldX(70), 1e-9);
			assertEquals(y, display.toWorldY(40), 1e-9);
			assertEquals(width / 2.0, display.toWorldX(300) - display.toWorldX(0), 1e-9);
		}
	}
}

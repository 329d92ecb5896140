/*
 * Drives ModelEventHandler with mouse events on a canvas where one pixel is one unit. Checks that
 * a press near a node picks it and drags it, that a press away from nodes adds one, and that in
 * velocity mode nodes are picked where they are drawn. The listener copies the handler's points
 * into the model only when no drag is in progress, so the model changes once per release.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class ModelEventHandlerTest
{
	static MouseEvent at(MapCanvas canvas, int id, int x, int y)
	{
		return new MouseEvent(canvas, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	public void dragMovesTheNodeUnderThePressAndAPressElsewhereAddsOne() throws Exception
	{
		RefractionModel model = new RefractionModel();
		model.setPoints(3, new double[] { 0.0, 100.0, 400.0 }, new double[] { 0.0, 50.0, 125.0 });
		MapCanvas canvas = new MapCanvas();
		Display display = canvas.getDisplay();
		display.setAxisDirection(Display.AxisDirection.Inverted);
		display.setCanvasSize(500, 250);
		display.setXRange(0.0, 500.0);
		display.setYRange(0.0, 250.0);
		ModelEventHandler handler = new ModelEventHandler();
		handler.model = model;
		handler.enabled = true;
		canvas.addHandler(handler);
		handler.addListener((source, message) -> {
			if (!handler.dragging)
				model.setPoints(handler.pointCount, handler.pointOffsets, handler.pointTimes);
		});

		// Pixel (104, 47) lies near node 1 at offset 100, time 50, so that node is picked.
		handler.mousePressed(at(canvas, MouseEvent.MOUSE_PRESSED, 104, 47));
		assertEquals(1, handler.editValue);
		handler.mouseDragged(at(canvas, MouseEvent.MOUSE_DRAGGED, 150, 60));
		handler.mouseReleased(at(canvas, MouseEvent.MOUSE_RELEASED, 150, 60));
		assertFalse(handler.dragging);
		assertArrayEquals(new double[] { 0.0, 150.0, 400.0 }, model.pointOffsets, 1e-9);
		assertArrayEquals(new double[] { 0.0, 60.0, 125.0 }, model.pointTimes, 1e-9);
		// The first velocity comes from the dragged node: 150 over 60, times 1000, gives 2500.
		assertEquals(2500.0, model.velocities[0], 1e-6);

		handler.mousePressed(at(canvas, MouseEvent.MOUSE_PRESSED, 300, 100));
		handler.mouseReleased(at(canvas, MouseEvent.MOUSE_RELEASED, 300, 100));
		assertEquals(-1, handler.editValue);
		assertArrayEquals(new double[] { 0.0, 150.0, 300.0, 400.0 }, model.pointOffsets, 1e-9);

		// with the times shown reduced by the refractor velocity, a node is taken where it is drawn and keeps its true time
		model.velocityMode = true;
		model.refractorVelocity = 10000.0;
		// Node 1 is drawn at its time less offset over velocity: 60 minus 150 times 1000 over
		// 10000, which is 45.
		int px = display.toPixelX(150.0), py = display.toPixelY(45.0);
		handler.mousePressed(at(canvas, MouseEvent.MOUSE_PRESSED, px, py));
		handler.mouseReleased(at(canvas, MouseEvent.MOUSE_RELEASED, px, py));
		assertEquals(1, handler.editValue);
		assertEquals(60.0, model.pointTimes[1], 1.5);
	}
}

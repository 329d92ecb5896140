/*
 * Checks that PlotPanel paints its canvas layers into an image by layer number, not by the order
 * they were added. Also checks that clearing the layers removes them.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class PlotPanelTest
{
	@Test
	public void paintsItsLayersInOrderIntoAnImage()
	{
		PlotPanel panel = new PlotPanel(true);
		panel.setAxesVisible(false, false);
		PolygonPaintable square = new PolygonPaintable(new double[] { 0, 10, 10, 0 }, new double[] { 0, 0, 10, 10 });
		square.fillColor = Color.red;
		PolygonPaintable inner = new PolygonPaintable(new double[] { 4, 6, 6, 4 }, new double[] { 4, 4, 6, 6 });
		inner.fillColor = Color.blue;
		panel.getCanvas().addLayer(inner, 2);
		// The red square is added after the blue one but has the lower layer, 1, so blue is
		// painted over red at the centre, pixel (50, 50).
		panel.getCanvas().addLayer(square, 1);

		BufferedImage image = panel.paintImage(100, 100);
		assertEquals(Color.blue.getRGB(), image.getRGB(50, 50));
		assertEquals(Color.red.getRGB(), image.getRGB(20, 20));

		panel.getCanvas().clearLayers();
		image = panel.paintImage(100, 100);
		assertNotEquals(Color.red.getRGB(), image.getRGB(20, 20));
	}
}

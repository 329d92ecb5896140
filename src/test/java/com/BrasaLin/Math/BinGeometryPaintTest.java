/*
 * Paints one bin geometry layer alone in a plot panel and checks the pixel colours at three bins
 * along one crossline. Bin 100 holds value 1 and should come out in HSB hue 0.66, bin 102 holds
 * value 3 and should be hue 0, and bin 101, inside the extent but with no sample, should be white.
 */
package com.BrasaLin.Math;

import static org.junit.Assert.assertEquals;

import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BinGeometryPaintTest {

	@Test
	public void filledBinsArePaintedInTheColourOfTheirValue() {
		BinGeometry geometry = new BinGeometry(BinGeometryTest.conversion());
		geometry.addSample(geometry.getWorldX(100, 10), geometry.getWorldY(100, 10), 1f, 1f);
		// Extends the geometry over bin 101 without adding a sample, so that bin stays empty.
		geometry.extend(geometry.getWorldX(101, 10), geometry.getWorldY(101, 10));
		geometry.addSample(geometry.getWorldX(102, 10), geometry.getWorldY(102, 10), 3f, 1f);
		PlotPanel panel = new PlotPanel(false);
		// Axes and grid are hidden so that only the layer's colours reach the sampled pixels.
		panel.setAxesVisible(false, false);
		panel.setGridVisible(false, false);
		panel.getCanvas().addLayer(geometry, 0);

		BufferedImage image = panel.paintImage(200, 200);
		Display display = panel.getCanvas().getDisplay();
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++)
			rgb[i] = image.getRGB(display.toPixelX(geometry.getWorldX(100 + i, 10)), display.toPixelY(geometry.getWorldY(100 + i, 10)));
		assertEquals(Color.getHSBColor(0.66f, 0.8f, 1.0f).getRGB(), rgb[0]);
		assertEquals(Color.white.getRGB(), rgb[1]);
		assertEquals(Color.getHSBColor(0f, 0.8f, 1.0f).getRGB(), rgb[2]);
	}
}

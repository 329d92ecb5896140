/*
 * Checks a bin geometry built on a rotated grid conversion. The tests cover the mapping between
 * world points and bins, the extent and its local indices, averaging and gap filling of samples,
 * slowness fitting per bin, and surface fitting through points.
 */
package com.BrasaLin.Math;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Math.Grid3D_Conversion;

import org.junit.Test;

public class BinGeometryTest {

	/**
	 * Origin at (1000, 2000), inline axis turned 30 degrees, bins 25 by 50, and inline 100 and
	 * crossline 10 at the origin; the paint test uses the same grid.
	 */
	static Grid3D_Conversion conversion() {
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setOrigin(1000.0, 2000.0);
		grid.setInlineAngle(Math.PI / 6);
		grid.setBinSize(25.0, 50.0);
		grid.setInlineAtOrigin(100);
		grid.setCrosslineAtOrigin(10);
		return grid;
	}

	@Test
	public void worldPointToBinAndBack() {
		BinGeometry geometry = new BinGeometry(conversion());
		double x = geometry.getWorldX(104, 13), y = geometry.getWorldY(104, 13);
		// A point 5 m off the bin centre still maps to inline 104 and crossline 13.
		assertEquals(104, geometry.getInline(x + 5, y - 5));
		assertEquals(13, geometry.getCrossline(x + 5, y - 5));
		geometry.extend(geometry.getWorldX(100, 10), geometry.getWorldY(100, 10));
		geometry.extend(x, y);
		// The extent from bin 100/10 to 104/13 holds inlines 100 to 104 (5) and crosslines 10 to
		// 13 (4).
		assertEquals(5, geometry.numInline());
		assertEquals(4, geometry.numCrossline());
		geometry.setWorldLocation(x, y);
		// Local indices count from the extent's first bin: 104 - 100 = 4 and 13 - 10 = 3.
		assertEquals(4, geometry.inlineIndex);
		assertEquals(3, geometry.crosslineIndex);
		assertEquals(x, geometry.getX(4, 3), 1e-9);
		assertEquals(y, geometry.getY(4, 3), 1e-9);
	}

	@Test
	public void samplesAreAveragedPerBinAndGapsFilled() {
		BinGeometry geometry = new BinGeometry(conversion());
		double x0 = geometry.getWorldX(100, 10), y0 = geometry.getWorldY(100, 10);
		double x2 = geometry.getWorldX(102, 10), y2 = geometry.getWorldY(102, 10);
		geometry.addSample(x0, y0, 1f, 1f);
		// A second sample, 1 m away, falls in the same bin 100/10, so after normalising that bin
		// holds (1 + 3) / 2 = 2.
		geometry.addSample(x0 + 1, y0, 3f, 1f);
		geometry.addSample(x2, y2, 6f, 2f);
		geometry.normalizeLayer(1, false);
		// Bin 101 had no sample and is filled with 4, midway between its neighbours 2 and 6.
		geometry.fillLayer(1);
		float[][] values = geometry.getValues();
		// The first index runs over inlines: 100, 101 and 102 make 3.
		assertEquals(3, values.length);
		assertEquals(2f, values[0][0], 0f);
		assertEquals(4f, values[1][0], 0f);
		assertEquals(6.0, geometry.sampleAt(x2, y2), 0.0);
	}

	@Test
	public void slownessIsFittedPerBinAndInterpolated() {
		BinGeometry geometry = new BinGeometry(conversion());
		// The two samples in bin 100/10 have ratios 500/1000 and 1000/2000, both 0.5, and the one
		// in bin 102 has 250/1000 = 0.25.
		geometry.addSample(100, 10, 1000f, 500f, 1f);
		geometry.addSample(100, 10, 2000f, 1000f, 1f);
		geometry.addSample(102, 10, 1000f, 250f, 1f);
		geometry.interpolate(2.0, true);
		assertEquals(0.5f, geometry.slowness[0][0], 1e-6f);
		assertEquals(0.25f, geometry.slowness[2][0], 1e-6f);
		// Bin 101 has no sample and gets 0.375, midway between 0.5 and 0.25.
		assertEquals(0.375f, geometry.slowness[1][0], 1e-6f);
	}

	@Test
	public void surfaceFitThroughPoints() {
		BinGeometry geometry = new BinGeometry(conversion());
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				geometry.addPoint(1000 + 100 * i, 2000 + 100 * j, (float) (2 + 0.01 * i * 100 + 0.0001 * (100 * j) * (100 * j)), 1);
		geometry.fit(2);
		// At (1150, 2250) the offsets are 150 and 250, so z = 2 + 1.5 + 6.25 = 9.75.
		assertEquals(2 + 1.5 + 0.0001 * 250 * 250, geometry.valueAt(1150, 2250), 1e-3);
		geometry.reset();
		geometry.addPoint(0, 0, 1f, 1);
		geometry.addPoint(10, 0, 3f, 1);
		geometry.setMethod(2);
		// With method 2 the value halfway between the points valued 1 and 3 is 2, and on a data
		// point it is exactly that point's value.
		assertEquals(2.0, geometry.valueAt(5, 0), 1e-6);
		assertEquals(3.0, geometry.valueAt(10, 0), 0.0);
	}
}

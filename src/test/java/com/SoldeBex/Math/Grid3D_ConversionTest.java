/*
 * Checks that a rotated 3D grid turns inline and crossline indices into world coordinates and
 * back, and that a clone can be changed on its own.
 */
package com.SoldeBex.Math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Grid3D_ConversionTest {
	@Test
	public void worldPointGoesToItsBinAndBack() {
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setOrigin(500000.0, 6000000.0);
		grid.setInlineAngle(Math.toRadians(30.0));
		grid.setBinSize(25.0, 12.5);
		grid.setInlineAtOrigin(1000);
		grid.setCrosslineAtOrigin(2000);

		// Inline 1004 is 4 bins of 25 m from the origin, which is 100 m, and crossline 1990 is 10
		// bins of 12.5 m, which is 125 m; the expected X adds 100 cos 30 and 125 sin 30.
		grid.setInlineCrossline(1004, 1990);
		double x = grid.worldX;
		double y = grid.worldY;
		assertEquals(500000.0 + 100.0 * Math.cos(Math.toRadians(30.0)) + 125.0 * Math.sin(Math.toRadians(30.0)), x, 1e-6);

		// A 5 m and -4 m shift stays inside the same bin, so the same indices come back.
		grid.setWorldLocation(x + 5.0, y - 4.0);
		assertEquals(1004, grid.inlineIndex);
		assertEquals(1990, grid.crosslineIndex);

		// Changing the copy's bin size leaves the original at 25 m.
		Grid3D_Conversion copy = grid.clone();
		copy.setBinSize(50.0, 50.0);
		assertEquals(25.0, grid.inlineBinSize(), 0.0);
		copy.setWorldLocation(x, y);
		// With 50 m inline bins, the same 100 m is 2 bins, which gives inline 1002.
		assertEquals(1002, copy.inlineIndex);
	}
}

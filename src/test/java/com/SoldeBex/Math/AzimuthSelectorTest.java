/*
 * Checks which header azimuths, in degrees, a window set in radians accepts, with and without the
 * opposite direction, and across north.
 */
package com.SoldeBex.Math;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AzimuthSelectorTest {
	@Test
	public void windowSelectsHeaderAzimuths() {
		AzimuthSelector selector = new AzimuthSelector();
		// With the last argument true, 210 is accepted as the opposite of 30, while 100 is outside
		// both windows.
		selector.setLimits(0.0, Math.toRadians(45.0), true);
		assertTrue(selector.accept(30.0));
		assertTrue(selector.accept(210.0));
		assertFalse(selector.accept(100.0));

		// The window runs from 350 through 0 to 10, so -5 is taken as 355; with false, 185, the
		// opposite of 5, is rejected.
		selector.setLimits(Math.toRadians(350.0), Math.toRadians(10.0), false);
		assertTrue(selector.accept(355.0));
		assertTrue(selector.accept(-5.0));
		assertTrue(selector.accept(5.0));
		assertFalse(selector.accept(185.0));
	}
}

/*
 * Checks that a range grows to cover the values it is given, reports its center and width, copies
 * into another range, and throws for its minimum once cleared.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Range_DoubleTest {
	@Test
	public void expandsOverTheValuesAndCopiesToAnotherRange() throws Exception {
		Range_Double range = new Range_Double();
		range.expandRange(new double[] { 4.0, -2.5, 10.0 });
		range.expandRange(new float[] { 12f, 0f }, 1);

		// The minimum -2.5 comes from the double array and the maximum 12 from the float array.
		assertEquals(-2.5, range.rangeMin(), 0.0);
		assertEquals(12.0, range.rangeMax(), 0.0);
		// Center is (-2.5 + 12) / 2 = 4.75.
		assertEquals(4.75, range.rangeCenter(), 1e-9);
		assertTrue(range.insideRange(0.0));
		// 12.5 lies above the maximum of 12.
		assertFalse(range.insideRange(12.5));

		Range_Double copy = new Range_Double();
		copy.setRange(range);
		// Width is 12 - (-2.5) = 14.5.
		assertEquals(14.5, copy.range(), 0.0);
	}

	/**
	 * The test passes only if something throws; after clearRange, insideRange is false and
	 * rangeMin is expected to throw.
	 */
	@Test(expected = Exception.class)
	public void aClearedRangeHasNoLimits() throws Exception {
		Range_Double range = new Range_Double();
		range.expandRange(3.0);
		range.clearRange();
		assertFalse(range.insideRange(3.0));
		range.rangeMin();
	}
}

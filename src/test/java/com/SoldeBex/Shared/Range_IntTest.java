/*
 * Tests Range_Int, which widens its limits from single values, arrays and another range; asking an
 * empty range for a limit throws.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Range_IntTest {
	@Test
	public void expandsOverTheValuesAndAnotherRange() throws Exception {
		Range_Int range = new Range_Int();
		range.expandRange(new int[] { 5, 1, 9 });
		Range_Int other = new Range_Int();
		other.expandRange(-3);
		range.expandRange(other);

		assertEquals(-3, range.rangeMin());
		assertEquals(9, range.rangeMax());
		// range() is the maximum minus the minimum: 9 - (-3) = 12.
		assertEquals(12, range.range());
		assertTrue(range.insideRange(0));
		// 10 lies above the maximum of 9.
		assertFalse(range.insideRange(10));
	}

	@Test(expected = Exception.class)
	public void anEmptyRangeHasNoLimits() throws Exception {
		new Range_Int().rangeMax();
	}
}

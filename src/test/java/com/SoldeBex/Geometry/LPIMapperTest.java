/*
 * Checks that a key triple maps to the ID it was added with and that the mapper throws both for a
 * duplicate triple and for an unknown one.
 */
package com.SoldeBex.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LPIMapperTest {
	@Test
	public void keysMapToTheirIdOnce() throws Exception {
		LPIMapper mapper = new LPIMapper();
		mapper.add(1, 10, 20, 30);
		mapper.add(2, 10, 21, 30);
		assertEquals(2, mapper.count());
		assertEquals(2, mapper.getID(10, 21, 30));
		try {
			// A second ID for a triple already present throws rather than replacing the first.
			mapper.add(3, 10, 21, 30);
			fail("the same keys get no second ID");
		} catch (Exception expected) {
		}
		try {
			// An unknown triple throws rather than returning a marker value.
			mapper.getID(10, 22, 30);
			fail("unknown keys have no ID");
		} catch (Exception expected) {
		}
	}
}

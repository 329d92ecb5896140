/*
 * Checks that the map finds values by one, two or three integer keys, that key count and order
 * both matter, and that clear removes entries.
 */
package com.SoldeBex.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HashMap_IntegersTest {
	@Test
	public void findsValuesByOneTwoOrThreeKeys() {
		HashMap_Integers<String> map = new HashMap_Integers<String>();
		// The value comes first, followed by one to three keys.
		map.put("shot", 7);
		map.put("bin", 7, 3);
		map.put("cell", 7, 3, 1);

		assertEquals("shot", map.get(7));
		assertEquals("bin", map.get(7, 3));
		assertEquals("cell", map.get(7, 3, 1));
		assertTrue(map.containsKey(7, 3, 1));
	}

	@Test
	public void keysOfOtherCountOrOrderDoNotMatch() {
		HashMap_Integers<String> map = new HashMap_Integers<String>();
		map.put("bin", 7, 3);

		assertFalse(map.containsKey(10));
		// Key order matters: (3, 7) is not the same entry as (7, 3).
		assertFalse(map.containsKey(3, 7));
		// An extra key makes a different entry, even when the first keys match.
		assertFalse(map.containsKey(7, 3, 0));
		assertNull(map.get(3, 7));
		map.clear();
		assertFalse(map.containsKey(7, 3));
	}
}

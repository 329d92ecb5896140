/*
 * Checks that grid size names in metres or feet give a size in metres, that null gives 25, and
 * that layer column names differ by layer and by kind.
 */
package com.SoldeBex.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PecosTest {
	@Test
	public void gridSizeNamesGiveMetres() {
		assertEquals(12.5, Pecos.gridSize("12.5 m"), 1e-9);
		// 82.5 ft times 0.3048 m per foot is 25.146 m.
		assertEquals(25.146, Pecos.gridSize("82.5 ft"), 1e-9);
		assertEquals(25.0, Pecos.gridSize(null), 0.0);
	}

	@Test
	public void layerColumnsHaveOneNameEach() {
		// Layers 1 and 2 get different velocity column names, and layer 1's velocity and DT
		// columns differ.
		assertNotEquals(Pecos.getColNameVel(1), Pecos.getColNameVel(2));
		assertNotEquals(Pecos.getColNameVel(1), Pecos.getColNameDT(1));
	}
}

/*
 * Checks that GroupTable gathers traces by the value of one int header. Headers 7, 5, 7, 7 give
 * two groups in ascending order, and the chosen group sets which traces are listed.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.Test;

public class GroupTableTest
{
	@Test
	public void tracesAreGroupedByTheirHeaderValueAndTheChosenGroupListed() throws Exception
	{
		// the header names of the string table are blanked, so one unnamed header stands for all of them
		Ensemble ensemble = new Ensemble();
		int header = ensemble.dictionary().addEntry(null, null, DataType.Int);
		for (int value : new int[] { 7, 5, 7, 7 })
			ensemble.addTrace().header().putInt(header, value);

		GeometryTabs.setDebug(true);
		GroupTable groups = new GroupTable(ensemble);
		groups.loadGroups();
		assertTrue(groups.isLoaded());
		// Group 0 holds value 5 and starts chosen, so one trace is listed.
		assertEquals(2, groups.getGroupTable().row_count());
		assertEquals(5, groups.getGroupTable().getInt(0, 0));
		assertEquals(7, groups.getGroupTable().getInt(1, 0));
		assertEquals(1, groups.getTraceTable().row_count());

		// Index 5 is past the last group, so it reads back as 1: the group of the three traces
		// holding 7.
		groups.setGroupIndex(5);
		assertEquals(1, groups.getGroupIndex());
		assertEquals(3, groups.getTraceTable().row_count());
		assertEquals(7, groups.getTraceTable().getInt(2, 0));
	}
}

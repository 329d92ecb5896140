/*
 * Tests ensembles of traces whose typed headers are found through a header dictionary. It covers
 * sorting by one or two headers, adding and looking up dictionary entries, range filtering and
 * killed-trace removal, and grouping by an integer header or by count. It also covers the offset,
 * azimuth and linear moveout helpers of Tools_Ensemble. The makeEnsemble fixture gives four traces
 * with SHOT and RECEIVER IDs out of order for the sort, filter and group tests.
 */
package com.SoldeBex.Ensemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;

import org.junit.Test;

public class EnsembleTest
{
	//traces with (shot, receiver) keys in a scrambled order
	static Ensemble makeEnsemble()
	{
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry("SHOT", "ID", DataType.Int);
		int receiver = ensemble.dictionary().addEntry("RECEIVER", "ID", DataType.Int);
		int[][] keys = {{2, 5}, {1, 9}, {2, 1}, {1, 3}};
		for(int[] key : keys)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, key[0]);
			trace.header().putInt(receiver, key[1]);
		}
		return ensemble;
	}

	@Test
	public void sortsOnPrimaryThenSecondaryHeaderFoundThroughDictionary()
	{
		Ensemble ensemble = makeEnsemble();
		// Sorts by SHOT ID, then by RECEIVER ID within equal shots, giving (1,3), (1,9), (2,1),
		// (2,5).
		ensemble.sortInt(0, "SHOT", "ID", "RECEIVER", "ID");
		// Lower-case names find the same entry, so dictionary lookups ignore case.
		int shot = ensemble.dictionary().getEntryIndex("shot", "id");
		int receiver = ensemble.dictionary().getEntryIndex("RECEIVER", "ID");
		int[][] expected = {{1, 3}, {1, 9}, {2, 1}, {2, 5}};
		for(int i = 0; i < expected.length; i++)
		{
			assertEquals(expected[i][0], ensemble.trace(i).header().getInt(shot));
			assertEquals(expected[i][1], ensemble.trace(i).header().getInt(receiver));
		}
		// Sorting on RECEIVER ID alone with 1 puts the largest receiver, 9, first.
		ensemble.sortDouble(1, "RECEIVER", "ID");
		assertEquals(9, ensemble.trace(0).header().getInt(receiver));
	}

	@Test
	public void dictionaryAddsEachEntryOnceAndReportsMissingOnes()
	{
		EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
		assertEquals(0, dictionary.addEntry("A", "X", DataType.Double));
		assertEquals(1, dictionary.addEntry("A", "Y", DataType.Int));
		// The same names in lower case return the existing index 0, add no entry and leave its
		// type Double.
		assertEquals(0, dictionary.addEntry("a", "x", DataType.Int));
		assertEquals(-1, dictionary.getEntryIndex("A", "Z"));
		assertFalse(dictionary.containsEntry("B", "X"));
		assertEquals(DataType.Double, dictionary.getPreferredType("A", "X"));
		// Group A holds X and Y, so it lists two column names.
		assertEquals(2, dictionary.getListOfColumnNames("A").size());
		// An exact copy compares equal to its source.
		assertTrue(dictionary.compare(dictionary.createExactCopy()));
	}

	@Test
	public void filterKeepsTracesInRangeAndCopyIsIndependent()
	{
		Ensemble ensemble = makeEnsemble();
		// The clone keeps all four traces and its own dictionary after the original is filtered.
		Ensemble copy = ensemble.clone();
		// Receivers 2 to 6 keep 5 and 3 and drop 9 and 1, leaving two traces.
		ensemble.filter("RECEIVER", "ID", 2, 6);
		assertEquals(2, ensemble.traceCount());
		assertEquals(4, copy.traceCount());
		assertNotSame(ensemble.dictionary(), copy.dictionary());
		// Killing one of the two remaining traces and removing killed traces leaves one.
		ensemble.trace(0).killed = true;
		ensemble.removeKilledTraces();
		assertEquals(1, ensemble.traceCount());
	}

	@Test
	public void groupsByIntegerHeaderShareTheParentsTraces()
	{
		Ensemble ensemble = makeEnsemble();
		EnsembleGroupManager groups = new EnsembleGroupManager();
		groups.setParentEnsemble(ensemble);
		// Shot values 1 and 2 give two groups; the first is shot 1, with its two traces.
		groups.prepareGroupsBasedOnInteger("SHOT", "ID");
		assertEquals(2, groups.groups.size());
		assertEquals(1, groups.groups.get(0).value);
		assertEquals(2, groups.groups.get(0).ensemble.traceCount());
		// Group traces are the parent's own objects: the parent's first trace, shot 2, is the same
		// object as the first trace of the second group.
		assertTrue(groups.groups.get(1).ensemble.trace(0) == ensemble.trace(0));
		// Grouping four traces by a count of 3 gives groups of 3 and 1.
		groups.prepareGroupsBasedOnCount(3);
		assertEquals(2, groups.groups.size());
		assertEquals(1, groups.groups.get(1).ensemble.traceCount());
	}

	@Test
	public void offsetAndAzimuthFromShotAndReceiverPositions()
	{
		Ensemble ensemble = new Ensemble();
		// With no shot and receiver coordinates in the dictionary, the helper returns false.
		assertFalse(Tools_Ensemble.computeAzimuthAndOffset(ensemble));
		int sx = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		int sy = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
		int rx = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
		int ry = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);
		EnsembleTrace trace = ensemble.addTrace();
		trace.header().putDouble(sx, 100.0);
		trace.header().putDouble(sy, 100.0);
		// The receiver lies 30 in negative X and 40 in positive Y from the shot, so the offset is
		// sqrt(30^2 + 40^2) = 50.
		trace.header().putDouble(rx, 70.0);
		trace.header().putDouble(ry, 140.0);
		assertTrue(Tools_Ensemble.computeAzimuthAndOffset(ensemble));
		assertEquals(50.0, trace.header().getDouble(ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET)), 1e-9);
		// The azimuth is 360 - atan2(30, 40) in degrees, about 323.13, which matches the bearing
		// of the receiver from the shot turned clockwise from positive Y.
		assertEquals(360.0 - Math.toDegrees(Math.atan2(30, 40)), trace.header().getDouble(ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH)), 1e-9);
		assertEquals(50.0, Tools_Ensemble.maximumOffset(ensemble), 1e-9);
	}

	@Test
	public void linearMoveoutShiftsTracesByOffsetOverVelocity()
	{
		Ensemble ensemble = new Ensemble();
		int sx = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
		ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
		int rx = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
		ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);
		for(int i = 1; i <= 2; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(sx, 0.0);
			trace.header().putDouble(rx, 1000.0 * i);
		}
		// A velocity of 0 is refused and returns false.
		assertFalse(Tools_Ensemble.applyLinearMoveout(ensemble, 0.0, false));
		// Offsets 1000 and 2000 at velocity 2000 give 1000 / 2000 * 1000 = 500 and 1000, applied
		// as -500 and -1000 to the first-sample coordinate.
		assertTrue(Tools_Ensemble.applyLinearMoveout(ensemble, 2000.0, false));
		assertEquals(-500.0F, ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3F);
		assertEquals(-1000.0F, ensemble.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-3F);
		// With the last flag true, a second application leaves trace 0 at -500 rather than adding
		// another -500.
		assertTrue(Tools_Ensemble.applyLinearMoveout(ensemble, 2000.0, true));
		assertEquals(-500.0F, ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3F);
	}
}

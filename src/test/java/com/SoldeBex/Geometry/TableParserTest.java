/*
 * Checks that a table parser builds a station table from trace headers, taking each station once
 * and counting a station whose coordinate disagrees with an earlier one as a conflict. The gather
 * helper builds an ensemble with Shot ID, Shot X and Trace Offset headers; the table is named
 * "Shot", and it ends up with only the two Shot columns. Conflicts can be listed as a table or
 * saved to a text report, and a marine mode with a bin size changes what counts as a conflict.
 */
package com.SoldeBex.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

public class TableParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Ensemble gather(int[] shots, double[] xs) {
		Ensemble ensemble = new Ensemble();
		int id = ensemble.dictionary().addEntry("Shot", "ID", DataType.Int);
		int x = ensemble.dictionary().addEntry("Shot", "X", DataType.Double);
		int offset = ensemble.dictionary().addEntry("Trace", "Offset", DataType.Double);
		for (int i = 0; i < shots.length; i++) {
			// Traces are added in order, so the new trace is also trace(i) in the next two lines.
			ensemble.addTrace().header().putInt(id, shots[i]);
			ensemble.trace(i).header().putDouble(x, xs[i]);
			ensemble.trace(i).header().putDouble(offset, 100.0 * i);
		}
		return ensemble;
	}

	@Test
	public void stationsAreTakenOnceFromTheTraceHeaders() throws Exception {
		Table_Memory shots = new Table_Memory();
		shots.setName("Shot");
		TableParser parser = new TableParser(shots);
		// Shot 7 appears twice with X 500 and 500.2, and shot 9 comes again in the second gather;
		// the table still gets one row per shot and no conflict is counted.
		parser.handleEnsemble(gather(new int[] { 7, 7, 9 }, new double[] { 500.0, 500.2, 900.0 }));
		parser.handleEnsemble(gather(new int[] { 9 }, new double[] { 900.0 }));

		assertEquals(2, shots.row_count());
		assertEquals(2, shots.column_count());
		assertEquals(9, shots.getInt(1, 0));
		assertEquals(900.0, shots.getDouble(1, 1), 0.0);
		assertEquals(0, parser.totalConflicts());

		// With active false, handleEnsemble adds no row.
		parser.active = false;
		parser.handleEnsemble(gather(new int[] { 11 }, new double[] { 1.0 }));
		assertEquals(2, shots.row_count());
	}

	@Test
	public void stationSeenElsewhereIsAConflict() throws Exception {
		Table_Memory shots = new Table_Memory();
		shots.setName("Shot");
		TableParser parser = new TableParser(shots);
		// Shot 7 at 500, 530 and 530.1 gives exactly one conflict, listed with the column name, ID
		// 7 and the value 530.
		parser.handleEnsemble(gather(new int[] { 7, 7, 7, 8 }, new double[] { 500.0, 530.0, 530.1, 800.0 }));
		assertEquals(1, parser.totalConflicts());
		Table_Abstract conflicts = parser.createSimpleTable();
		assertEquals(1, conflicts.row_count());
		assertEquals("X", conflicts.getString(0, 0));
		assertEquals(7, conflicts.getInt(0, 1));
		assertEquals(530.0, conflicts.getDouble(0, 2), 0.0);

		File report = new File(folder.getRoot(), "shot_conflicts.txt");
		parser.saveConflicts(report.getPath());
		// The saved report names the conflicting station as "ID 7".
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("ID 7"));

		Table_Memory receivers = new Table_Memory();
		receivers.setName("Shot");
		TableParser marine = new TableParser(receivers);
		// In marine mode with 50 m bins, shot 7 at 500 and 530 is not counted as a conflict.
		marine.marine = true;
		marine.marineBinSize = 50.0;
		marine.handleEnsemble(gather(new int[] { 7, 7 }, new double[] { 500.0, 530.0 }));
		assertEquals(0, marine.totalConflicts());
	}
}

/*
 * Checks ConfigLookup's two table operations against an in-memory project table keyed by station
 * text. computeEchoes copies the values of a line table onto the project rows with the same key
 * and counts each outcome. importConfigs then applies config records to the same project table, so
 * its rows and columns are those left by the first step.
 */
package com.BrasaLin.Echos;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.Test;

public class ConfigLookupTest
{
	/**
	 * Builds a table with a text key column of the given name and a double column named value, one
	 * row per id. values needs at least as many entries as ids, or the loop indexes past its end.
	 */
	static Table_Memory stations(String key, String[] ids, double[] values) throws Exception
	{
		Table_Memory table = new Table_Memory();
		int k = table.column_append(key, DataType.Text);
		int v = table.column_append("value", DataType.Double);
		for (int i = 0; i < ids.length; i++)
		{
			int row = table.row_increment();
			table.putString(row, k, ids[i]);
			table.putDouble(row, v, values[i]);
		}
		return table;
	}

	@Test
	public void lineValuesGoToMatchingStationsAndCountsTellTheRest() throws Exception
	{
		Table_Memory project = stations("SHOT_ID", new String[] { "1", "2", "3" }, new double[] { 0, 0, 0 });
		// Line key 2 matches a station and carries 7.5, key 3 matches but carries NaN, and key 9
		// matches no station. The asserts expect three rows processed, and one each counted as
		// label, flagged and failed.
		Table_Memory line = stations("SHOT_ID", new String[] { "2", "3", "9" }, new double[] { 7.5, Double.NaN, 1.0 });
		EchoResult result = ConfigLookup.computeEchoes(project, line, new EchoQuery("SHOT_ID", "value", "echo"), "echo", "line 1", "");
		assertEquals(3, result.processedCount);
		assertEquals(1, result.labelCount);
		assertEquals(1, result.flaggedCount);
		assertEquals(1, result.failedCount);
		// Station 2 is project row 1, so that row's echo column holds its 7.5.
		assertEquals(7.5, project.getDouble(1, project.column_indexOfColumn("echo")), 0.0);

		ConfigSelection selection = ConfigSelection.shotDefaults();
		selection.getRecords().add(new ConfigRecord("2", 10, 20, 30));
		selection.getRecords().add(new ConfigRecord("4", 1, 2, 3));
		selection.getRecords().add(new ConfigRecord("", 0, 0, 0));
		// Record 2 updates row 1, whose Y becomes 20. Of the other two records, one is added and
		// one skipped, which leaves four project rows.
		ImportResult imported = ConfigLookup.importConfigs(project, null, selection, "", "", "");
		assertEquals(3, imported.readCount);
		assertEquals(1, imported.updatedCount);
		assertEquals(1, imported.addedCount);
		assertEquals(1, imported.skippedCount);
		assertEquals(4, project.row_count());
		assertEquals(20.0, project.getDouble(1, project.column_indexOfColumn("Y")), 0.0);
	}
}

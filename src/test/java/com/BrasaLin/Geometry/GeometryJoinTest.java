/*
 * Checks GeometryBase, which groups the rows of a child table under parent rows sharing an integer
 * key, and ChannelMatchIndex, which looks up a key among a group's rows. Every table is a
 * single-column key table. A parent table with no key column leaves the join unloaded.
 */
package com.BrasaLin.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;

import java.util.Arrays;

import org.junit.Test;

// The column names of the join come from the blanked string table, so every table here has one unnamed key column
public class GeometryJoinTest
{
	static Table_Abstract keyTable(int... keys) throws Exception
	{
		Table_Memory table = new Table_Memory();
		int column = table.column_append(null, DataType.Int);
		for (int key : keys)
			table.putInt(table.row_increment(), column, key);
		return table;
	}

	@Test
	public void sourceRowsJoinedToTheirCableRows() throws Exception
	{
		Table_Abstract shots = keyTable(10, 20);
		Table_Abstract cables = keyTable(10, 10, 20, 30);
		GeometryBase join = new GeometryBase(shots, cables, new HashMap_Integers<String>());

		assertTrue(join.isLoaded());
		// The cable keys 10, 10, 20, 30 group as follows: key 10 takes rows 0 and 1 under shot row
		// 0, and key 20 takes row 2 under shot row 1.
		assertEquals(Arrays.asList(0, 1), join.getGroups().get(10).rowIndexes);
		assertEquals(0, join.getGroups().get(10).parentRow);
		assertEquals(Arrays.asList(2), join.getGroups().get(20).rowIndexes);
		assertEquals(1, join.getGroups().get(20).parentRow);
		// Key 30 has no shot but still gets a group, with an empty row list.
		assertTrue(join.getGroups().get(30).rowIndexes.isEmpty());

		ChannelMatchIndex channels = new ChannelMatchIndex(keyTable(30, 20), cables, new HashMap_Integers<String>());
		// Within group 20's rows, key 20 is expected at row 1 of the channel table, whose keys are
		// 30 and 20. No row of group 10 matches, which gives −1.
		assertEquals(1, channels.findRow(join.getGroups().get(20).rowIndexes, 20));
		assertEquals(-1, channels.findRow(join.getGroups().get(10).rowIndexes, 20));
	}

	@Test
	public void sourceWithoutKeyColumnIsNotLoaded() throws Exception
	{
		// An empty table has no key column, so the join is not loaded.
		GeometryBase join = new GeometryBase(new Table_Memory(), keyTable(1), new HashMap_Integers<String>());
		assertFalse(join.isLoaded());
	}
}

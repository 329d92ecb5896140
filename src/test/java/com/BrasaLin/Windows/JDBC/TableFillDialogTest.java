/*
 * Checks that applySelection calls only the summed-pair fill when the column is Static, neither
 * key column is single-valued and reverse is off.
 */
package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class TableFillDialogTest
{
	@Test
	public void okFillsWhenBothKeyColumnsHoldManyValues() throws Exception
	{
		ArrayList<String> ran = new ArrayList<String>();
		// The three fill methods are overridden to record which one runs and to report success, so
		// their own bodies never run.
		TableFillDialog dialog = new TableFillDialog("")
		{
			@Override protected boolean fillFromSingleColumn() { ran.add("single"); return true; }
			@Override protected boolean fillFromColumnPair() { ran.add("pair"); return true; }
			@Override protected boolean fillFromColumnPairSum() { ran.add("pairSum"); return true; }
		};
		dialog.columnCombo.setStringArray(new ArrayList<String>(Arrays.asList("Static")));
		dialog.hasSingleValueA = false;
		dialog.hasSingleValueB = false;
		dialog.reverseCheckBox.setSelected(false);
		assertTrue(dialog.applySelection());
		assertEquals(Arrays.asList("pairSum"), ran);
		dialog.dispose();
	}
}

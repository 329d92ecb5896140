package com.BrasaLin.Data;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import org.junit.Test;

public class EditableTableModelTest
{
	// a table cell edited to a short value keeps what the user typed
	@Test
	public void aShortEditIsStoredInTheTable() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("stations");
		int label = table.column_append("label", DataType.Text);
		table.putString(table.row_increment(), label, "old");
		EditableTableModel model = new EditableTableModel(table);
		model.setCellEditable(0, label, true);
		model.setValueAt("A1", 0, label);
		assertEquals("A1", table.getString(0, label));
	}
}

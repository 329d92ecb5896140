package com.SoldeBex.Windows.Parameter;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/**
 * One table of named parameters: each row shows a name, an editable value and its units.
 */
public class Parameter_Grid {
	final String title;
	final ArrayList<String> keys = new ArrayList<String>();
	final DefaultTableModel model = new DefaultTableModel(new Object[] { "Parameter", "Value", "Units" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int aRow, int aColumn) {
			return aColumn == 1;
		}
	};

	Parameter_Grid(String aTitle) {
		title = aTitle;
	}

	public void addRow(String aName, String aKey, String aUnits) {
		keys.add(aKey);
		model.addRow(new Object[] { aName, "", aUnits });
	}
}

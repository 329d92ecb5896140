/*
 * Checks that ParameterManager reads a grid cell as a double, using the default when the cell is
 * empty or the key unknown, and clamping it to the range.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.Assert.assertEquals;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.Test;

public class ParameterManagerTest {
	@Test
	public void gridValueFallsBackToDefaultAndIsHeldInRange() {
		ParameterManager manager = new ParameterManager(null);
		Parameter_Grid grid = manager.create_Parameter_Grid("layer", "First layer");
		grid.addRow("Thickness", "thickness", "ft");
		grid.addRow("Speed", "speed", "ft/s");

		// The thickness cell is still empty, so the default of 5000 comes back.
		assertEquals(5000.0, manager.getGridDouble("layer", "thickness", 5000.0, 1000.0, 20000.0), 1e-9);

		// The editor's first child is a panel whose second child is the grid table.
		JTable table = (JTable) ((JPanel) manager.editor().getComponent(0)).getComponent(1);
		// Row 1 holds the speed, and column 1 its value.
		table.setValueAt("90000", 1, 1);
		// 90000 is above the maximum of 30000, so the maximum comes back.
		assertEquals(30000.0, manager.getGridDouble("layer", "speed", 3000.0, 600.0, 30000.0), 1e-9);
		// The clamped value is also written back into the cell as text.
		assertEquals("30000.0", table.getValueAt(1, 1));

		// No row has the key "depth", so the default of 7 comes back.
		assertEquals(7.0, manager.getGridDouble("layer", "depth", 7.0, 0.0, 10.0), 1e-9);
	}
}

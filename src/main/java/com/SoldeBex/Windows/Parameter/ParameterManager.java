/*
 * Owns titled parameter grids keyed by name in insertion order, stacks them into one editor panel
 * and reads clamped numbers back. Every change to a grid's table model notifies the single
 * listener, with the manager as the source.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Holds parameter grids by key, builds their editor and reads their values.
 */
public class ParameterManager {
	private IParameterWidgetListener listener;
	private LinkedHashMap<String, Parameter_Grid> grids = new LinkedHashMap<String, Parameter_Grid>();

	public ParameterManager(IParameterWidgetListener aListener) {
		listener = aListener;
	}

	public Parameter_Grid create_Parameter_Grid(String aKey, String aTitle) {
		Parameter_Grid grid = new Parameter_Grid(aTitle);

		// Any model change fires this, including values that getGridDouble writes back.
		grid.model.addTableModelListener(e -> {
			if (listener != null)
				listener.handleParameterWidgetChanged(this);
		});
		// Reusing a key replaces the grid in the map, but the old model keeps its listener.
		grids.put(aKey, grid);
		return grid;
	}

	public JComponent editor() {
		JPanel panel = new JPanel();

		try {
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			for (Parameter_Grid grid : grids.values()) {
				// Each call builds fresh tables over the shared models, so several editors stay in
				// step.
				JTable table = new JTable(grid.model);
				JPanel box = new JPanel(new BorderLayout());

				box.setBorder(BorderFactory.createTitledBorder(grid.title));
				box.add(table.getTableHeader(), BorderLayout.NORTH);
				box.add(table, BorderLayout.CENTER);
				panel.add(box);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return panel;
	}

	/**
	 * The value of the row aKey in grid aGridKey; an empty or unreadable value becomes aDefault, and the value is held within aMinimum..aMaximum.
	 */
	public double getGridDouble(String aGridKey, String aKey, double aDefault, double aMinimum, double aMaximum) {
		try {
			Parameter_Grid grid = grids.get(aGridKey);
			// Column 1 of the row whose key matches holds the value. A missing grid throws, which
			// is logged and gives aDefault.
			int row = grid.keys.indexOf(aKey);
			double value;

			// An unknown key returns aDefault without clamping it.
			if (row < 0)
				return aDefault;

			try {
				value = Double.parseDouble(Objects.toString(grid.model.getValueAt(row, 1), "").trim());
			} catch (NumberFormatException e) {
				value = aDefault;
			}

			// Default values are clamped too; for example, with the range 0..10 the text "15"
			// gives 10.0.
			value = Math.max(aMinimum, Math.min(aMaximum, value));

			// The cell is rewritten when its text differs from the clamped value, so "15" or "10"
			// becomes "10.0", and the write fires the listener.
			if (!Double.toString(value).equals(grid.model.getValueAt(row, 1)))
				grid.model.setValueAt(Double.toString(value), row, 1);

			return value;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return aDefault;
		}
	}
}

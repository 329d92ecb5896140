/*
 * Table model over the first-break pick plot entries of one ensemble: one row per entry, with
 * name, colour, size and symbol columns. getInstance lazily creates the single instance, and
 * setEnsemble swaps the data and refreshes any bound table. Edits to colour, size or symbol are
 * written straight into the entry and then broadcast through listener, so its listeners can redraw
 * with the new style.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * The pick columns drawn over the current ensemble: name, colour, size and symbol of each.
 * One model is shared by the picking windows; a change is broadcast through getListener().
 */
@SuppressWarnings("serial")
public class PickingTableModel extends AbstractTableModel {

	private static PickingTableModel instance;

	protected Ensemble ensemble;
	protected GenericObjectListener listener = new GenericObjectListener();

	public static PickingTableModel getInstance() {
		// Created on the first call and then returned to every caller.
		if (instance == null) {
			instance = new PickingTableModel();
		}
		return instance;
	}

	public GenericObjectListener getListener() {
		return listener;
	}

	public void setEnsemble(Ensemble ensemble) {
		this.ensemble = ensemble;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		// With no ensemble there are no rows, so a bound table never asks getValueAt to read from
		// a null ensemble.
		return ensemble == null ? 0 : ensemble.pickPlotData().size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		return new String[] { "Pick", "Color", "Size", "Symbol" }[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return new Class<?>[] { String.class, Color.class, Integer.class, String.class }[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The name column is read-only; the other three can be edited.
		return column > 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		EnsembleFirstBreakPickPlotData.Entry entry = ensemble.pickPlotData().getEntry(row);
		switch (column) {
		case 0: return entry.fieldName;
		case 1: return entry.color;
		case 2: return entry.size;
		// A null symbol is shown as an empty string.
		default: return entry.symbol == null ? "" : entry.symbol.toString();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		try {
			EnsembleFirstBreakPickPlotData.Entry entry = ensemble.pickPlotData().getEntry(row);
			if (column == 1) {
				entry.color = (Color) value;
			} else if (column == 2) {
				entry.size = (Integer) value;
			} else if (column == 3) {
				// The text is matched against the constant names of Java2D_PointSymbol; unknown
				// text throws, which is reported, and then neither the cell update nor the
				// broadcast happens.
				entry.symbol = Java2D_PointSymbol.valueOf(value.toString());
			}
			fireTableCellUpdated(row, column);
			// Fired after the cell update, so listeners see the entry already changed.
			listener.broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

/*
 * Paints each table cell as a solid swatch of the Color it holds, reusing this single label for
 * every cell; when bordered, the swatch is framed in the row's own background so it sits inset.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A cell renderer for colors: the cell is filled with the color, with an optional border.
 */
@SuppressWarnings("serial")
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	protected boolean bordered;

	public ColorCellRenderer(boolean bordered) {
		this.bordered = bordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The cell value must be a Color, because the cast fails on any other type.
		setBackground((Color) value);
		if (bordered) {
			Color edge = isSelected ? table.getSelectionBackground() : table.getBackground();
			// The matte border is 2 pixels at the top and bottom and 5 at the sides, taking the
			// selection or table background from the line above.
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, edge));
		}
		return this;
	}
}

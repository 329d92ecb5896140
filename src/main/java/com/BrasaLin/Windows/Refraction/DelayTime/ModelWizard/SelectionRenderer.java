/*
 * Renders a table cell as the inherited check box panel and recolors that one shared instance on
 * every call. The colors match the table's selection colors, or a look-and-feel background looked
 * up under a decoded key.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class SelectionRenderer extends CheckBoxPanel implements TableCellRenderer {
    private static final int[] KEY_MASK = {5, 84, 51, 125, 108, 39, 112};

    private static final String backgroundKey;

    //  The UIManager key is stored XOR-encoded.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (50 ^ KEY_MASK[i % 7]));
        }
        backgroundKey = new String(chars).intern();
    }

    public SelectionRenderer() {
        super();
        // Opaque so the background set for each cell is actually painted.
        setOpaque(true);
    }

    /**
     * Value, focus, row and column are ignored; only isSelected chooses the colors, and the same
     * panel is returned for every cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            super.setForeground(table.getForeground());
            super.setBackground(UIManager.getColor(backgroundKey));
        }
        return this;
    }
}

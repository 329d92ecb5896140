/*
 * Builds a panel with three check boxes stacked in a vertical layout widget. The label text is
 * recovered once, at class load, from a packed character table. The static block fills labels
 * before any constructor runs, and the constructor reads only entries 0 and 1. Item events go to
 * an empty handler.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckBoxPanel extends JPanel implements ItemListener {
    /**
     * Seven-entry key table: the character at offset i within an entry is combined with entry i
     * mod 7, so the offset restarts at zero for every label.
     */
    private static final int[] LABEL_MASK = {127, 79, 119, 121, 112, 38, 116};

    private static final String[] labels;

    //  The label texts are XOR-encoded in one packed string; every entry after the first
    //  is preceded by a character holding its length.
    static {
        // Room for two decoded entries.
        String[] decoded = new String[2];
        String packed = "";
        int length = packed.length();
        char chunkLength = (char) 6;
        // Starts at -1 so the increment at the loop head lands on 0 for the first chunk;
        // afterwards it skips each length character. For example, chunk 0 covers 0 to 5, the next
        // length sits at 6 and that entry's text begins at 7.
        int position = -1;
        int count = 0;
        while (true) {
            if (length == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (2 ^ LABEL_MASK[i % 7]));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        labels = decoded;
    }

    LinearLayoutWidget layout;

    JCheckBox firstCheckBox;
    JCheckBox secondCheckBox;
    JCheckBox thirdCheckBox;

    public CheckBoxPanel() {
        try {
            setLayout(new BorderLayout());
            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            // labels[0] is the BorderLayout constraint that places the layout widget.
            add(layout, labels[0]);

            firstCheckBox = layout.createCheckBox(labels[1], 5, null);
            secondCheckBox = layout.createCheckBox("", 5, null);
            thirdCheckBox = layout.createCheckBox("", 5, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void itemStateChanged(ItemEvent e) {}
}

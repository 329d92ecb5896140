/*
 * Lets the user pick a database table and three of its columns, builds a fitted geometry from that
 * table's rows, and samples it at every shot or receiver location to fill a trace's value arrays.
 * The constructor fills the table box from the database, then restores earlier choices from the
 * layer model and from the trace's saved QuantitySource through applySettings. Changing the table
 * refills the column boxes through populateCombos. The apply button runs applyChanges, which
 * stores the choices, computes shot and then receiver values and sets the trace flag. The status
 * label and the saved settings are then refreshed from that flag.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModelSelectPanel extends JPanel implements ItemListener, ActionListener {
    private static final int[] LABEL_MASK = {1, 109, 78, 71, 21, 17, 43};

    private static final String[] labels;

    //  The label texts are XOR-encoded in two packed strings; every entry after the first
    //  is preceded by a character holding its length.
    static {
        // Ten slots shared by both packed strings; the second call starts writing at the index the
        // first call returns.
        String[] decoded = new String[10];
        int count = unpackLabels("", (char) 5, 121, decoded, 0);
        unpackLabels("", (char) 6, 82, decoded, count);
        labels = decoded;
    }

    /**
     * Decodes one packed string into target starting at count and returns the next free index. The
     * first entry's length comes from firstLength and each later length from the character just
     * before that entry. Every character is combined with key and the mask entry for its offset
     * within the entry.
     */
    private static int unpackLabels(String packed, char firstLength, int key, String[] target, int count) {
        int length = packed.length();
        char chunkLength = firstLength;
        // Starts at -1 so the increment lands on 0 for the first entry and afterwards steps past
        // each length character.
        int position = -1;
        while (true) {
            if (length == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ LABEL_MASK[i % 7]));
            }
            target[count++] = new String(chars).intern();
            if ((position += chunkLength) >= length) {
                return count;
            }
            chunkLength = packed.charAt(position);
        }
        return count;
    }

    ArrayList<String> modelNames;

    LinearLayoutWidget layout;
    JComboBox primaryCombo;
    JComboBox secondaryCombo;
    JComboBox tertiaryCombo;
    JComboBox extraCombo;

    JButton applyButton;

    LayerModel model;
    DelayNodeKind context;
    JLabel statusLabel;
    /**
     * Mirrors the status shown in statusLabel and is copied into QuantitySource.valid by
     * getSettings.
     */
    Boolean valid;

    public ModelSelectPanel(LayerModel layerModel, DelayNodeKind nodeKind) {
        // Set before the try so the field holds false even if a step below throws.
        valid = false;
        try {
            setLayout(new BorderLayout());

            model = layerModel;
            context = nodeKind;

            Dimension demension = new Dimension(20, 80);

            com.BrasaLin.JDBC.DatabaseConnection db;
            db = com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase();
            modelNames = db.getTableNames();

            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            primaryCombo = layout.createSubComboBox(labels[0], this);
            secondaryCombo = layout.createSubComboBox("", this);
            tertiaryCombo = layout.createSubComboBox("", this);
            extraCombo = layout.createSubComboBox(context.toString(), this);
            statusLabel = layout.createLabel(labels[7], 0, 1);
            Font ft = new Font(labels[9], Font.BOLD, 14);
            statusLabel.setFont(ft);

            // Shows the red not-ready state until applySettings reads the trace's flag.
            updateStatus(false);

            applyButton = layout.createButton(labels[2], this, 2);

            for (int i = 0; i < modelNames.size(); i++)
                primaryCombo.addItem(modelNames.get(i));

            // Gives the table box a current item, so later getSelectedItem calls start with a
            // table name instead of null.
            if (primaryCombo.getItemCount() > 0)
                primaryCombo.setSelectedIndex(0);

            //----------------------------------------------------

            add(layout, labels[6]);

            //----------------------------------------------------

            TraceData trace = model.getParameter(context);
            QuantitySource settings = trace.getContext();

            String secondary = model.getModel().getSecondary();
            String tertiary = model.getModel().getTertiary();
            String primary = model.getModel().getPrimary();

            // The layer model's stored names are tried first; a name absent from a box leaves that
            // box unchanged. applySettings below then refills the column boxes from the saved
            // settings' table and reselects its columns.
            selectItem(primaryCombo, primary);
            selectItem(secondaryCombo, secondary);
            selectItem(tertiaryCombo, tertiary);

            applySettings(settings);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Records the flag in valid, then shows labels[8] in blue when true or labels[1] in red
     * otherwise. A null argument fails on unboxing; this is logged after valid has already become
     * null.
     */
    void updateStatus(Boolean statusValue) {
        try {
            valid = statusValue;
            if (statusValue == true) {
                statusLabel.setText(labels[8]);
                statusLabel.setForeground(Color.BLUE);
            } else {
                statusLabel.setText(labels[1]);
                statusLabel.setForeground(Color.RED);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Selects the entry whose text equals item. With duplicates the last match wins, and no match
     * or a null item leaves the current selection alone.
     */
    void selectItem(JComboBox box, String item) {
        try {
            int selection = -1;

            for (int i = 0; i < box.getItemCount(); i++) {
                String test = box.getItemAt(i).toString();
                if (test.equals(item)) selection = i;
            }

            if (selection >= 0) 
                box.setSelectedIndex(selection);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Snapshots the current choices as an ASCII-table source; a box with no selection leaves its
     * field at the QuantitySource default. The result is null only when creating the
     * QuantitySource itself throws.
     */
    public QuantitySource getSettings() {
        QuantitySource result = null;
        try {
            result = new QuantitySource();

            result.valid = valid;
            result.source = ModelSource.AsciiTable;

            if (this.primaryCombo.getSelectedItem() != null) {
                String primary = primaryCombo.getSelectedItem().toString();
                result.primary = primary;
            }

            if (this.secondaryCombo.getSelectedItem() != null) {
                String secondary = secondaryCombo.getSelectedItem().toString();
                result.secondary = secondary;
            }

            if (this.tertiaryCombo.getSelectedItem() != null) {
                String tertiary = tertiaryCombo.getSelectedItem().toString();
                result.tertiary = tertiary;
            }

            if (this.extraCombo.getSelectedItem() != null) {
                String extra = extraCombo.getSelectedItem().toString();
                result.extra = extra;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return result;
    }

    //  Ensure that all of the combo boxes are setup to reflect the model settings.

    public void applySettings(QuantitySource settings) {
        try {
            com.BrasaLin.JDBC.DatabaseConnection db;
            db = com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase();

            // The column boxes are refilled only for a non-empty name of an existing table. A null
            // primary throws here, which skips the status update below.
            if (settings.primary.length() > 0)
                if (db.tableExists(settings.primary)) {
                    populateCombos(settings.primary);
                    selectItem(this.secondaryCombo, settings.secondary);
                    selectItem(this.tertiaryCombo, settings.tertiary);
                    selectItem(this.extraCombo, settings.extra);
                }

            // Runs whenever the block above did not throw, so the status follows the trace's
            // stored flag even when the boxes were not refilled.
            TraceData trace = model.getParameter(context);
            Boolean flagged = trace.isFlagged();
            updateStatus(flagged);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    void populateCombos(String primary) {
        try {
            // Cleared first so columns of a previously chosen table never linger; a missing table
            // leaves all three boxes empty.
            secondaryCombo.removeAllItems();
            tertiaryCombo.removeAllItems();
            extraCombo.removeAllItems();

            com.BrasaLin.JDBC.DatabaseConnection db;
            db = com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase();

            if (db.tableExists(primary)) {
                ArrayList<String> columns;
                columns = db.getColumnNames(primary);

                // The same column list goes into each box, so any column can be chosen for any of
                // the three roles.
                for (int i = 0; i < columns.size(); i++) {
                    String item = columns.get(i);
                    secondaryCombo.addItem(item);
                    tertiaryCombo.addItem(item);
                    extraCombo.addItem(item);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //  Refresh the column combo boxes when a different table is selected.

    public void itemStateChanged(ItemEvent event) {
        try {
            // Only the table box is handled, though the column boxes share this listener. A
            // selection change delivers both a deselect and a select event, so the refill can run
            // twice; the result is the same because populateCombos clears first.
            if (event.getSource() == primaryCombo) {
                String primary = primaryCombo.getSelectedItem().toString();
                populateCombos(primary);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //  Compute delay times for either the shots or receivers based on the contents of the model as set by the combo boxes.

    Boolean computeDelayTimes(Boolean shotTimes, TraceData trace) {
        // Returns true only when every step below finishes without throwing. Any failure is logged
        // and yields false, possibly after some entries of values were already written.
        Boolean result = false;
        try {
            // 5000 * 10000 = 50,000,000, still within int range, passed as the query's third
            // argument.
            int count = 5000 * 10000;

            String secondary = secondaryCombo.getSelectedItem().toString();
            String tertiary = tertiaryCombo.getSelectedItem().toString();
            String extra = extraCombo.getSelectedItem().toString();
            String primary = primaryCombo.getSelectedItem().toString();

            com.BrasaLin.JDBC.DatabaseConnection db;
            db = com.BrasaLin.Refraction.RefractionContext.getInstance().getDatabase();

            String name = labels[3] + primary;

            Table_Abstract table;
            table = db.query(primary, name, count);

            int rowCount = table.row_count();

            // Indices of the three chosen columns in the queried table, looked up once outside the
            // row loop.
            int i1 = table.column_indexOfColumn(secondary);
            int i2 = table.column_indexOfColumn(tertiary);
            int i3 = table.column_indexOfColumn(extra);

            com.BrasaLin.Math.BinGeometry geometry = null;

            //  Attempt to determine if the statics model is in feet.

            if (com.BrasaLin.Refraction.RefractionContext.getInstance().units_feet()) {
                // Bin sizes switch with the project units: 300 by 600 by 600 in feet, 100 by 200
                // by 600 otherwise.
                double bin_x_size = 300.0;
                double bin_y_size = 600.0;
                double bin_z_size = 600.0;

                geometry = com.BrasaLin.Refraction.RefractionContext.getInstance().createGeometry(bin_x_size, bin_y_size, bin_z_size);
            } else {
                double bin_x_size = 100.0;
                double bin_y_size = 200.0;
                double bin_z_size = 600.0;

                geometry = com.BrasaLin.Refraction.RefractionContext.getInstance().createGeometry(bin_x_size, bin_y_size, bin_z_size);
            }

            geometry.clear();
            geometry.reset();

            // Each row adds one point from the secondary and tertiary columns, with the extra
            // column as its float value; fit(3) runs only after all rows are in.
            for (int i = 0; i < rowCount; i++) {
                double c1 = table.getDouble(i, i1);
                double c2 = table.getDouble(i, i2);
                double c3 = table.getDouble(i, i3);
                geometry.addPoint(c1, c2, (float) c3, 1);
            }

            geometry.fit(3);

            double[] values;
            int valueCount;
            int x_column_index;
            int y_column_index;

            // The shot and receiver cases differ only in the source table and the trace array
            // written; both read x from labels[5] and y from labels[4].
            if (shotTimes) {
                table = com.BrasaLin.Refraction.RefractionContext.getInstance().shotTable();
                values = trace.getPrimaryValues();
                valueCount = table.row_count();

                x_column_index = table.column_indexOfColumn(labels[5]);
                y_column_index = table.column_indexOfColumn(labels[4]);
            } else {
                table = com.BrasaLin.Refraction.RefractionContext.getInstance().receiverTable();
                values = trace.getSecondaryValues();
                valueCount = table.row_count();

                x_column_index = table.column_indexOfColumn(labels[5]);
                y_column_index = table.column_indexOfColumn(labels[4]);
            }

            double x_value;
            double y_value;
            double value;

            // values must hold at least one entry per table row. A shorter array throws partway,
            // leaving the earlier entries written and the result false.
            for (int i = 0; i < valueCount; i++) {
                x_value = table.getDouble(i, x_column_index);
                y_value = table.getDouble(i, y_column_index);

                value = geometry.valueAt(x_value, y_value);

                values[i] = value;
            }

            result = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return result;
    }

    void applyChanges() {
        try {
            //  Step 1:  store the user's settings to the model.

            String secondary = secondaryCombo.getSelectedItem().toString();
            String tertiary = tertiaryCombo.getSelectedItem().toString();
            String extra = extraCombo.getSelectedItem().toString();
            String primary = primaryCombo.getSelectedItem().toString();

            // The extra column is not stored in the layer model; it is kept only through the
            // QuantitySource that actionPerformed saves.
            model.getModel().setSecondary(secondary);
            model.getModel().setTertiary(tertiary);
            model.getModel().setPrimary(primary);

            //  Step 2:  compute the delay times for the shots and receivers and flag the trace accordingly.

            com.BrasaLin.Refraction.RefractionContext ctx = com.BrasaLin.Refraction.RefractionContext.getInstance();

            ctx.notifyChanged();

            Boolean first;
            Boolean second;

            TraceData trace = model.getParameter(context);

            // Both calls always run, shots first, before the results are combined, so a shot
            // failure does not stop the receiver pass.
            first = computeDelayTimes(true, trace);
            second = computeDelayTimes(false, trace);

            if (first && second) {
                trace.setFlagged(true);
            } else {
                trace.setFlagged(false);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == applyButton) {
                applyChanges();

                // Status is refreshed before getSettings so that the saved QuantitySource carries
                // the new flag in its valid field.
                TraceData trace = model.getParameter(context);
                Boolean flagged = trace.isFlagged();
                updateStatus(flagged);

                QuantitySource settings = getSettings();
                model.getParameter(context).setContext(settings);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
};

/*
 * A wizard page that gathers delay-time datum settings into a shared DelayTimeDatumChoices object.
 * It shows the model's table data in an editable JTable, a datum-type combo, and a CardLayout
 * panel holding one card per datum type. Each card is registered under its type's Description, so
 * the combo's selected text picks the matching card. The wizard calls onEnter to rebuild the table
 * and the refractor-layer choices from the model, and applySettings to copy the widget values back
 * into it as bounded doubles. Exceptions in the constructor and the handlers go to
 * ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeParametersPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {
    /**
     * Shared with the other wizard pages: read in onEnter and onLeave, written in applySettings
     * and by the override checkbox handler.
     */
    protected DelayTimeDatumChoices model;
    protected JComboBox<String> datumTypeCombo;
    protected JPanel cardPanel;
    /**
     * Card names are DatumType Description strings, so the card shown always follows the combo's
     * selected text.
     */
    protected CardLayout cardLayout;
    protected GridLayoutWidget databaseColumnPanel;
    protected JComboBox<String> columnCombo;
    protected JButton refreshButton;
    protected GridLayoutWidget surfacePanel;
    protected JTextField surfaceVelocityField;
    protected JTextField surfaceElevationField;
    protected GridLayoutWidget refractorPanel;
    protected JComboBox<String> layerCombo;
    protected JCheckBox overrideCheckBox;
    protected JTextField overrideVelocityField;
    protected JTextField overrideDelayField;
    /**
     * True while the override fields show the model's values. When it is set, the next checkbox
     * toggle first saves the field text back into the model, so edits survive unchecking and
     * rechecking.
     */
    protected boolean overrideApplied;
    protected LinearLayoutWidget fixedDepthPanel;
    protected JTextField fixedDepthField;
    protected LinearLayoutWidget fixedElevationPanel;
    protected JTextField fixedElevationField;
    protected JTable dataTable;
    private static final String[] labels;

    // Decodes the encoded string table.
    static {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\r';
        int position = -1;
        int key = 108;
        boolean lastPart = false;
        while (true) {
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            position = -1;
            key = 47;
            lastPart = true;
        }
        labels = decoded;
    }

    public DelayTimeParametersPage(DelayTimeDatumChoices delayModel) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        RefractionContext[] cachedItems = DelayTimePage.getCachedItems();
        this.cardPanel = new JPanel();
        this.cardLayout = new CardLayout();
        this.columnCombo = new JComboBox<>();
        RefractionContext[] items = cachedItems;
        this.refreshButton = new JButton(labels[12]);
        this.surfaceVelocityField = new JTextField(labels[13]);
        this.surfaceElevationField = new JTextField(labels[14]);
        this.layerCombo = new JComboBox<>();
        this.overrideCheckBox = new JCheckBox(labels[16]);
        this.overrideVelocityField = new JTextField(labels[3]);
        this.overrideDelayField = new JTextField(labels[3]);
        this.overrideApplied = false;
        this.fixedDepthField = new JTextField(labels[15]);
        this.fixedElevationField = new JTextField(labels[11]);
        this.dataTable = new JTable();
        try {
            this.model = delayModel;

            addComponent(new JLabel(labels[4]), 0);

            this.dataTable.setShowGrid(true);
            this.dataTable.setGridColor(Color.LIGHT_GRAY);
            // The table edits model.tableData through EditableTableModel; onEnter and onLeave wrap
            // the same data again so the view picks up changes made elsewhere.
            this.dataTable.setModel(new EditableTableModel(this.model.tableData));

            addComponent(new JScrollPane(this.dataTable), 11);

            this.cardPanel.setLayout(this.cardLayout);
            int index = 0;

            this.surfacePanel = new GridLayoutWidget(0, null);
            this.surfacePanel.addSimple(index++, new JLabel(labels[1]), this.surfaceVelocityField);
            this.surfacePanel.addSimple(index++, new JLabel(labels[2]), this.surfaceElevationField);
            this.surfacePanel.addComponent(new JLabel(""), index++, 0, 5.0d, 5.0d);
            this.refractorPanel = new GridLayoutWidget(0, null);
            this.fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            // The field created in the initializer is replaced by the one the panel builds, so
            // applySettings reads the instance that is actually on screen.
            this.fixedDepthField = this.fixedDepthPanel.createSubTextField(labels[10], labels[9], null);
            this.fixedDepthPanel.addStretch(10);
            // Same replacement as for the depth field; this is the instance applySettings reads
            // for fixedElevation.
            this.fixedElevationField = this.fixedElevationPanel.createSubTextField(labels[18], "", null);
            this.fixedElevationPanel.addStretch(10);
            index = 0;

            this.refractorPanel.addSimple(index++, new JLabel(" "), this.layerCombo);
            this.refractorPanel.addSimple(index++, new JLabel(" "), this.overrideCheckBox);
            this.refractorPanel.addSimple(index++, new JLabel(labels[0]), this.overrideVelocityField);
            this.refractorPanel.addSimple(index++, new JLabel(labels[5]), this.overrideDelayField);
            this.refractorPanel.addComponent(new JLabel(""), index++, 0, 5.0d, 5.0d);
            // The checkbox starts unchecked, so both override fields start disabled and only
            // become editable once it is ticked.
            this.overrideCheckBox.setSelected(false);
            this.overrideCheckBox.addActionListener(this);
            this.overrideVelocityField.setEnabled(this.overrideCheckBox.isSelected());
            this.overrideDelayField.setEnabled(this.overrideCheckBox.isSelected());
            this.databaseColumnPanel = new GridLayoutWidget(0, null);
            index = 0;

            this.databaseColumnPanel.addSimple(index++, new JLabel(labels[7]), this.columnCombo);
            // The refresh button and the override checkbox share actionPerformed, which tells them
            // apart by event source.
            this.refreshButton.addActionListener(this);
            this.databaseColumnPanel.addComponent(this.refreshButton, index++, 1);
            this.databaseColumnPanel.addComponent(new JLabel(""), index++, 0, 5.0d, 5.0d);

            RefractionContext context = RefractionContext.getInstance();
            // Column names come from the current table of the RefractionContext singleton; the
            // refresh button reruns this same query.
            ArrayList<String> list = context.getColumnNames(context.getCurrentTable(), true);
            columns: {
                for (String column : list) {
                    this.columnCombo.addItem(column);
                    if (items != null) {
                        break columns;
                    }
                }

                createGapLabel(10);
                this.datumTypeCombo = createSubComboBox(labels[8], this);
            }

            DelayTimeDatumChoices.DatumType[] datumTypeList = DelayTimeDatumChoices.DatumType.values();
            int len = datumTypeList.length;
            // Types are added in enum order, so combo index i is DatumType.values()[i];
            // applySettings depends on this when it maps the selected index back to a type.
            for (int typeIndex = 0; typeIndex < len; typeIndex++) {
                DelayTimeDatumChoices.DatumType datumType = datumTypeList[typeIndex];
                this.datumTypeCombo.addItem(datumType.Description);
                if (items != null) {
                    return;
                }
            }
            this.datumTypeCombo.setSelectedIndex(0);

            // Cards are found by name rather than by position, so the order they are added in does
            // not have to match the enum order.
            this.cardPanel.add(this.fixedElevationPanel, DelayTimeDatumChoices.DatumType.FixedElevation.Description);
            this.cardPanel.add(this.fixedDepthPanel, DelayTimeDatumChoices.DatumType.FixedDepth.Description);
            this.cardPanel.add(this.refractorPanel, DelayTimeDatumChoices.DatumType.RefractorSurface.Description);
            this.cardPanel.add(this.surfacePanel, DelayTimeDatumChoices.DatumType.Surface.Description);
            this.cardPanel.add(this.databaseColumnPanel, DelayTimeDatumChoices.DatumType.DatabaseColumn.Description);
            addComponent(this.cardPanel, 10);
            // Shows the card for the type selected at index 0 so the first view matches the combo.
            this.cardLayout.show(this.cardPanel, (String) this.datumTypeCombo.getSelectedItem());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        RefractionContext[] cachedItems = DelayTimePage.getCachedItems();
        try {
            if (event.getSource() == this.refreshButton) {
                // Clearing first keeps repeated refreshes from adding each column twice.
                this.columnCombo.removeAllItems();

                RefractionContext context = RefractionContext.getInstance();
                ArrayList<String> list = context.getColumnNames(context.getCurrentTable(), true);
                for (String column : list) {
                    this.columnCombo.addItem(column);
                    if (cachedItems != null) {
                        return;
                    }
                }
            } else if (event.getSource() == this.overrideCheckBox) {
                if (this.overrideApplied) {
                    // Stores the user's current override text before the fields are overwritten
                    // below; velocity passes 100.0, 1.0, 999999.0 and delay passes 0.0, -9999.0,
                    // 999999.0 to extractDouble.
                    this.model.overrideVelocity = Tools_Widget.extractDouble(this.overrideVelocityField, 100.0d, 1.0d, 999999.0d);
                    this.model.overrideDelay = Tools_Widget.extractDouble(this.overrideDelayField, 0.0d, -9999.0d, 999999.0d);
                }
                update: {
                    // Unchecking resets both fields to the label table's entries and marks the
                    // model values as no longer shown.
                    if (!this.overrideCheckBox.isSelected()) {
                        this.overrideVelocityField.setText(labels[6]);
                        this.overrideDelayField.setText(labels[3]);
                        this.overrideApplied = false;
                        if (cachedItems == null) {
                            break update;
                        }
                    }
                    // Checking fills the fields from the model through Double.toString, so a
                    // stored 100 appears as "100.0".
                    this.overrideVelocityField.setText(Double.toString(this.model.overrideVelocity));
                    this.overrideDelayField.setText(Double.toString(this.model.overrideDelay));
                    this.overrideApplied = true;
                }
                // Enablement always follows the checkbox, so values can only be typed while the
                // override is on.
                this.overrideVelocityField.setEnabled(this.overrideCheckBox.isSelected());
                this.overrideDelayField.setEnabled(this.overrideCheckBox.isSelected());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onEnter() {
        RefractionContext[] cachedItems = DelayTimePage.getCachedItems();
        try {
            this.dataTable.setModel(new EditableTableModel(this.model.tableData));
            this.layerCombo.removeAllItems();
            // Adds one entry per layer, 1 through layerCount, each formatted with a label
            // template; a layerCount of 3 gives three entries. A layerCount of 0 leaves the combo
            // empty.
            for (int i = 1; i <= this.model.layerCount; i++) {
                this.layerCombo.addItem(String.format(labels[17], Integer.valueOf(i)));
                if (cachedItems != null) {
                    return;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isComplete() {
        // The page never blocks wizard navigation; the widget values are bounded when
        // applySettings reads them.
        return true;
    }

    @Override
    public void applySettings() {
        try {
            int selection = this.datumTypeCombo.getSelectedIndex();
            // An empty column combo makes getSelectedItem return null and this line throw. The
            // exception is reported, and none of the model fields below are written.
            this.model.columnName = this.columnCombo.getSelectedItem().toString();
            this.model.datumType = DelayTimeDatumChoices.DatumType.values()[selection];
            this.model.fixedDepth = Tools_Widget.extractDouble(this.fixedDepthField, 200.0d, -999999.0d, 999999.0d);
            this.model.fixedElevation = Tools_Widget.extractDouble(this.fixedElevationField, 0.0d, -999999.0d, 999999.0d);
            // Turns the zero-based combo index into a one-based layer number: the second entry
            // gives layer 2. An empty combo gives -1 + 1 = 0.
            this.model.layerNumber = 1 + this.layerCombo.getSelectedIndex();
            this.model.overrideEnabled = this.overrideCheckBox.isSelected();
            this.model.overrideVelocity = Tools_Widget.extractDouble(this.overrideVelocityField, 100.0d, 1.0d, 999999.0d);
            this.model.overrideDelay = Tools_Widget.extractDouble(this.overrideDelayField, 0.0d, 0.0d, 999999.0d);
            this.model.surfaceVelocity = Tools_Widget.extractDouble(this.surfaceVelocityField, 100.0d, 1.0d, 999999.0d);
            this.model.surfaceElevation = Tools_Widget.extractDouble(this.surfaceElevationField, 0.0d, 0.0d, 999999.0d);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            // Fires on combo selection changes and flips the card panel to the card registered
            // under the newly selected Description.
            this.cardLayout.show(this.cardPanel, (String) this.datumTypeCombo.getSelectedItem());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onLeave() {
        try {
            // Rewraps the table data on leaving so the model and view stay paired across page
            // changes.
            this.dataTable.setModel(new EditableTableModel(this.model.tableData));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}

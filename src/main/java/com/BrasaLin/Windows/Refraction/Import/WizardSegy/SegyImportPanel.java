/*
 * Builds the import-options page of the SEG-Y wizard and copies what it shows into a shared
 * SegyImportSettings. The constructor stacks three sub-panels built by the create methods: the
 * layer rows with their common fields, a velocity group and a threshold-range group. The create
 * methods register this panel as action listener on six check boxes, and each click on them goes
 * through actionPerformed and handleGenericObjectListener to updateEnabledStates, which enables or
 * disables the dependent widgets from the current check states and settings.outputFile.
 * applySettings is the only method that writes into the settings: it rebuilds segyFieldSpecs from
 * the ticked layer rows and reads each text field into its setting.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportPanel extends LinearLayoutWidget implements com.BrasaLin.Windows.Wizard.WizardPage, ActionListener, GenericObjectListener.Listener
{
    /**
     * Text of every label, check box, combo item and initial field value, indexed 0 to 39 and
     * filled once by the static block before any instance exists.
     */
    private static final String[] labels;
    /**
     * Shared with the other wizard pages; it is read by updateEnabledStates and written by
     * applySettings.
     */
    protected SegyImportSettings settings;
    protected JCheckBox enableCheck;
    protected JTextField sampleRateField;
    protected JTextField ratioField;
    protected JCheckBox offsetCheck;
    protected JTextField offsetField;
    protected JTextField maxOffsetField;
    protected JCheckBox filterCheck;
    protected JTextField filterLowField;
    protected JTextField filterHighField;
    protected JCheckBox gainCheck;
    protected JCheckBox gainLockCheck;
    protected JTextField gainField;
    protected JCheckBox velocityCheck;
    protected JTextField velocityField;
    protected JTextField velocityLimitField;
    protected JCheckBox rangeCheck;
    protected JTextField rangeMinField;
    protected JTextField rangeMaxField;
    /**
     * Per-row widgets of the layer grid, each array holding layerCount entries allocated in
     * createLayerPanel; row i of all five arrays belongs together.
     */
    protected JCheckBox[] selectCheckBoxes;
    protected JComboBox[] typeCombos;
    protected JTextField[] traceCountFields;
    protected JTextField[] firstValueFields;
    protected JTextField[] lastValueFields;
    protected GridLayoutWidget layerGrid;
    /**
     * Number of layer rows, the length of the five per-row arrays.
     */
    protected int layerCount;

    public SegyImportPanel(final SegyImportSettings importSettings) {
        super(Direction.Vertical, 3, null);
        this.enableCheck = new JCheckBox(SegyImportPanel.labels[33]);
        this.sampleRateField = new JTextField(SegyImportPanel.labels[4]);
        this.ratioField = new JTextField("");
        this.offsetCheck = new JCheckBox(SegyImportPanel.labels[34]);
        this.offsetField = new JTextField("");
        this.maxOffsetField = new JTextField(SegyImportPanel.labels[5]);
        this.filterCheck = new JCheckBox(SegyImportPanel.labels[38]);
        this.filterLowField = new JTextField("");
        this.filterHighField = new JTextField("");
        this.gainCheck = new JCheckBox(SegyImportPanel.labels[12]);
        this.gainLockCheck = new JCheckBox(SegyImportPanel.labels[26]);
        this.gainField = new JTextField("");
        this.velocityCheck = new JCheckBox(SegyImportPanel.labels[10]);
        this.velocityField = new JTextField(SegyImportPanel.labels[8]);
        this.velocityLimitField = new JTextField(SegyImportPanel.labels[32]);
        this.rangeCheck = new JCheckBox(SegyImportPanel.labels[1]);
        this.rangeMinField = new JTextField(SegyImportPanel.labels[0]);
        this.rangeMaxField = new JTextField(SegyImportPanel.labels[11]);
        // Must be set before createLayerPanel runs, since that method sizes the per-row arrays
        // from it; with 0 the grid would have only its header row.
        this.layerCount = 3;
        try {
            // Stored before the sub-panels are built; a null importSettings is not rejected here
            // but makes updateEnabledStates and applySettings throw, and those exceptions go to
            // ExceptionMonitor.
            this.settings = importSettings;
            // The order of these calls is the top-to-bottom order of the groups, and addStretch
            // afterwards takes up the leftover height below them.
            this.addComponent(this.createLayerPanel(), 0);
            this.addComponent(this.createVelocityPanel(), 0);
            this.addComponent(this.createFilterPanel(), 0);
            this.addStretch(10);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(final Object obj, final Object obj2) {
        try {
            this.updateEnabledStates();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            this.handleGenericObjectListener(null, null);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Nothing is refreshed on entry; until the first click or onLeave, the enabled states are the
     * ones set while the panels were built.
     */
    @Override
    public void onEnter() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void applySettings() {
        final int[] sharedIndices = SegyImportSettings.getSharedIndices();
        try {
            settingsBlock: {
                try {
                    // Clearing first lets the method be called repeatedly without piling up
                    // duplicate specs; when enableCheck is clear the list stays empty.
                    this.settings.segyFieldSpecs.clear();
                    if (this.enableCheck.isSelected()) {
                        for (int i = 0; i < this.layerCount; ++i) {
                            if (sharedIndices != null) {
                                break settingsBlock;
                            }
                            // Only ticked rows become specs, and they are added in row order, so
                            // ticking rows 0 and 2 gives a list of two specs in that order.
                            if (this.selectCheckBoxes[i].isSelected()) {
                                final SegyImportSettings.SegyHeaderField spec = new SegyImportSettings.SegyHeaderField();
                                // The combo has two items, so valueType is 0 for the first and 1
                                // for the second.
                                spec.valueType = this.typeCombos[i].getSelectedIndex();
                                // The trace-count field supplies columnIndex, read with the
                                // numbers 1, 1 and 237; the first and last value fields supply
                                // byteOffset and byteCount.
                                spec.columnIndex = Tools_Widget.extractInteger(this.traceCountFields[i], 1, 1, 237);
                                spec.byteOffset = Tools_Widget.extractInteger(this.firstValueFields[i], 1, -999999999, 999999999);
                                spec.byteCount = Tools_Widget.extractInteger(this.lastValueFields[i], 1, -999999999, 999999999);
                                this.settings.segyFieldSpecs.add(spec);
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // A failure while building the row specs is only printed; the scalar settings
                    // below still get written because they lie outside this inner try.
                    ex.printStackTrace();
                }
                // Each check box is copied as it stands, even when it is disabled, so a setting
                // can hold a selection the user cannot change at the moment.
                this.settings.forceRebuild = this.gainCheck.isSelected();
                this.settings.useHeaders = this.gainLockCheck.isSelected();
                this.settings.bytesPerSample = Tools_Widget.extractInteger(this.gainField, 2, 2, 50);
                // autoPick mirrors enableCheck, the same check that decides above whether any
                // layer specs are built.
                this.settings.autoPick = this.enableCheck.isSelected();
                // The first two common fields feed maxOffset and smoothingWindow, read with the
                // numbers 2000, 200, 10000 and 4, 2, 8.
                this.settings.maxOffset = (float)Tools_Widget.extractDouble(this.sampleRateField, 2000.0, 200.0, 10000.0);
                this.settings.smoothingWindow = (float)Tools_Widget.extractDouble(this.ratioField, 4.0, 2.0, 8.0);
                this.settings.skipDeadTraces = this.filterCheck.isSelected();
                // The filter pair feeds traceCount and maxTraces and the offset pair feeds
                // startTime and endTime, each read whether or not its check box is ticked.
                this.settings.traceCount = Tools_Widget.extractInteger(this.filterLowField, 0, 0, 50000);
                this.settings.maxTraces = Tools_Widget.extractInteger(this.filterHighField, 0, 0, 510000);
                this.settings.dropEmptyTraces = this.offsetCheck.isSelected();
                this.settings.startTime = (float)Tools_Widget.extractDouble(this.offsetField, 0.0, 0.0, 50000.0);
                this.settings.endTime = (float)Tools_Widget.extractDouble(this.maxOffsetField, 20000.0, 0.0, 510000.0);
                this.settings.applyFilter = this.velocityCheck.isSelected();
                // The value read from velocityLimitField is halved before it is stored: a reading
                // of 300 gives minVelocity 150.
                this.settings.minVelocity = 0.5f * (float)Tools_Widget.extractDouble(this.velocityLimitField, 200.0, 40.0, 1000.0);
                this.settings.maxVelocity = (float)Tools_Widget.extractDouble(this.velocityField, 5000.0, 800.0, 10000.0);
                // reverseOrder follows rangeCheck, while pickThreshold and timeStep are read from
                // the two range fields regardless of it.
                this.settings.reverseOrder = this.rangeCheck.isSelected();
                this.settings.pickThreshold = (float)Tools_Widget.extractDouble(this.rangeMinField, 100.0, 40.0, 1000.0);
            }
            this.settings.timeStep = (float)Tools_Widget.extractDouble(this.rangeMaxField, 10.0, 1.0, 99.0);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onLeave() {
        try {
            this.updateEnabledStates();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Derives the enabled state of every dependent widget from the check boxes and
     * settings.outputFile; it selects nothing, except that it clears velocityCheck and rangeCheck
     * when their preconditions fail.
     */
    protected void updateEnabledStates() {
        final int[] sharedIndices = SegyImportSettings.getSharedIndices();
        try {
            // Case-insensitive match of the chosen output file against labels[27]; a null
            // outputFile throws here and the exception goes to ExceptionMonitor with no state
            // changed.
            final boolean outputMatches = this.settings.outputFile.equalsIgnoreCase(SegyImportPanel.labels[27]);
            final boolean enabled = this.enableCheck.isSelected();
            boolean stoppedEarly = false;
            // Every widget of each layer row follows enableCheck.
            for (int n = 0; n < this.layerCount; n++) {
                this.selectCheckBoxes[n].setEnabled(this.enableCheck.isSelected());
                this.typeCombos[n].setEnabled(this.enableCheck.isSelected());
                this.traceCountFields[n].setEnabled(this.enableCheck.isSelected());
                this.firstValueFields[n].setEnabled(this.enableCheck.isSelected());
                this.lastValueFields[n].setEnabled(this.enableCheck.isSelected());
                if (sharedIndices != null) {
                    stoppedEarly = true;
                    break;
                }
            }
            if (!stoppedEarly) {
                // The two leading common fields follow enableCheck, but the gain field and its
                // lock follow gainCheck alone.
                this.sampleRateField.setEnabled(this.enableCheck.isSelected());
                this.ratioField.setEnabled(this.enableCheck.isSelected());
                this.gainField.setEnabled(this.gainCheck.isSelected());
                this.gainLockCheck.setEnabled(this.gainCheck.isSelected());
            }
            // Each of these pairs needs both its own check box and enableCheck: with filterCheck
            // ticked but enableCheck clear, both filter fields stay disabled.
            this.filterLowField.setEnabled(this.filterCheck.isSelected() && this.enableCheck.isSelected());
            this.filterHighField.setEnabled(this.filterCheck.isSelected() && this.enableCheck.isSelected());
            this.offsetField.setEnabled(this.offsetCheck.isSelected() && this.enableCheck.isSelected());
            this.maxOffsetField.setEnabled(this.offsetCheck.isSelected() && this.enableCheck.isSelected());
            // velocityCheck is usable only when the output file matches and enableCheck is ticked;
            // otherwise it is cleared so that applyFilter is written as false.
            if (outputMatches && enabled) {
                this.velocityCheck.setEnabled(true);
            }
            else {
                this.velocityCheck.setSelected(false);
                this.velocityCheck.setEnabled(false);
                if (sharedIndices != null) {
                    this.velocityCheck.setEnabled(true);
                }
            }
            // The velocity fields need the matching output file as well as a ticked velocityCheck.
            this.velocityField.setEnabled(outputMatches && this.velocityCheck.isSelected());
            this.velocityLimitField.setEnabled(outputMatches && this.velocityCheck.isSelected());
            this.rangeCheck.setEnabled(enabled);
            // Clearing rangeCheck when enableCheck is off makes the next applySettings write
            // reverseOrder as false.
            if (!enabled) {
                this.rangeCheck.setSelected(false);
            }
            // Both range fields follow rangeCheck alone.
            this.rangeMaxField.setEnabled(this.rangeCheck.isSelected());
            this.rangeMinField.setEnabled(this.rangeCheck.isSelected());
            final ArrayList<float[]> ranges = new ArrayList<float[]>();
            for (int i = 0; i < ranges.size(); ++i) {
                final float[] rangePair = ranges.get(i);
                if (sharedIndices != null) {
                    return;
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Builds the titled velocity group; its widgets start disabled and are only opened later by
     * updateEnabledStates.
     */
    protected JComponent createVelocityPanel() {
        try {
            final JLabel importLabel = new JLabel(SegyImportPanel.labels[28]);
            // The first label of the group is drawn in red.
            importLabel.setForeground(Color.red);
            final LinearLayoutWidget vertical = LinearLayoutWidget.vert(3, SegyImportPanel.labels[30]);
            final String importDesc = SegyImportPanel.labels[16];
            vertical.addComponent(importLabel, 0);
            vertical.addComponent(new JLabel(importDesc), 0);
            vertical.addComponent(this.velocityCheck, 0);
            vertical.addHorzPair(new JLabel(SegyImportPanel.labels[21]), 0, this.velocityField, 10);
            vertical.addHorzPair(new JLabel(SegyImportPanel.labels[29]), 0, this.velocityLimitField, 10);
            this.velocityField.setEnabled(false);
            this.velocityLimitField.setEnabled(false);
            // The listener is added so that ticking velocityCheck opens or closes the two velocity
            // fields.
            this.velocityCheck.addActionListener(this);
            this.velocityCheck.setEnabled(false);
            return vertical;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the titled threshold-range group; like the velocity group, its widgets start disabled
     * until updateEnabledStates runs.
     */
    protected JComponent createFilterPanel() {
        try {
            final JLabel thresholdLabel = new JLabel(SegyImportPanel.labels[22]);
            thresholdLabel.setForeground(Color.red);
            final LinearLayoutWidget vertical = LinearLayoutWidget.vert(3, SegyImportPanel.labels[25]);
            vertical.addComponent(thresholdLabel, 0);
            vertical.addComponent(this.rangeCheck, 0);
            vertical.addHorzPair(new JLabel(SegyImportPanel.labels[20]), 0, this.rangeMinField, 10);
            vertical.addHorzPair(new JLabel(SegyImportPanel.labels[23]), 0, this.rangeMaxField, 10);
            this.rangeMinField.setEnabled(false);
            this.rangeMaxField.setEnabled(false);
            // The listener is added so that ticking rangeCheck opens or closes the two range
            // fields.
            this.rangeCheck.addActionListener(this);
            this.rangeCheck.setEnabled(false);
            return vertical;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    /**
     * Builds the first group: the enable check, a grid of the common fields with their check
     * boxes, and a second grid with a header and one row per layer.
     */
    protected JComponent createLayerPanel() {
        final int[] sharedIndices = SegyImportSettings.getSharedIndices();
        try {
            final LinearLayoutWidget panel = LinearLayoutWidget.vert(3, SegyImportPanel.labels[2]);
            panel.addComponent(new JLabel(SegyImportPanel.labels[31]), 0);
            panel.addComponent(this.enableCheck, 0);
            final GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);
            int columnOffset = 0;
            // columnOffset is increased after each addSimple call, so the common fields are placed
            // one after another in the listed order.
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[7]), this.sampleRateField);
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[37]), this.ratioField);
            grid.addSimple(columnOffset++, new JLabel(" "), this.offsetCheck);
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[14]), this.offsetField);
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[18]), this.maxOffsetField);
            grid.addSimple(columnOffset++, new JLabel(" "), this.filterCheck);
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[35]), this.filterLowField);
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[15]), this.filterHighField);
            grid.addSimple(columnOffset++, new JLabel(" "), this.gainCheck);
            grid.addSimple(columnOffset++, new JLabel(SegyImportPanel.labels[24]), this.gainField);
            grid.addSimple(columnOffset++, new JLabel(" "), this.gainLockCheck);
            // gainLockCheck starts ticked, so useHeaders is true unless the user clears it.
            this.gainLockCheck.setSelected(true);
            // gainCheck starts unticked, so the gain field and its lock start disabled.
            this.gainField.setEnabled(this.gainCheck.isSelected());
            this.gainLockCheck.setEnabled(this.gainCheck.isSelected());
            this.sampleRateField.setEnabled(false);
            this.ratioField.setEnabled(false);
            this.offsetField.setEnabled(false);
            this.maxOffsetField.setEnabled(false);
            // Only these four check boxes of this group are wired to actionPerformed; the row
            // check boxes are not.
            this.gainCheck.addActionListener(this);
            this.enableCheck.addActionListener(this);
            this.offsetCheck.addActionListener(this);
            this.filterCheck.addActionListener(this);
            // The per-row arrays are allocated from layerCount, which the constructor has already
            // set.
            this.selectCheckBoxes = new JCheckBox[this.layerCount];
            this.typeCombos = new JComboBox[this.layerCount];
            this.traceCountFields = new JTextField[this.layerCount];
            this.firstValueFields = new JTextField[this.layerCount];
            this.lastValueFields = new JTextField[this.layerCount];
            this.layerGrid = panel.createGridLayoutWidget(0, SegyImportPanel.labels[13], 0);
            int i = 0;
            columnOffset = 0;
            // The header row of the layer grid: an empty cell followed by four column captions,
            // laid out with the same trailing numbers as the data rows.
            this.layerGrid.addSimple(columnOffset++, new JLabel(""), new JLabel(SegyImportPanel.labels[19]), new JLabel(SegyImportPanel.labels[6]), new JLabel(SegyImportPanel.labels[9]), new JLabel(SegyImportPanel.labels[3]), 0, 1, 2, 2, 2);
            while (i < this.layerCount) {
                this.selectCheckBoxes[i] = new JCheckBox(SegyImportPanel.labels[39]);
                this.typeCombos[i] = new JComboBox();
                // Each type combo gets the same two items, in the order that applySettings turns
                // into valueType 0 and 1.
                this.typeCombos[i].addItem(SegyImportPanel.labels[17]);
                this.typeCombos[i].addItem(SegyImportPanel.labels[36]);
                this.traceCountFields[i] = new JTextField("");
                this.firstValueFields[i] = new JTextField("");
                this.lastValueFields[i] = new JTextField("");
                // Row i is added with its check box first, then the trace-count field, the type
                // combo and the two value fields.
                this.layerGrid.addSimple(columnOffset++, this.selectCheckBoxes[i], this.traceCountFields[i], this.typeCombos[i], this.firstValueFields[i], this.lastValueFields[i], 0, 1, 2, 2, 2);
                ++i;
                if (sharedIndices != null) {
                    break;
                }
            }
            if (sharedIndices == null) {
                i = 0;
            }
            // enableCheck is still unticked at this point, so every row starts disabled.
            for (; i < this.layerCount; ++i) {
                this.selectCheckBoxes[i].setEnabled(this.enableCheck.isSelected());
                this.typeCombos[i].setEnabled(this.enableCheck.isSelected());
                this.traceCountFields[i].setEnabled(this.enableCheck.isSelected());
                this.firstValueFields[i].setEnabled(this.enableCheck.isSelected());
                if (sharedIndices != null) {
                    return this;
                }
                this.lastValueFields[i].setEnabled(this.enableCheck.isSelected());
            }
            return panel;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    // Decodes the label table from length-prefixed, XOR-masked chunks.
    static {
        // Forty slots, one per label index used by the class.
        final String[] decoded = new String[40];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        int position = -1;
        int key = 19;
        boolean secondBlock = false;
        while (true) {
            if (dataLength == 0) break;
            position++;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask cycles with a period of seven over the character position within a
                // chunk and is combined with the current block key.
                switch (index % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 32;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Interning makes equal labels share one String instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character right after a chunk gives the length of the next chunk.
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // The second block uses key 49 and the code of ')' as its first chunk length;
            // secondBlock ends the loop after that block.
            data = "";
            dataLength = data.length();
            chunkLength = ')';
            position = -1;
            key = 49;
            secondBlock = true;
        }
        labels = decoded;
    }
}

/*
 * Collects a project file name, three table names and a mode choice in a modal dialog, and writes
 * them into a new geometry index when OK is pressed. Every change event from the name input, and
 * every call from the text fields and mode chooser into the listener methods, funnels into
 * validateInputs, which keeps OK disabled until all four inputs pass. showDialog validates once
 * and then blocks until actionPerformed disposes the dialog, after which callers read confirmed
 * and projectPath. createProject is the only step that writes anything, and its boolean result
 * becomes confirmed.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.Refraction.GeometryInput;
import com.BrasaLin.Windows.Shared.LabeledTextField;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NewProjectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    /**
     * Its width argument comes from ProjectNameLength; the flag set passed here is assigned again
     * in the constructor.
     */
    protected GeometryInput projectName = new GeometryInput(ProjectNameLength, GeometryInput.FlagSet.Geometry);

    protected JButton okButton;
    protected JButton cancelButton;

    protected LabeledTextField firstField;
    protected LabeledTextField secondField;
    protected LabeledTextField thirdField;

    protected JLabel statusLabel;

    protected ModeSelectorWidget typeChooser;

    /**
     * Stays false unless OK was pressed and createProject returned true; cancel sets it back to
     * false.
     */
    public boolean confirmed;

    /**
     * Assigned at the start of createProject, so it holds the chosen path even when the later
     * index write fails.
     */
    public String projectPath;

    //region --Constants--
    private static final int ProjectNameLength = 3;
    //endregion

    public NewProjectDialog(Frame owner) {
        // The third argument makes the dialog modal, which is what lets setVisible in showDialog
        // block until the dialog is disposed.
        super(owner, strings[4], true);
        statusLabel = new JLabel(strings[3], SwingConstants.CENTER);  // be sure statusLabel is instantiated before calling validateInputs()...
        confirmed = false;

        try {
            LinearLayoutWidget hLayout;
            LinearLayoutWidget layout;
            GridLayoutWidget table;

            layout = LinearLayoutWidget.vert(0, null);

            if (true) {
                layout.addComponent(projectName, 0);
                projectName.flagSet = GeometryInput.FlagSet.Geometry;
                // Registering this dialog means each change to the name input reruns
                // validateInputs through handleGenericObjectListener.
                projectName.getListeners().addListener(this);
            }
            table = layout.createGridLayoutWidget(3, strings[6], 0);
            if (true) {
                firstField = new LabeledTextField(table, 0, strings[17], this);
                secondField = new LabeledTextField(table, 1, strings[13], this);
                thirdField = new LabeledTextField(table, 2, strings[12], this);
            }
            if (true) {
                typeChooser = new ModeSelectorWidget(LinearLayoutWidget.Direction.Horizontal, strings[21], strings[5], strings[8]);
                layout.addComponent(typeChooser, 0);
            }
            hLayout = layout.createHorizontal(0, null, 0);
            if (true) {
                okButton = hLayout.createButton(strings[15], this, 0);
                cancelButton = hLayout.createButton(strings[7], this, 0);
            }
            hLayout.addComponent(statusLabel, 10);

            // configure contentPane
            getContentPane().setLayout(new BorderLayout());
            // The second argument is the BorderLayout region constraint for the whole vertical
            // layout.
            getContentPane().add(layout, strings[16]);

            // size and place dialog
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // pack computes the preferred size; the width is then widened by 200 pixels while the
            // packed height is kept.
            setSize(getSize().width + 200, getSize().height);
            setLocationRelativeTo(null);

            // Default texts are filled in only after every widget that validateInputs touches has
            // been created.
            firstField.textField.setText(strings[0]);
            secondField.textField.setText(strings[19]);
            thirdField.textField.setText(strings[20]);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Starts from the failing state, with red text and OK disabled, and returns at the first input
     * that fails, in the order name, first, second, third, so only one message shows at a time.
     * For example, an incomplete name together with a bad second field reports only the name
     * problem. Only when all four pass does the label turn blue and OK become enabled.
     */
    protected void validateInputs() {
        try {
            statusLabel.setForeground(Color.red);

            okButton.setEnabled(false);

            if (true) {
                if (!projectName.isComplete()) { statusLabel.setText(strings[1]); return; }
            }
            if (!firstField.isValueValid()) { statusLabel.setText(strings[14]); return; }
            if (!secondField.isValueValid()) { statusLabel.setText(strings[9]); return; }
            if (!thirdField.isValueValid()) { statusLabel.setText(strings[11]); return; }

            statusLabel.setText(strings[18]);
            statusLabel.setForeground(Color.blue);
            okButton.setEnabled(true);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void showDialog() {
        try {
            // Validating before showing makes the OK state match the default values on first
            // display and any leftover values when the same dialog is shown again.
            validateInputs();

            setVisible(true);  // JDialog control returns from here when the user closes it
            requestFocus();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void handleGenericObjectListener(Object sender, Object data) {
        try {
            validateInputs();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void onItemChanged(ItemEvent e) {
        try {
            validateInputs();
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Builds the index at the chosen path, stores the project kind and the creation time as
     * parameters, stores the three table names, and applies the mode setup to each table's checker
     * before saving and closing. Any exception is reported and yields false, so the caller treats
     * the project as not created.
     */
    protected boolean createProject() {
        boolean defaultMode;
        int release = GeometryTabs.isRelease() ? 1 : 0;

        try {
            projectPath = projectName.getFilePath();
            GeometryIndex index = new GeometryIndex(projectPath);

            index.getParameters().string_put(strings[10], Pecos.KIND_GEOMETRY_PROJECT);
            index.getParameters().string_put(strings[2], new Date().toString());

            index.putValue(GeometryIndex.mainTableName, firstField.textField.getText());
            index.putValue(GeometryIndex.auxTableName, secondField.textField.getText());
            index.putValue(GeometryIndex.detailTableName, thirdField.textField.getText());

            // Index 0 of the chooser selects the default mode; any other index selects the
            // alternate mode.
            defaultMode = typeChooser.getSelectedIndex() == 0;

            if (defaultMode) {
                index.getChecker(GeometryIndex.mainTableName).applyDefaultMode();
                index.getChecker(GeometryIndex.auxTableName).applyDefaultMode();
                index.getChecker(GeometryIndex.detailTableName).applyDefaultModeLast();
            }
            // In a release build the alternate setup also runs after the default one, so with
            // index 0 both blocks apply; outside a release build exactly one block runs.
            if (!defaultMode || release != 0) {
                index.getChecker(GeometryIndex.mainTableName).applyAlternateMode();
                index.getChecker(GeometryIndex.auxTableName).applyAlternateMode();
                index.getChecker(GeometryIndex.detailTableName).applyAlternateModeLast();
            }

            index.save();
            index.close();
            return true;
        } catch (Exception e) { ExceptionMonitor.add(e); return false; }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Validation runs for every action, including the OK and cancel clicks themselves.
            validateInputs();

            if (e.getSource() == okButton) {
                // A failed createProject still reaches dispose, closing the dialog with confirmed
                // false.
                confirmed = createProject();
                dispose();
            } else if (e.getSource() == cancelButton) {
                confirmed = false;
                dispose();
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //region --Strings--
    private static final String[] strings;

    static {
        // Sized for every entry the two decode calls fill; the count returned by the first call is
        // the start index for the second, so their chunks land in consecutive slots.
        String[] localStrings = new String[22];
        int count = decode("", '1', 108, localStrings, 0);
        decode("", '1', 63, localStrings, count);
        strings = localStrings;
    }

    // Every chunk is XOR-masked with the key and a 7-step pattern; each chunk after the first is preceded by its length.
    private static int decode(String data, int length, int key, String[] out, int count) {
        int pos = 0;
        while (true) {
            if (data.length() == 0) break;
            char[] c = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < c.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 23; break;
                    case 1: mask = 79; break;
                    case 2: mask = 51; break;
                    case 3: mask = 127; break;
                    case 4: mask = 72; break;
                    case 5: mask = 85; break;
                    default: mask = 113; break;
                }
                c[i] = (char) (c[i] ^ (key ^ mask));
            }
            // Interning lets equal entries share one String instance.
            out[count++] = new String(c).intern();
            pos += length;
            if (pos >= data.length()) return count;
            length = data.charAt(pos);
            pos++;
        }
        return count;
    }
    //endregion
}

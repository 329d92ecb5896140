/*
 * A wizard page that builds the model name and stores it in model.modelName only when it passes
 * validation. The typed text gets a fixed prefix from the message table and is checked against
 * existing columns through LayerFactory.hasColumn. Edits in the text field, the confirm checkbox,
 * onEnter and isComplete all rerun validateName, so the status label, the checkbox visibility and
 * the stored name track the current text. If the name already exists, a confirmation checkbox
 * appears, and the name is accepted only once it is ticked.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener {
    protected DelayTimeDatumChoices model;
    protected JTextField nameField;
    protected JLabel statusLabel;
    protected JCheckBox confirmCheckBox;
    /**
     * Status colour for an existing name the user has confirmed; red marks rejection and blue a
     * new name.
     */
    protected Color successColor;
    private static final String[] messages;

    // Decodes the encoded string table.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '(';
        int position = -1;
        int key = 124;
        boolean lastPart = false;
        while (true) {
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 22;
                        break;
                    default:
                        mask = 56;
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
            chunkLength = ')';
            position = -1;
            key = 74;
            lastPart = true;
        }
        messages = decoded;
    }

    public ModelNamePage(DelayTimeDatumChoices delayModel) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        this.nameField = new JTextField(messages[7]);
        this.statusLabel = new JLabel("");
        this.confirmCheckBox = new JCheckBox(messages[9]);
        this.successColor = new Color(150, 150, 0);
        try {
            this.model = delayModel;

            // The initializer's field is replaced here, so the document listener must be attached
            // after this line, to the field that is displayed.
            this.nameField = createSubTextField(messages[5], messages[3], null);
            this.nameField.getDocument().addDocumentListener(this);
            addComponent(this.statusLabel, 0);
            addComponent(this.confirmCheckBox, 0);
            this.confirmCheckBox.setSelected(false);
            this.confirmCheckBox.addActionListener(this);
            addStretch(10);
            // Validates once at build time so the status text and checkbox visibility match the
            // starting text before any typing.
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        try {
            validateName();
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
        // Revalidates on every call instead of caching, so completion always reflects the current
        // text and checkbox state.
        return validateName();
    }

    @Override
    public void applySettings() {
        try {
            // Only the reduction mode is set here; the model name itself is written by
            // validateName.
            this.model.reductionMode = DelayTimeDatumChoices.ReductionMode.Normal;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
    }

    @Override
    public void onEnter() {
        try {
            validateName();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // Ticking or unticking the confirm box revalidates, which is how an existing name
            // becomes accepted or rejected.
            if (event.getSource() == this.confirmCheckBox) {
                validateName();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns whether the current text gives an acceptable name. Side effects: it sets the status
     * label, shows or hides the confirm checkbox, and writes model.modelName.
     */
    public boolean validateName() {
        try {
            // Cleared first so every rejecting path, including an exception, leaves modelName
            // empty.
            this.model.modelName = "";
            String subName = this.nameField.getText();

            this.statusLabel.setText("");
            // Texts shorter than three characters are rejected: "ab" fails here, "abc" goes on to
            // the character check.
            if (subName.length() < 3) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(messages[2]);
                return false;
            } else if (!Tools_Strings.isAlphaNumeric(subName, true, false)) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(messages[8]);
                return false;
            }
            String name = messages[6] + subName;
            // The check runs on the prefixed name, so the user's text never has to include the
            // prefix.
            boolean exists = LayerFactory.hasColumn(name, true, true);

            // The confirm box is shown only when the name already exists; for a new name it stays
            // hidden and its state is ignored.
            this.confirmCheckBox.setVisible(exists);
            if (exists) {
                // An existing name passes only once confirmed. Until then it is reported in red,
                // and modelName stays empty.
                if (this.confirmCheckBox.isSelected()) {
                    this.model.modelName = name;
                    this.statusLabel.setForeground(this.successColor);
                    this.statusLabel.setText(String.format(messages[0], name));
                    return true;
                } else {
                    this.statusLabel.setForeground(Color.red);
                    this.statusLabel.setText(String.format(messages[4], name));
                    return false;
                }
            } else {
                // A name not found among the columns is accepted immediately and reported in blue.
                this.model.modelName = name;
                this.statusLabel.setForeground(Color.blue);
                this.statusLabel.setText(String.format(messages[1], name));
                return true;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void onLeave() {
    }
}

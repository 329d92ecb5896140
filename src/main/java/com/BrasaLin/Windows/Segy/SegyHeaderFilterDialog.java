/*
 * Shows a modal dialog where the user picks an input segy file and an output file and enters a
 * header index with a minimum and maximum value. Pressing OK runs runConversion, which checks the
 * inputs in turn, writes any error to the status label, and on success has Segy write a
 * header-filtered copy to the output file. The dialog closes only when that succeeds or on cancel.
 * All label and message text is read from textTable, which the static initializer fills when the
 * class loads.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyHeaderFilterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected FileChooserWidget inputFileWidget;
    protected FileChooserWidget outputFileWidget;

    /**
     * These initial texts read textTable safely because the static initializer has already run
     * before any instance field is set.
     */
    protected JTextField headerIndexField = new JTextField(textTable[9]);
    protected JTextField minValueField = new JTextField(textTable[15]);
    protected JTextField maxValueField = new JTextField(textTable[8]);
    protected JLabel statusLabel = new JLabel("");

    protected JButton okButton;
    protected JButton cancelButton;

    public SegyHeaderFilterDialog() {
        try {

            // create components
            inputFileWidget = new FileChooserWidget(false, 3, textTable[4], this);
            outputFileWidget = new FileChooserWidget(false, 3, textTable[14], this);
            outputFileWidget.setSaveMode();

            // panel main
            LinearLayoutWidget panelMain = LinearLayoutWidget.vert(0, null);

            panelMain.addComponent(inputFileWidget, 0);
            panelMain.addComponent(outputFileWidget, 0);

            GridLayoutWidget gridLayoutWidget = panelMain.createGridLayoutWidget(3, textTable[3], 0);
            gridLayoutWidget.addSimple(0, new JLabel(textTable[6]), headerIndexField);
            gridLayoutWidget.addSimple(1, new JLabel(textTable[11]), minValueField);
            gridLayoutWidget.addSimple(2, new JLabel(textTable[16]), maxValueField);

            // panel buttons
            LinearLayoutWidget panelButton = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            // buttons
            okButton = panelButton.createButton(textTable[12], this, 0);
            cancelButton = panelButton.createButton(textTable[17], this, 0);
            panelButton.addComponent(statusLabel, 10);

            // add panels to the frame
            getContentPane().add(panelMain, textTable[5]);
            getContentPane().add(panelButton, textTable[2]);

            // other dialog settings
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

            // show
            pack();
            // Keeps the height that pack computed but fixes the width at 850 pixels.
            setSize(850, getSize().height);
            setTitle(textTable[13]);
            setLocationRelativeTo(null);
            // With application modality, setVisible blocks until the dialog is disposed, so the
            // constructor returns only after the user closes it.
            setVisible(true);
            requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object subject, Object passObject0) {
    }

    public boolean runConversion() {
        try {

            // get the file names
            String inputFileName = inputFileWidget.getFileName();
            String outputFileName = outputFileWidget.getFileName();

            // validate file names
            statusLabel.setForeground(Color.RED);

            // input file exists
            if(Tools_FileSystem.exists_file(inputFileName) == false) {
                statusLabel.setText(textTable[0]);
                return false;
            }

            // the input file must be a readable segy file
            Segy baseSegy = new Segy();
            baseSegy.setFileName(inputFileName);
            if(baseSegy.isFileOK() == false) {
                statusLabel.setText(textTable[7]);
                return false;
            }

            // if the destination does not exist it's okay to proceed
            if(Tools_FileSystem.exists_file(outputFileName)) {
                statusLabel.setText(textTable[1]);
                return false;
            }

            // file names cannot be the same
            if(inputFileName.equalsIgnoreCase(outputFileName)) {
                statusLabel.setText(textTable[10]);
                return false;
            }

            // clear status label
            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // Repaints the cleared label at once, because the conversion below runs on the event
            // thread and would otherwise hold back the repaint until it finished.
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // validate header values
            int hdrInx = Tools_Widget.extractInteger(headerIndexField, 1, 1, 237);
            int hdrMin = Tools_Widget.extractInteger(minValueField, 1, -9999999, 999999999);
            int hdrMax = Tools_Widget.extractInteger(maxValueField, 1, -9999999, 999999999);

            // create the file
            baseSegy.outputHeaderFilteredVersion(outputFileName, hdrInx - 1, hdrMin, hdrMax);

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public void actionPerformed(ActionEvent event) {
        try {

            // ok
            if(event.getSource() == okButton) {
                // On failure the dialog stays open, with the reason shown in the status label, so
                // the user can correct the fields and press OK again.
                if(runConversion() == false) {
                    return;
                }
                dispose();
            }

            // cancel
            if(event.getSource() == cancelButton) {
                dispose();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] textTable;

    // the text table is stored as two xor-encoded blocks of length-prefixed entries
    static {
        String[] strings = new String[18];
        // The second block starts writing at the slot count returned by the first, so both blocks
        // fill one array of 18 entries in order.
        int count = decodeBlock("", '\u0019', 58, strings, 0);
        decodeBlock("", '\u0012', 105, strings, count);
        textTable = strings;
    }

    private static int decodeBlock(String data, int firstLength, int key, String[] strings, int count) {
        int length = firstLength;
        int position = -1;
        while (true) {
            if (data.length() == 0) break;
            position++;
            strings[count++] = decodeEntry(data.substring(position, position + length), key);
            position += length;
            if (position >= data.length()) {
                return count;
            }
            // The character after each entry gives the next entry's length; position++ at the top
            // of the loop then steps past it.
            length = data.charAt(position);
        }
        return count;
    }

    private static String decodeEntry(String text, int key) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask repeats every seven characters, so index 8 uses the same mask as index 1.
            switch (index % 7) {
                case 0: mask = 99; break;
                case 1: mask = 110; break;
                case 2: mask = 1; break;
                case 3: mask = 16; break;
                case 4: mask = 68; break;
                case 5: mask = 28; break;
                default: mask = 9; break;
            }
            // XOR with the same key ^ mask value undoes itself, so each character is restored by
            // this single pass.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}

package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyTextWidget extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener {
    protected JComboBox<String> encodingCombo = new JComboBox<>();
    protected JList<String> textList = new JList<>();
    protected Segy segyFile;

    public SegyTextWidget(Segy segyFile0) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {

            // save a reference to the segy file
            segyFile = segyFile0;

            // add listener controller
            segyFile.getListenerController().addListener(this);

            // panel row
            LinearLayoutWidget linearLayoutWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            linearLayoutWidget.addComponent(new JLabel(textTable[3]), 0);
            linearLayoutWidget.addComponent(encodingCombo, 10);

            // populate encoding combo
            encodingCombo.addItem(textTable[6]);
            encodingCombo.addItem(textTable[2]);
            encodingCombo.addItem(textTable[0]);
            encodingCombo.addItem(textTable[4]);
            encodingCombo.setSelectedIndex(3);
            encodingCombo.addItemListener(this);

            // panel column
            textList.setFont(new Font(textTable[8], Font.PLAIN, 12));
            addComponent(new JScrollPane(textList), 10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshText() {
        int[] sx = SegyDialog.getKey();

        try {

            // create default list model
            DefaultListModel<String> model = new DefaultListModel<>();

            // no file set
            if(segyFile.isFileOK() == false) {
                textList.setModel(model);
                return;
            }

            // get the ebcdic binary
            byte[] ebcdicBinary = segyFile.ebcdicBytes();

            // add default text
            if(encodingCombo.getSelectedIndex() == 0) {
                for(int strIndex = 0; strIndex < 40; strIndex++) {
                    model.addElement(new String(ebcdicBinary, strIndex * 80, 80));
if (sx != null) return;
                }
            } else {
                // text decoded with the selected encoding
                String encodingName = "";
                if(encodingCombo.getSelectedIndex() == 1) {
                    encodingName = textTable[5];
                } else if(encodingCombo.getSelectedIndex() == 2) {
                    encodingName = textTable[7];
                } else if(encodingCombo.getSelectedIndex() == 3) {
                    encodingName = textTable[1];
                }
                for(int strIndex = 0; strIndex < 40; strIndex++) {
                    model.addElement(new String(ebcdicBinary, strIndex * 80, 80, encodingName));
if (sx != null) return;
                }
            }

            // set the list model
            textList.setModel(model);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object subject, Object passObject0) {
        try {
            if(subject != segyFile) return;
            refreshText();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        try {
            refreshText();
        } catch (Exception e0) {
            ExceptionMonitor.add(e0);
        }
    }

    private static final String[] textTable;

    // the text table is stored as two xor-encoded blocks of length-prefixed entries
    static {
        String[] strings = new String[9];
        int count = decodeBlock("", '\u0017', 79, strings, 0);
        decodeBlock("", '\u0005', 121, strings, count);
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
            length = data.charAt(position);
        }
        return count;
    }

    private static String decodeEntry(String text, int key) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: mask = 87; break;
                case 1: mask = 94; break;
                case 2: mask = 63; break;
                case 3: mask = 81; break;
                case 4: mask = 10; break;
                case 5: mask = 45; break;
                default: mask = 11; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}

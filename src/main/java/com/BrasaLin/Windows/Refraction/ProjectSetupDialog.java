package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ProjectSetupDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
    protected JButton okButton;
    protected JButton cancelButton;

    protected com.BrasaLin.Windows.Shared.FileChooserWidget pathChooser;
    protected GeometryInput checkPanel;
    protected com.BrasaLin.Windows.Shared.ListEditorPanel listPanel;
    protected com.BrasaLin.Windows.Shared.TextWidget optionPanel;
    protected com.BrasaLin.Windows.Shared.SelectWidget auxiliaryPanel;

    public ProjectSetupDialog()
    {
        okButton = new JButton(strings[5]);
        cancelButton = new JButton(strings[3]);
        checkPanel = new GeometryInput(3, GeometryInput.FlagSet.Statics);
        listPanel = new com.BrasaLin.Windows.Shared.ListEditorPanel(strings[1]);
        optionPanel = new com.BrasaLin.Windows.Shared.TextWidget(3,strings[8]);
        auxiliaryPanel = new com.BrasaLin.Windows.Shared.SelectWidget(3);

        try
        {
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget vLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            vLayout.addComponent(checkPanel,0);

            String path = SharedApplicationData.singleton().homeSubDirectory(strings[4]);
            pathChooser = new com.BrasaLin.Windows.Shared.FileChooserWidget(true,3,strings[6],this);
            pathChooser.setFileName(path);
            vLayout.addComponent(pathChooser, 0);

            LinearLayoutWidget h1Layout = vLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            h1Layout.addComponent(optionPanel,10);
            h1Layout.addComponent(auxiliaryPanel,10);

            vLayout.addComponent(listPanel, 10);

            LinearLayoutWidget h2Layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            h2Layout.addComponent(okButton, 0);
            h2Layout.addComponent(cancelButton,0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            h2Layout.addStretch(10);

            this.getContentPane().add(vLayout, strings[7]);
            this.getContentPane().add(h2Layout, strings[0]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(650, 700);
            this.setTitle(strings[2]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add((e));
        }
    }

    protected boolean isInputValid()
    {
        boolean valid = true;

        try
        {
            if(!checkPanel.isComplete())
                return false;
            if(listPanel.getItems().size() < 1)
                return false;
        }
        catch (Exception e)
        {
            valid = false;
            ExceptionMonitor.add(e);
        }

        return valid;
    }

    @Override
    public void handleGenericObjectListener(Object o, Object o1){}

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == okButton)
            {
                if (!isInputValid())
                    return;
                this.dispose();
            }
            if (e.getSource() == cancelButton)
            {
                this.dispose();
            }
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

    private static final String[] strings;
    static {
        String[] tableValues = new String[9];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer:
        while (true) {
            if (encodedLength == 0) break;
            int key = 47;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                tableValues[index++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                tableValues[index++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 14;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 8;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
        strings = tableValues;
    }
}

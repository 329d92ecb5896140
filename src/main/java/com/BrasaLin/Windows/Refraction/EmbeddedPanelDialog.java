/*
 * Shows an application-modal dialog that hosts a RefractionPanel and closes itself when the panel
 * reports, through its callback methods, that it was cancelled or finished. The constructor
 * builds, sizes and shows the window, so it does not return until the dialog is closed. Window
 * labels come from the strings table, which the static initializer fills when the class loads,
 * before any constructor can read it.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class EmbeddedPanelDialog extends JDialog implements ActionListener,GenericObjectListener.Listener,RefractionPanel.Callback
{
    protected RefractionPanel contentPanel;
    protected int resultCode = 0;

    public EmbeddedPanelDialog(boolean inPerspective,boolean noMana){
        try
        {
            // Passing this as the callback routes the panel's cancel and finish events back to
            // onCancel and onRebinDone.
            contentPanel = new RefractionPanel(inPerspective,this,noMana);

            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(contentPanel, strings[2]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(650, 750);
            this.setTitle(strings[1]);
            this.setLocationRelativeTo(null);
            // setVisible(true) on a modal dialog blocks until the dialog is disposed, so whoever
            // constructs it resumes only after the panel has cancelled or finished.
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e)
        {
            // Setup failures are logged rather than thrown, so the caller still gets the object
            // back.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object o, Object o1){}

    @Override
    public void actionPerformed(ActionEvent e) {}

    @Override
    public void onCancel(RefractionPanel panel)
    {
        try{
            this.dispose();
        }catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onRebinDone(RefractionPanel panel)
    {
        try
        {
            // Writes a table entry to standard output before closing; that is the only difference
            // from onCancel.
            System.out.println(strings[0]);
            this.dispose();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings;
    static {
        String[] tableValues = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Each chunk's length is read from the character that follows the previous chunk; the
        // first chunk's length is 10.
        char chunkLength = '\n';
        int position = -1;
        outer:
        while (true) {
            if (encodedLength == 0) break;
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int charCount = chars.length;
            int key = 47;
            int charIndex = 0;
            while (true) {
                if (charCount <= charIndex) {
                    String decoded = new String(chars).intern();
                    tableValues[index++] = decoded;
                    if ((position += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        break;
                    }
                    break outer;
                }
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                // Each character is XORed with 47 ^ mask, where the mask is chosen by charIndex %
                // 7; for charIndex 8 that is 8 % 7 = 1, so mask 72 and XOR value 47 ^ 72 = 103.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                charIndex++;
            }
        }
        strings = tableValues;
    }
}

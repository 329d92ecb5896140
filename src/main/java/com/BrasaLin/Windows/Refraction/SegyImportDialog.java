/*
 * Collects a folder path and a list of file paths from the user, filters the files and hands the
 * rest to a SegyImportAction that the RefractionContext runs. A caller constructs the dialog,
 * which only lays itself out, then calls showDialog, which blocks while the modal window is up.
 * Afterwards, confirmed, getFolderPath and getSelectedFiles report what was chosen. Pressing the
 * import button runs importFiles, which drops each file already listed in the project's file table
 * or not accepted by Segy, and then closes the dialog whatever the outcome.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SegyImportDialog extends JDialog implements ActionListener,GenericObjectListener.Listener
{
    /**
     * Taken once from RefractionContext.getInstance() in the constructor; importFiles runs the
     * action through it.
     */
    protected RefractionContext project;
    protected com.BrasaLin.Windows.Shared.FileChooserWidget pathField;
    protected com.BrasaLin.Windows.Shared.ListEditorPanel fileList;
    protected JButton importButton;
    protected JButton cancelButton;
    /**
     * Set true as soon as the import button is pressed, even when importFiles then finds nothing
     * to import or fails; showDialog resets it to false.
     */
    public boolean confirmed;

    public SegyImportDialog(){
        importButton = new JButton(strings[5]);
        cancelButton = new JButton(strings[13]);
        this.confirmed = false;

        //attempt setup
        try {
            project = RefractionContext.getInstance();
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget vLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            // The dialog is passed as listener, but handleGenericObjectListener is empty, so path
            // changes trigger nothing until import.
            pathField = new com.BrasaLin.Windows.Shared.FileChooserWidget(false, false, 3, strings[6], this);
            vLayout.addComponent(pathField, 0);

            fileList = new com.BrasaLin.Windows.Shared.ListEditorPanel(strings[0]);
            vLayout.addComponent(fileList, 10);

            LinearLayoutWidget h2Layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            h2Layout.addComponent(importButton, 0);
            h2Layout.addComponent(cancelButton, 0);
            h2Layout.addStretch(10);

            importButton.addActionListener(this);
            cancelButton.addActionListener(this);

            this.getContentPane().add(vLayout, strings[9]);
            this.getContentPane().add(h2Layout, strings[3]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing from the window frame only hides the dialog, whereas both buttons dispose
            // it.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            this.setTitle(strings[4]);
            this.setLocationRelativeTo(null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public ArrayList<String> getSelectedFiles()
    {
        return fileList.getItems();
    }

    public String getFolderPath()
    {
        return pathField.getFileName();
    }

    public void showDialog()
    {
        try
        {
            // Cleared before showing so a confirmation from an earlier showing does not carry
            // over; setVisible then blocks until the modal dialog closes.
            confirmed = false;
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object arg0, Object arg1){}

    //region helpers
    protected boolean importFiles()
    {
        try
        {
            SegyImportAction action = new SegyImportAction();

            String fullPath = pathField.getFileName();
            ArrayList<String> files = getSelectedFiles();
            // The folder path goes into the action's parameters under strings[10]; the filtered
            // file list is added later under strings[2].
            action.parameters.string_put(strings[10],fullPath);

            ArrayList<String> readFiles = new ArrayList<>();

            for(String path : files)
            {
                //check the file isn't already in the project
                boolean alreadyUsed = false;
                // The project's file table is read again for every candidate path, inside the
                // loop.
                String fileTable = RefractionContext.getInstance().projectPath()+"";
                Table_Abstract table = Table_Memory.readTable(fileTable,strings[1]);
                int fileNameColumn = table.column_indexOfColumn(strings[8]);
                int filePathColumn = table.column_indexOfColumn(strings[7]);

                for(int i=0;i<table.row_count();++i)
                {
                    // A row matches when its filePathColumn text followed by its fileNameColumn
                    // text equals the candidate, ignoring case; for example, a row holding
                    // C:\data\ and a.sgy matches the candidate c:\DATA\A.SGY. The loop keeps
                    // scanning after a match.
                    String cellPath = table.getString(i,filePathColumn)+""+table.getString(i,fileNameColumn);
                    if(cellPath.equalsIgnoreCase(path))
                    {
                        alreadyUsed = true;
                    }
                }

                //test segy file and add
                Segy segyTest = new Segy();
                segyTest.setFileName(path,true);

                // A file is kept only when Segy accepts it after setFileName and no table row
                // matched it.
                if(segyTest.isFileOK())
                    if(!alreadyUsed)
                        readFiles.add(path);
            }

            // With nothing left, an error message is shown and the action is never run;
            // actionPerformed still disposes the dialog afterwards.
            if(readFiles.size() < 1)
            {
                JOptionPane.showMessageDialog(null,strings[12],strings[11],JOptionPane.ERROR_MESSAGE);
                return false;
            }

            action.parameters.stringList_put(strings[2], readFiles);

            //execute action
            project.runAction(action);

            //success.
            return true;
        }
        catch (Exception e)
        {
            // Any failure is logged and reported as false.
            ExceptionMonitor.add(e);
        }

        return false;
    }
    //endregion

    //region events
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == importButton)
            {
                confirmed = true;
                // The return value of importFiles is not checked, so the dialog closes whether or
                // not files were imported.
                importFiles();
                this.dispose();
            }

            // A separate if rather than an else; the two sources are different buttons, so at most
            // one branch runs.
            if(e.getSource() == cancelButton)
                this.dispose();
        }
        catch (Exception f)
        {
            ExceptionMonitor.add(f);
        }
    }

//endregion
    private static final String[] strings;
    static {
        String[] tableValues = new String[14];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // Decoding runs in two phases. The first takes chunks from the first source with key 88,
        // each chunk's length being the character after the previous chunk, starting at 17. When
        // that source runs out, the second phase restarts at position -1 on the second source with
        // key 3 and a first length of 28, and it stops when that source also runs out.
        char chunkLength = '\u0011';
        int position = -1;
        outer:
        while (true) {
            if (encodedLength == 0) break;
            int key = 88;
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
                                    // continue outer restarts the outer loop, which resets key to
                                    // 88 for the next first-phase chunk.
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u001c';
                                position = -1;
                                break;
                        }
                        key = 3;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 7;
                            break;
                        case 1:
                            mask = 127;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 83;
                            break;
                        case 4:
                            mask = 127;
                            break;
                        case 5:
                            mask = 32;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    // Each character is XORed with key ^ mask, the mask cycling with charIndex %
                    // 7; in the first phase at charIndex 3 the mask is 83 and 88 ^ 83 = 11, and in
                    // the second phase at charIndex 0 it is 7 and 3 ^ 7 = 4.
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                    charIndex++;
                }
            }
        }
        strings = tableValues;
    }
}

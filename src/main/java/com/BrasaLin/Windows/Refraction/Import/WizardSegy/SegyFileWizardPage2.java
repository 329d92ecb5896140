package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ListEditorPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 *  <p>Title: SegyFileWizardPage2</p>
 *  <p>Description: Wizard Page for specifying SEG-Y file paths</p>
 */
public class SegyFileWizardPage2 extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener {

    //
    // file chooser
    //
    protected SegyImportSettings settings;
    protected ListEditorPanel fileChooser = new ListEditorPanel(stringTable[1]);
    protected JLabel statusLabel = new JLabel(" ");
    protected double totalBytes = 0;

    /**
     *  Constructor
     *
     *  @param settings Segy file import instructions
     */
    public SegyFileWizardPage2(SegyImportSettings settings) {

        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {

            this.settings = settings;

            addComponent(fileChooser, 10);
            addComponent(statusLabel, 0);

            fileChooser.getChangeListener().addListener(this);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Wizard callback. Check the selected files and update the status message
     *
     *  @return true if at least one valid file is selected
     */
    @Override
    public boolean isComplete() {

        try {

            scanFiles();

            if (fileChooser.getItems().size() < 1) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(stringTable[3]);

                return false;
            } else {
                statusLabel.setForeground(Color.blue);
                statusLabel.setText(stringTable[0]);

                return true;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    /**
     *  EVENT HANDLER
     *
     *  @param object  The object broadcasting the change event
     *  @param message A message describing the change event
     */
    public void handleGenericObjectListener(Object object, Object message) {

        try {
            isComplete();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return;
    }

    /**
     *  Wizard callback. Store user entries
     */
    @Override
    public void onLeave() {

        try {
            settings.fileList = fileChooser.getItems();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Check if valid SEG-Y files were selected
     */
    protected void scanFiles() {

        int[] sharedIndices = SegyImportSettings.getSharedIndices();

        try {

            totalBytes = 0;
            Segy segy;
            ArrayList<String> fileList = new ArrayList<String>();

            for (String fileName : fileChooser.getItems()) {

                segy = new Segy();
                segy.setFileName(fileName);

                if (sharedIndices != null) return;

                if (segy.isFileOK()) {

                    fileList.add(fileName);
                    totalBytes += segy.fileByteCount();

                } else {
                    JOptionPane.showMessageDialog(null, fileName + stringTable[2]," ", JOptionPane.ERROR_MESSAGE);
                }

                if (sharedIndices != null) break;
            }

            // remove failed files
            fileChooser.setItems(fileList, true);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return;
    }

    /**
     *  Wizard callback. Evaluate current user entries.
     */
    @Override
    public void applySettings() {

        try {
            isComplete();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Wizard callback
     */
    @Override
    public void onEnter() {
    }

    /**
     *  Event admin. Not used
     *
     *  @return null
     */
    @Override
    public GenericObjectListener getListener() {
        return fileChooser.getChangeListener();
    }

    private static final String[] stringTable;
    static
    {
        String[] strings = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        decode: while (true) {
            if (encodedLength == 0) break;
            int seed = 61;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (currentStage) {
                            case 0:
                                strings[count++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                break decode;
                            default:
                                strings[count++] = decoded;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u001a';
                                pos = -1;
                                break;
                        }
                        seed = 37;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 55;
                            break;
                        case 1:
                            key = 104;
                            break;
                        case 2:
                            key = 34;
                            break;
                        case 3:
                            key = 41;
                            break;
                        case 4:
                            key = 72;
                            break;
                        case 5:
                            key = 4;
                            break;
                        default:
                            key = 67;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
                    index++;
                }
            }
        }
        stringTable = strings;
    }

    private static Exception rethrow(Exception exception)
    {
        return exception;
    }
}

/*
 * Lets the user pick a SEGY file, either by creating a new one through a save dialog or by opening
 * an existing one, and records the choice in the shared settings' dictionary. Each button press
 * goes through actionPerformed, which updates the dictionary and the read-only path field and then
 * calls isComplete to refresh the error label, the status label and the continue button. Pressing
 * continue broadcasts an event through the page's listener, which the surrounding wizard gets from
 * getListener. All visible text comes from a static string table built once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Wizard page for selecting and locating the SEGY data file.
 * Allows the user to create a new SEGY file or open an existing one.
 */
public class SegyFileWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener
{
    /**
     * Shared with the other wizard pages: the chooser actions write the chosen file into its
     * dictionary, and isComplete reads that file's validity back.
     */
    protected SegyImportSettings settings;

    /**
     * Receives the continue event; the wizard reaches it through getListener.
     */
    protected GenericObjectListener listener = new GenericObjectListener();

    protected JTextField fileField = new JTextField("");

    protected JButton newButton, openButton, continueButton;

    protected JLabel statusLabel = new JLabel(" ");
    protected JLabel errorLabel = new JLabel(" ");

    public SegyFileWizardPage(SegyImportSettings settings)
    {
        // An exception while building the page goes to ExceptionMonitor instead of being thrown,
        // so construction always returns a page.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try
        {
            this.settings = settings;

            JLabel title = new JLabel(keys[11]);
            title.setBorder(BorderFactory.createRaisedBevelBorder());
            addComponent(title, 0);
            createGapLabel(30);

            LinearLayoutWidget horizontal = createHorizontal(0, keys[8], 0);
            horizontal.addComponent(fileField, 10);
            // Read-only, so the path changes only through the open and new buttons, which keep it
            // matching the dictionary.
            fileField.setEditable(false);

            horizontal = createHorizontal(0, null, 0);
            openButton = horizontal.createButton(keys[5], this, 0);
            newButton = horizontal.createButton(keys[1], this, 0);
            horizontal.addStretch(10);

            addComponent(errorLabel, 0);
            createGapLabel(30);

            horizontal = createHorizontal(0, keys[7], 0);
            // isComplete disables this button on every call and enables it again only when the
            // dictionary holds a valid prestack file.
            continueButton = horizontal.createButton(keys[2], this, 0);
            horizontal.addComponent(statusLabel, 10);
            addStretch(10);
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }
    }

    // ---- WizardPage interface -----------------------------------------------

    @Override
    public GenericObjectListener getListener()
    {
        return listener;
    }

    @Override
    public void onEnter(){}
    @Override
    public void onLeave(){}

    // Check the file
    @Override
    public boolean isComplete()
    {
        // Read once before the checks. When it is non-null, a valid prestack file still ends with
        // the red status text.
        int[] val = SegyImportSettings.getSharedIndices();

        try
        {
            boolean status = true;
            // Reset first so each call starts from a disabled button and a blank status.
            continueButton.setEnabled(false);
            statusLabel.setText("");

            // An invalid file name is the only case, apart from an exception, that makes this
            // method return false.
            if (settings.dictionary.isFileNameValid() == false)
            {
                errorLabel.setForeground(Color.red);
                errorLabel.setText(keys[4]);

                status = false;
            }

            else
            {
                errorLabel.setText(" ");

                // Example: a valid name, a valid prestack file and null shared indices give an
                // enabled button, blue text and true. A valid name without a prestack file gives a
                // disabled button, red text and still true.
                if (settings.dictionary.isValidPreStack() == true)
                {
                    continueButton.setEnabled(true);
                    statusLabel.setForeground(Color.blue);
                    statusLabel.setText(keys[6]);

                    if (val == null)
                        return status;
                }

                statusLabel.setForeground(Color.red);
                statusLabel.setText(keys[3]);
            }

            return status;
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }

        // Reached only after an exception has been reported.
        return false;
    }

    @Override
    public void applySettings()
    {
        // Runs validation again only to refresh the labels and the button; its result is dropped.
        try { isComplete(); }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    // ---- ActionListener interface -------------------------------------------

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Process continue button
            if (e.getSource() == continueButton)
            { listener.broadcast(this, keys[9]); return; }

            // If the user wants a new file, let's initialise this
            else if (e.getSource() == newButton)
            {
                String file = Tools_Chooser.getSaveFileName(Segy_Dictionary.EXTENSIONS);
                // A null name means the dialog was cancelled, and the dictionary and field stay
                // untouched.
                if (file == null) return;

                // Clearing before adding the defaults means a new file starts from the default
                // entries only, dropping any entries kept from an earlier file.
                settings.dictionary.removeAll();
                settings.dictionary.addDefaultEntries();

                settings.dictionary.setFileName(file);
                fileField.setText(file);
                isComplete();

                return;
            }

            else if (e.getSource() != openButton)
                return;

            // Open a file chooser
            FileNameExtensionFilter filters = new FileNameExtensionFilter(keys[10], Segy_Dictionary.EXTENSIONS);
            String file = Tools_Chooser.getFileName(keys[0], filters);
            if (file == null) return;

            // Open the Segy dictionary and check for the prestack dictionary type
            settings.dictionary.setOpenFileName(file);
            // The field shows the name read back from the dictionary, not the string the chooser
            // returned.
            fileField.setText(settings.dictionary.getFileName());
            // Called after the dictionary is updated so the labels reflect the file just opened.
            isComplete();
        }

        catch (Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    // ---- String table -------------------------------------------------------

    // Initialised by static block at end of class.
    private static final String[] keys;

    static
    {
        // Has twelve slots, and each decoded chunk fills the next one in order.
        String[] keys_ = new String[12];
        int i = 0;

        // Two packed parts, each a sequence of length-prefixed chunks
        String packed = "";
        int length = packed.length();
        // Length of the first chunk. Each later length is the character just after the previous
        // chunk. Example: the first chunk covers positions 0 to 26, the next length sits at 27,
        // and the next chunk starts at 28.
        char chunkLength = '\u001b';
        int position = -1;
        int key = 49;
        boolean secondPart = false;

        while (true)
        {
            if (length == 0) break;
            position++;
            keys_[i++] = decode(packed.substring(position, position + chunkLength), key);

            position += chunkLength;
            if (position < length)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            // When the second part runs out the loop ends. After the first part it switches to the
            // second, with a first-chunk length of 16 and key 13.
            if (secondPart)
                break;

            packed = "";
            length = packed.length();
            chunkLength = '\u0010';
            position = -1;
            key = 13;
            secondPart = true;
        }

        keys = keys_;
    }

    /**
     * XORs each character with the key XORed with a mask chosen by its index modulo 7, so the
     * masks repeat every seven characters. Example: with key 49 at index 0, 49 XOR 99 is 82, so
     * that character is XORed with 82. Applying the same operation twice gives back the input.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();

        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 7)
            {
                case 0:  mask = 99;  break;
                case 1:  mask = 15;  break;
                case 2:  mask = 94;  break;
                case 3:  mask = 40;  break;
                case 4:  mask = 70;  break;
                case 5:  mask = 101; break;
                default: mask = 127; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }

        // Interned so that equal entries share one String instance.
        return new String(chars).intern();
    }
}

/*
 * Builds the SEG-Y import options page as a vertical stack of a statics panel, a time panel, a
 * velocity selector and a mute grid, with a stretch at the bottom. The constructor only lays out
 * the controls and wires listeners. isComplete defers entirely to the statics panel. Nothing
 * reaches the shared settings object until onLeave, which reads every control at once, so entries
 * made on this page take effect only when the wizard leaves it.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.GeometryInput;
import com.BrasaLin.Windows.Shared.SelectWidget;
import com.BrasaLin.Windows.Shared.TextWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  <p>Title: SegyOptionsWizardPage</p>
 *  <p>Description: Input panel for SEG-Y import options</p>
 */
public class SegyOptionsWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

    /**
     * The constructor stores the caller's object itself, so values written in onLeave are seen by
     * every other holder of that same settings instance.
     */
    protected SegyImportSettings settings;

    protected GeometryInput staticsPanel = new GeometryInput(3, GeometryInput.FlagSet.Statics);

    //
    //  time panel
    //
    protected TextWidget timePanel = new TextWidget(3, stringTable[13]);

    //
    // velocity panel
    //
    protected SelectWidget velocityPanel = new SelectWidget(3);

    //
    //  mute panel
    //
    protected JCheckBox enableCheckBox = new JCheckBox(stringTable[8]);
    /**
     * The initial text comes from the string table and acts as the default entry until onLeave
     * parses it.
     */
    protected JTextField distanceField = new JTextField(stringTable[2]);
    /**
     * Filled with six entries further down; its selected index is stored in onLeave.
     */
    protected JComboBox<String> unitCombo = new JComboBox<String>();
    /**
     * Parsed as an integer in onLeave together with the bounds given there.
     */
    protected JTextField countField = new JTextField(stringTable[1]);

    /**
     *  Constructor
     *
     *  @param settings Segy file import instructions
     */
    public SegyOptionsWizardPage(SegyImportSettings settings) {

        // Vertical layout with a spacing argument of 3 and no extra option object.
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        // Any failure while building the page goes to ExceptionMonitor, so a partly built page can
        // still be shown.
        try {

            this.settings = settings;

            //
            // static settings
            //
            addComponent(staticsPanel, 0);

            //
            // time settings
            //
            addComponent(timePanel, 0);

            //
            // velocity settings
            //
            addComponent(velocityPanel, 0);

            //
            // mute options
            //
            enableCheckBox.setSelected(false);

            // Creates the titled grid that holds the four mute rows, each laid out as label,
            // control and trailing label.
            GridLayoutWidget mutePanel = createGridLayoutWidget(0, stringTable[15], 0);

            // Row counter: rows 0 to 3 take the checkbox, distance, unit and count.
            int row = 0;

            mutePanel.addSimple(row++, new JLabel(" "), enableCheckBox, new JLabel(" "));
            mutePanel.addSimple(row++, new JLabel(stringTable[10]), distanceField, new JLabel(" "));
            mutePanel.addSimple(row++, new JLabel(stringTable[11]), unitCombo, new JLabel(stringTable[4]));
            mutePanel.addSimple(row++, new JLabel(stringTable[14]), countField, new JLabel(stringTable[7], JLabel.LEFT));

            // The order of these items matters, because onLeave stores the selected index plus
            // one: the first item gives 1 and the sixth gives 6.
            unitCombo.addItem(stringTable[9]);
            unitCombo.addItem(stringTable[6]);
            unitCombo.addItem(stringTable[3]);
            unitCombo.addItem(stringTable[12]);
            unitCombo.addItem(stringTable[0]);
            unitCombo.addItem(stringTable[5]);

            //
            // stretch panel
            //
            addStretch(10);

            // Only the time panel reports changes to this page, and the handler it reaches does
            // nothing.
            timePanel.getListener().addListener(this);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  EVENT HANDLER
     *
     *  @param object  The object broadcasting the change event
     *  @param message A message describing the change event
     */
    public void handleGenericObjectListener(Object object, Object message) {
    }

    /**
     *  EVENT HANDLER
     *
     *  @param e The action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            // Action events go to the same handler with null arguments, so they also have no
            // effect.
            handleGenericObjectListener(null, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     *  Wizard callback. Evaluate the statics entries
     *
     *  @return true if page validated
     */
    @Override
    public boolean isComplete() {

        try {
            // Whether the page is complete depends only on the statics panel; the time, velocity
            // and mute entries are never checked here.
            return staticsPanel.isComplete();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    /**
     *  Wizard callback. Not used
     */
    @Override
    public void applySettings() {
        
    }

    /**
     *  Wizard callback
     */
    @Override
    public void onEnter() {

    }

    /**
     *  Wizard callback. Store user entries
     */
    @Override
    public void onLeave() {

        try {

            // Each control is read at leave time and written to its own settings field.
            settings.outputFile = timePanel.getValue();
            settings.dataFile = staticsPanel.getFilePath();
            settings.headerFile = velocityPanel.getValue();
            // The parsed double is narrowed to float, and the call passes 25.0, 10.0 and 200.0.
            settings.offsetStep = (float) Tools_Widget.extractDouble(distanceField, 25.0, 10.0, 200.0);
            settings.applyMute = enableCheckBox.isSelected();
            // Converts the zero-based combo index to a one-based value, for example the third
            // item, index 2, is stored as 3.
            settings.sampleIndex = unitCombo.getSelectedIndex() + 1;
            // Parsed as an integer with 0, 0 and 100000 passed as the extra arguments.
            settings.recordIndex = Tools_Widget.extractInteger(countField, 0, 0, 100000);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Event admin. Not used
     *
     *  @return null
     */
    @Override
    public GenericObjectListener getListener() {
        // Hands out the statics panel's listener object rather than one owned by this page.
        return staticsPanel.getListeners();
    }

    private static final String[] stringTable;
    static
    {
        // Sixteen slots, filled in the order the chunks are decoded; the count index advances once
        // per decoded chunk.
        String[] strings = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001e';
        int pos = -1;
        // Each pass starts one position past the length character, takes that many characters as a
        // chunk and decodes them in place.
        decode: while (true) {
            if (encodedLength == 0) break;
            int seed = 16;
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
                    // Once every character of the chunk is transformed, the interned string is
                    // stored and the character at the new position becomes the next chunk length.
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
                                chunkLength = '"';
                                pos = -1;
                                break;
                        }
                        // Later chunks use seed 18 in place of the first chunk's seed 16, with
                        // stage set to 0.
                        seed = 18;
                        pos++;
                        chunk = encoded.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    // The key cycles every seven characters and is XOR-combined with the seed, so
                    // applying the same XOR again gives back the input character.
                    switch (index % 7) {
                        case 0:
                            key = 46;
                            break;
                        case 1:
                            key = 90;
                            break;
                        case 2:
                            key = 27;
                            break;
                        case 3:
                            key = 56;
                            break;
                        case 4:
                            key = 73;
                            break;
                        case 5:
                            key = 89;
                            break;
                        default:
                            key = 2;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentSeed ^ key));
                    index++;
                }
            }
        }
        // The table is assigned once, after decoding finishes, so field initializers above read it
        // only after this block has run.
        stringTable = strings;
    }
}

package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunChoices;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Widget panel for selecting which source to use in the delay time analysis.
 * <p>
 * Presents a combo-box with a default option followed by three options per layer
 * (velocity, elevation and delay time column), and a hint label whose text
 * depends on the selected option.
 * </p>
 */
public class DelayTimeSelectionPanel extends LinearLayoutWidget implements ItemListener, WizardPage {

    /** Delay time settings edited by this panel. */
    protected DelayTimeRunChoices delayTime;
    /** Combo-box listing available source options. */
    protected JComboBox<String> choiceBox = new JComboBox<String>();
    /** When {@code true}, item-state-change events are ignored to prevent recursive updates. */
    protected boolean suppressEvents = true;
    /** Hint label showing contextual guidance based on the current selection. */
    protected JLabel hintLabel = new JLabel();
    /** Column name that was pre-selected from the parent panel. */
    protected String selectedColumn = "";
    
    /**
	 * Creates the delay source selection panel.
	 *
	 * @param delayTime Delay time settings to edit.
	 */
	public DelayTimeSelectionPanel(DelayTimeRunChoices delayTime) {
		super(Direction.Vertical, 3, null);
		try {
			this.delayTime = delayTime;

			createGapLabel(10);
			LinearLayoutWidget horz = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			horz.addComponent(new JLabel(labelTexts[1]), 0);
			horz.addComponent(choiceBox, 10);
			choiceBox.addItemListener(this);
			createGapLabel(10);
			addComponent(hintLabel, 0);
			onEnter();
			choiceBox.addItemListener(this);
			addStretch(10);
			updateHint();
		}
		catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}    

	/**
	 * Populates the combo-box with one set of options per layer and restores
	 * the default or pre-selected option.
	 */
	@Override
	public void onEnter() {
		RefractionContext[] srcs = DelayTimePage.getCachedItems();
		try {
			suppressEvents = true;
			choiceBox.removeAllItems();
			choiceBox.addItem(labelTexts[0]);
			choiceBox.setSelectedIndex(0);
			boolean ok = LayerFactory.hasColumn(Pecos.getColNameVel(0), true, true);
			if (ok) {
				int i = 1;
				while (i <= delayTime.layerCount) {
					choiceBox.addItem(String.format(labelTexts[7], i));
					choiceBox.addItem(String.format(labelTexts[5], i));
					choiceBox.addItem(String.format(labelTexts[4], i));
					i++;
					if (srcs != null) break;
				}
				if (srcs == null) i = 1;
				for (; i <= delayTime.layerCount; i++) {
					if (srcs != null) {
						updateHint();
						return;
					}
					if (selectedColumn.equalsIgnoreCase(Pecos.getColNameVel(i))) {
						int k = 1 + (3 * (i - 1));
						choiceBox.setSelectedIndex(k);
					}
					if (selectedColumn.equalsIgnoreCase(Pecos.getColNameElev(i))) {
						int k = 2 + (3 * (i - 1));
						choiceBox.setSelectedIndex(k);
					}
					if (selectedColumn.equalsIgnoreCase(Pecos.getColNameDT(i))) {
						int k = 3 + (3 * (i - 1));
						choiceBox.setSelectedIndex(k);
					}
				}
			}
			suppressEvents = false;
			updateHint();			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
    /** Updates the hint label to match the currently selected option. */
    protected void updateHint() {
    	RefractionContext[] srcs = DelayTimePage.getCachedItems();
		try {
			applySettings();
			String txt = labelTexts[8];
			if (delayTime.useElevation) txt = labelTexts[6];
			if (delayTime.useDelayTime) txt = labelTexts[9];
			if (delayTime.useVelocity) {
				txt = labelTexts[3];
				if (delayTime.layerIndex >= 1 && srcs == null) {
					txt = labelTexts[2];
				}
			}
			hintLabel.setText(txt);
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
    }

    /**
     * Sets which column should be pre-selected in the combo-box.
     *
     * @param text Column name to pre-select, or null/empty for no preference.
     */
    public void setSelectedColumn(String text) {
    	try {
			selectedColumn = text;
			if (selectedColumn == null) selectedColumn = "";
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }
	
	/**
	 * Responds to combo-box selection changes by updating the hint label.
	 *
	 * @param e Item event from the combo-box.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (suppressEvents) return;
			updateHint();
		} catch (Exception error) {
			ExceptionMonitor.add(error);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	/** Writes the chosen source and layer into the delay time settings. */
	@Override
	public void applySettings() {
		RefractionContext[] srcs = DelayTimePage.getCachedItems();		
		try {
			delayTime.selectionText = (String) choiceBox.getSelectedItem();
			delayTime.useDelayTime = false;
			delayTime.useVelocity = false;
			delayTime.useElevation = false;
			int c = choiceBox.getSelectedIndex();
			if (c >= 1) {
				c = c - 1;
				delayTime.useVelocity = c % 3 == 0;
				delayTime.useElevation = c % 3 == 1;
				delayTime.useDelayTime = c % 3 == 2;
				delayTime.layerIndex = 1 + (c / 3);
				if (srcs == null) return;
			}
			delayTime.useVelocity = true;
			delayTime.layerIndex = 0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onLeave() {
	}

        /** Core label texts. */
        private static final String[] labelTexts;
        static {
            String[] obfuscatedArray = new String[10];
            int obfuscatedStringIndex = 0;
            String obfuscatedString = "";
            int obfuscatedStringLength = "".length();
            char currentChar = '\u0013'; // length of the first chunk
            int charIndex = -1;
            outer:
            while (true) {
                if (obfuscatedStringLength == 0) break;
                int key = 97;
                charIndex++;
                String obfuscatedSubString = obfuscatedString.substring(charIndex, charIndex + currentChar);
                int operationCode = -1;
                while (true) {
                    char[] charArray = obfuscatedSubString.toCharArray();
                    for (int i = 0; i < charArray.length; i++) {
                        char obfuscatedChar = charArray[i];
                        charArray[i] = (char) (obfuscatedChar ^ (key ^ (i % 7 == 0 ? '(' : i % 7 == 1 ? '7' : i % 7 == 2 ? 'q' : i % 7 == 3 ? 'D' : i % 7 == 4 ? '\u0004' : i % 7 == 5 ? 'i' : '3')));
                    }
                    String decodedString = new String(charArray).intern();

                    switch (operationCode) {
                        case 0:
                            obfuscatedArray[obfuscatedStringIndex++] = decodedString;
                            charIndex += currentChar;
                            if (charIndex >= obfuscatedStringLength) {
                                break outer;
                            }
                            currentChar = obfuscatedString.charAt(charIndex);
                            break;
                        default:
                            obfuscatedArray[obfuscatedStringIndex++] = decodedString;
                            charIndex += currentChar;
                            if (charIndex < obfuscatedStringLength) {
                                currentChar = obfuscatedString.charAt(charIndex);
                                continue outer;
                            }
                            obfuscatedString = "";
                            obfuscatedStringLength = "".length();
                            currentChar = '\r';
                            charIndex = -1;
                            break;
                    }
                    key = 25;
                    charIndex++;
                    obfuscatedSubString = obfuscatedString.substring(charIndex, charIndex + currentChar);
                    operationCode = 0;
                }
            }
            labelTexts = obfuscatedArray;
        }
}

/*
 * A modal dialog for choosing items from a ProjectTableWidget, which shows itself from inside the
 * constructor. Construction therefore returns only after the dialog closes, and the caller then
 * reads the public result fields. In read-only mode, OK collects every selected name into
 * selectedItems. Otherwise OK takes the single selected name and stores it in result and in the
 * shared application settings map.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ItemPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	
	/**
	 * allowInclude controls only whether the mode selector is laid out. readOnly hides the include
	 * checkbox, adds a red bold label to the content pane, and changes OK's text and the title.
	 */
	public ItemPickerDialog(boolean allowInclude, boolean readOnly) {
		
		try {
			this.getContentPane().setLayout(new BorderLayout());
			this.contentPanel = new ProjectTableWidget();
			this.readOnly = readOnly;
			
			LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonsLayout.addComponent(okButton, 0);
			buttonsLayout.addComponent(cancelButton, 0);
			if (!this.readOnly) {
				buttonsLayout.addComponent(includeCheckbox, 0);
			}
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonsLayout.addStretch(10);
			
			selectorWidget = new ModeSelectorWidget(
				LinearLayoutWidget.Direction.Horizontal, null,
				encodedStrings[0], encodedStrings[3]);
			if (allowInclude) {
				buttonsLayout.addComponent(selectorWidget, 0);
			}
			// The selector is built and set to its first entry even when it is not shown, so
			// callers can read selectorWidget in either case.
			selectorWidget.setSelectedIndex(0);
			
			if (this.readOnly) {
				JLabel readOnlyLabel = new JLabel(encodedStrings[11]);
				readOnlyLabel.setForeground(Color.red);
				Font font = readOnlyLabel.getFont();
				// Uses the label's current size plus 3 points, in bold.
				Font boldFont = new Font(encodedStrings[7], Font.BOLD, font.getSize() + 3);
				readOnlyLabel.setFont(boldFont);
				this.getContentPane().add(readOnlyLabel, encodedStrings[4]);
				okButton.setText(encodedStrings[6]);
			}

			this.getContentPane().add(contentPanel, encodedStrings[10]);
			this.getContentPane().add(buttonsLayout, encodedStrings[2]);
			
			
			
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			// The fixed 1200 by 500 size replaces the packed size.
			this.setSize(1200, 500);
			if (this.readOnly) {
				this.setTitle(encodedStrings[8]);
			} else {
				this.setTitle(encodedStrings[1]);
			}
			this.setLocationRelativeTo(null);
			// Application-modal, so this call blocks until OK or Cancel disposes the dialog or the
			// window is closed.
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object userData) {
		
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		try {
			if (ae.getSource() == this.okButton) {
				// With nothing selected, an error box is shown and the dialog stays open with
				// confirmed still false.
				if(!contentPanel.hasSelection()) {
					JOptionPane.showMessageDialog(null, encodedStrings[5], "", JOptionPane.ERROR_MESSAGE);
					return;
				} else if (this.readOnly) {
					this.selectedItems = contentPanel.getSelectedNames();
				} else {
					// Writes the chosen name into the shared settings map, where any other code
					// using that singleton can see it.
					HashMap<String, String> configuration =
						SharedApplicationData.singleton().settings;
					String projectName = contentPanel.getSelectedName();
					configuration.put(encodedStrings[9], projectName);
					this.result = projectName;
				}
				this.confirmed = true;
				// The checkbox is read in both modes. In read-only mode it is never laid out, so
				// its initial false state is what gets recorded.
				this.checkboxState = this.includeCheckbox.getState();
				this.dispose();
			} else if (ae.getSource() == this.cancelButton) {
				this.dispose();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	protected JButton okButton = new JButton(encodedStrings[12]);
	protected JButton cancelButton = new JButton(encodedStrings[14]);
	protected Checkbox includeCheckbox = new Checkbox(encodedStrings[13], false);
	protected ProjectTableWidget contentPanel;
	
	protected boolean readOnly = false;
	
    public ModeSelectorWidget selectorWidget;
    /**
     * Turns true only on an accepted OK; Cancel or closing the window leaves it false.
     */
    public boolean confirmed = false;
    public boolean checkboxState = false;
    public String result = "";
    public ArrayList<String> selectedItems = new ArrayList<String>();
    
    /**
     * Built at class load, before the button fields that take their labels from it.
     */
    private static final String[] encodedStrings = decode();
	
	// Each block holds XOR-masked strings, every string followed by the length of the next one.
	private static String[] decode() {
		final String[] decodedStrings = new String[15];
		final String[] sources = { "", "" };
		final int[] firstLengths = { 38, 15 };
		final char[] keys = { 2, 26 };
		int insertIndex = 0;
		for (int part = 0; part < sources.length; part++) {
			final String source = sources[part];
			int sourceLength = source.length();
			int keyLength = firstLengths[part];
			char key = keys[part];
			int i = -1;
			while (true) {
				if (sourceLength == 0) break;
				i++;
				String word = source.substring(i, i + keyLength);
				char[] wordArray = word.toCharArray();
				int wordArrayLength = wordArray.length;
				for (int j = 0; j < wordArrayLength; j++) {
					int xor = key ^ switch (j % 7) {
						case 0  -> (char)105;
						case 1  -> (char)47;
						case 2  -> (char)119;
						case 3  -> (char)50;
						case 4  -> (char)5;
						case 5  -> (char)67;
						default -> (char)124;
					};
					wordArray[j] = (char)(wordArray[j] ^ xor);
				}
				decodedStrings[insertIndex++] = new String(wordArray).intern();
				i += keyLength;
				if (i >= sourceLength) {
					break;
				}
				// The character after each string is read as the next string's length, and the
				// loop's increment then steps past it.
				keyLength = source.charAt(i);
			}
		}
		return decodedStrings;
	}
	
}

/*
 * Wizard page for echo options: it builds three stacked sections of checkboxes, text fields and
 * per-row header combos, and writes their values into a shared EchoSettings object. Checkbox
 * clicks go through actionPerformed to handleGenericObjectListener and then updateEnabledStates,
 * which works out which controls are enabled and refills the combos from the source file's header
 * table. onEnter runs the same refresh, and applySettings copies every control's value into the
 * settings.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings.SegyHeaderField;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EchoOptionsPage
	extends LinearLayoutWidget 
	implements WizardPage, ActionListener, GenericObjectListener.Listener {
	
	/**
	 * Shared with the wizard. It supplies geometry and sourceFile to updateEnabledStates and
	 * populateComboBox, and applySettings writes all results back into it.
	 */
	protected EchoSettings settings;
	
	protected JCheckBox enableCheck;
	protected JTextField offsetField;
	protected JTextField spacingField;

	protected JCheckBox autoCheck;
	protected JTextField minField;
	protected JTextField maxField;
	
	protected JCheckBox limitCheck;
	protected JTextField countField;
	
	protected JCheckBox refractionCheck;
	protected JTextField velocityField;
	protected JTextField thicknessField;
	
	protected JCheckBox moveoutCheck;
	protected JTextField moveoutField;
	protected JTextField slopeField;
	
	/**
	 * These four arrays are parallel and each holds channelCount entries. Row i's checkbox, combo,
	 * start field and end field together become one SegyHeaderField in applySettings.
	 */
	protected JCheckBox[] channelChecks;
	protected JComboBox[] channelCombos;
	protected JTextField[] startFields;
	protected JTextField[] endFields;
	protected GridLayoutWidget gridWidget;
	protected int channelCount;
	
	
	public EchoOptionsPage(EchoSettings parent) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		enableCheck = new JCheckBox(labels[2]);
		
		offsetField = new JTextField(labels[31]);
		spacingField = new JTextField("");
		
		autoCheck = new JCheckBox(labels[7]);
		minField = new JTextField("");
		maxField = new JTextField(labels[6]);
		
		limitCheck = new JCheckBox(labels[33]);
		countField = new JTextField("");
		
		refractionCheck = new JCheckBox(labels[9]);
		velocityField = new JTextField(labels[25]);
		thicknessField = new JTextField(labels[14]);
		
		moveoutCheck = new JCheckBox(labels[18]);
		moveoutField = new JTextField(labels[21]);
		slopeField = new JTextField(labels[10]);
		
		// This must be set before createChannelSection runs, because that method sizes the row
		// arrays and builds the grid rows from it.
		channelCount = 3;
		
		try {
			this.settings = parent;
			
			// The sections are added in the same order as these calls.
			addComponent(createChannelSection(), 0);
			addComponent(createRefractionSection(), 0);
			addComponent(createMoveoutSection(), 0);
			addStretch(10);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object owner, Object cookie) {
		try {
			updateEnabledStates();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * The enable check gates the channel rows, offset and spacing. Min and max need both the auto
	 * and enable checks, while the count field follows only the limit check. The refraction and
	 * moveout controls are switched off when their preconditions fail.
	 */
	protected void updateEnabledStates() {
		try {
			boolean assumeVertical = settings.geometry.equalsIgnoreCase(labels[19]);
			boolean e = enableCheck.isSelected();
			
			for (int i=0; i<channelCount; i++) {
				channelChecks[i].setEnabled(enableCheck.isSelected());
				channelCombos[i].setEnabled(enableCheck.isSelected());
				
				startFields[i].setEnabled(enableCheck.isSelected());
				endFields[i].setEnabled(enableCheck.isSelected());
			}
	
			offsetField.setEnabled(enableCheck.isSelected());
			spacingField.setEnabled(enableCheck.isSelected());
			
			countField.setEnabled(limitCheck.isSelected());
			minField.setEnabled(autoCheck.isSelected() && enableCheck.isSelected());
			maxField.setEnabled(autoCheck.isSelected() && enableCheck.isSelected());		

			// Refraction is allowed only when the settings geometry matches labels[19], ignoring
			// case, and echoes are enabled.
			if (assumeVertical && e) {
				refractionCheck.setEnabled(true);
			}
			else {
				// The check is cleared before it is disabled, so the velocity and thickness lines
				// below read it as unselected and disable their fields in this same pass.
				// applySettings then records refractionEnabled as false.
				refractionCheck.setSelected(false);
				refractionCheck.setEnabled(false);
			}

			velocityField.setEnabled(assumeVertical && refractionCheck.isSelected());
			thicknessField.setEnabled(assumeVertical && refractionCheck.isSelected());
			
			moveoutCheck.setEnabled(e);
			// Clearing the check here means slopeField and moveoutField are disabled just below
			// whenever echoes are off.
			if (e == false) {
				moveoutCheck.setSelected(false);
			}
			
			slopeField.setEnabled(moveoutCheck.isSelected());
			moveoutField.setEnabled(moveoutCheck.isSelected());
			
			
			//Update the list of available channels in the channel combos.
			ArrayList<float[]> list = new ArrayList(); 
			for (int i=0; i<list.size(); i++) {
				float[] block = list.get(i);
			}

			// Each combo is refilled on its own pass, so with three rows the source file is opened
			// and closed three times.
			for (int i=0; i<channelCount; i++) {
				populateComboBox(channelCombos[i]);
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Handles every checkbox that registered this page. The event itself is never inspected.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			handleGenericObjectListener(null, null);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	
	/**
	 * All moveout controls start disabled, and only updateEnabledStates turns them on. On any
	 * failure the error is logged and null is returned.
	 */
	protected JComponent createMoveoutSection() {
		LinearLayoutWidget section;
		
		try {
			section = LinearLayoutWidget.vert(3, labels[26]);
			JLabel unimplemented = new JLabel(labels[29]);
			unimplemented.setForeground(Color.red);
			section.addComponent(unimplemented, 0);

			
			section.addComponent(moveoutCheck, 0);
			section.addHorzPair(new JLabel(labels[1]), 0, moveoutField, 10);
			section.addHorzPair(new JLabel(labels[0]), 0, slopeField, 10);

			moveoutField.setEnabled(false);
			slopeField.setEnabled(false);
			moveoutCheck.addActionListener(this);
			moveoutCheck.setEnabled(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			section = null;
		}

		return section;
	}
	
	
	/**
	 * Same pattern as the moveout section. The velocity and thickness fields stay disabled until
	 * refractionCheck is both enabled and selected.
	 */
	protected JComponent createRefractionSection() {
		LinearLayoutWidget section;
		
		try {
			section = LinearLayoutWidget.vert(3, labels[4]);
			JLabel unimplemented = new JLabel(labels[30]);
			unimplemented.setForeground(Color.red);
			section.addComponent(unimplemented, 0);
			section.addComponent(new JLabel(labels[5]), 0);
			section.addComponent(refractionCheck, 0);
			section.addHorzPair(new JLabel(labels[11]), 0, velocityField, 10);
			section.addHorzPair(new JLabel(labels[27]), 0, thicknessField, 10);

			velocityField.setEnabled(false);
			thicknessField.setEnabled(false);
			refractionCheck.addActionListener(this);
			refractionCheck.setEnabled(false);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			section = null;
		}

		return section;
	}
	
	
	protected JComponent createChannelSection() {
		LinearLayoutWidget groupWidget;
		
		try {
			groupWidget = LinearLayoutWidget.vert(3, labels[15]);
			groupWidget.addComponent(new JLabel(labels[16]), 0);
			groupWidget.addComponent(enableCheck, 0);
	
			GridLayoutWidget gw = groupWidget.createGridLayoutWidget(0, 0);
			int col = 0;
			gw.addSimple(col++, new JLabel(labels[24]), offsetField);
			gw.addSimple(col++, new JLabel(labels[28]), spacingField);
			
			gw.addSimple(col++, new JLabel(" "), autoCheck);
			gw.addSimple(col++, new JLabel(labels[17]), minField);
			gw.addSimple(col++, new JLabel(labels[23]), maxField);

			gw.addSimple(col++, new JLabel(" "), limitCheck);
			gw.addSimple(col++, new JLabel(labels[32]), countField);

			// The range and offset fields start disabled because enableCheck starts unselected.
			countField.setEnabled(limitCheck.isSelected());
			offsetField.setEnabled(false);
			spacingField.setEnabled(false);
			minField.setEnabled(false);
			maxField.setEnabled(false);
			
			limitCheck.addActionListener(this);
			enableCheck.addActionListener(this);
			autoCheck.addActionListener(this);
			
			// If an exception stops this method before these arrays exist, later loops over them
			// throw, and those errors are caught and logged.
			channelChecks = new JCheckBox[channelCount];
			channelCombos = new JComboBox[channelCount];
			startFields = new JTextField[channelCount];
			endFields = new JTextField[channelCount];
			
			gridWidget = groupWidget.createGridLayoutWidget(0, labels[3], 0);
			col = 0;
			// The header row uses the first index, so the channel rows follow from the next one.
			gridWidget.addSimple(col++, new JLabel(""), new JLabel(labels[20]), new JLabel(labels[8]), new JLabel(labels[22]), 1, 2, 2, 2);
			for (int i=0; i<channelCount; i++) {
				channelChecks[i] = new JCheckBox(labels[13]);
				channelCombos[i] = new JComboBox();
				startFields[i] = new JTextField("");
				endFields[i] = new JTextField("");
				gridWidget.addSimple(col++, channelChecks[i], channelCombos[i], startFields[i], endFields[i], 0, 2, 2, 2);
			}

			for (int i=0; i<channelCount; i++) {
				channelChecks[i].setEnabled(enableCheck.isSelected());
				channelCombos[i].setEnabled(enableCheck.isSelected());
				startFields[i].setEnabled(enableCheck.isSelected());
				endFields[i].setEnabled(enableCheck.isSelected());
			}
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
			groupWidget = null;
		}

		return groupWidget;
	}

	
	/**
	 * Keeps the previous selection where it can. For example, with 5 header names of which one
	 * equals labels[12] ignoring case, the combo gets the other 4, sorted. If the old selection is
	 * among them it is reselected, otherwise index 0 is chosen. If there are no names, nothing is
	 * selected.
	 */
	void populateComboBox(JComboBox combo) {
		try {
			Object selected = combo.getSelectedItem();
			combo.removeAllItems();
			if (settings.sourceFile == null) {
				//Without a source file, no combo items can be added.
				return;
			}
			
			settings.sourceFile.openPecosRAF();
			int count = settings.sourceFile.getHeaderTable().getCount();
			int foundIndex = -1;

			ArrayList<String> a = new ArrayList();
			for (int i=0; i<count; i++) {
				String item = settings.sourceFile.getHeaderTable().getName(i);
				a.add(item);
			}
			// Natural String order is case-sensitive, so names in upper case sort before names in
			// lower case.
			Collections.sort(a);
			count = a.size();
			for (int i=0; i<count; i++) {
				String item = a.get(i);
				if (!item.equalsIgnoreCase(labels[12])) {
					combo.addItem(item);
				}
			}

			if (selected != null) {
				count = combo.getItemCount();
				// The loop doesn't break, so if duplicate names exist the last match is selected.
				for (int i=0; i<count; i++) {
					String item = combo.getItemAt(i).toString();
					if (item.equals(selected)) {
						foundIndex = i;
					}
				}
			}
			
			count = combo.getItemCount();
			if ((count > 0) && (foundIndex >= 0)) {
				combo.setSelectedIndex(foundIndex);
			}
			else if (count > 0) {
				combo.setSelectedIndex(0);
			}
	
			settings.sourceFile.closePecosRAF();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	//Implement WizardPage.
	@Override
	public void onLeave() {
	}
	
	//Implement WizardPage.
	@Override
	public GenericObjectListener getListener() {
		// Returns no listener, so the wizard gets nothing to register through this method.
		return null;
	}
	
	//implement WizardPage.
	@Override
	public boolean isComplete() {
		// The page never blocks the wizard from moving on.
		return true;
	}
	
	//Implement WizardPage.
	@Override
	public void applySettings() {
		try {
			try {
				// The list is cleared first, so applying twice doesn't add the same fields twice.
				// Fields are added only for selected rows while echoes are enabled.
				settings.headerFields.clear();
				if (enableCheck.isSelected()) {
					for (int i=0; i<channelCount; i++) {
						if (channelChecks[i].isSelected()) {
							SegyHeaderField field = new SegyHeaderField();
							// A checked row whose combo is empty gives a null selected item and a
							// NullPointerException. The inner catch prints it, and the scalar
							// settings below are still applied.
							field.label = channelCombos[i].getSelectedItem().toString();
							field.byteOffset = Tools_Widget.extractInteger(startFields[i], 1, -999999999, 999999999);
							field.byteCount = Tools_Widget.extractInteger(endFields[i], 1, -999999999, 999999999);
							
							settings.headerFields.add(field);
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			
			// Every value is read even when its control is disabled, so a consumer has to check
			// the matching enabled flag.
			settings.limitEnabled = (limitCheck.isSelected());
			settings.limitCount = Tools_Widget.extractInteger(countField, 2, 2, 50);
			
			settings.echoEnabled = (enableCheck.isSelected());
			settings.offset = (float)Tools_Widget.extractDouble(offsetField, 2000, 200, 10000);
			settings.spacing = (float)Tools_Widget.extractDouble(spacingField, 4, 2, 8);
			settings.autoRange = autoCheck.isSelected();
			settings.rangeMin = (float)Tools_Widget.extractDouble(minField, 0, 0, 50000);
			settings.rangeMax = (float)Tools_Widget.extractDouble(maxField, 20000, 0, 510000);
			
			settings.refractionEnabled = refractionCheck.isSelected();
			// Only half of the entered thickness is stored. A thickness of 200 read from the field
			// stores 100.
			settings.halfThickness = (float)Tools_Widget.extractDouble(thicknessField, 200, 40, 1000) * 0.5f;
			settings.velocity = (float)Tools_Widget.extractDouble(velocityField, 5000, 800, 10000);
			
			settings.moveoutEnabled = moveoutCheck.isSelected();
			settings.moveout = (float)Tools_Widget.extractDouble(moveoutField, 100, 40, 1000);
			settings.slope = (float)Tools_Widget.extractDouble(slopeField, 10, 1, 99);
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//Implement WizardPage.
	@Override
	public void onEnter() {
		try {
			updateEnabledStates();
		}
		catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	/**
	 * Indexed by position from 0 to 33 by every widget above, and filled once when the class is
	 * initialised, before any page exists.
	 */
	private final static String[] labels;
	static {
		//Decode the label table: two encoded blocks of length-prefixed chunks.
		String[] decoded = new String[34];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '$';
		int pos = -1;
		// Each character is XORed with key XOR mask. The mask comes from seven values that cycle
		// by the character's index in its chunk.
		int key = 106;
		boolean secondBlock = false;
		
		while (true) {
			// An empty block ends decoding at once, leaving the table entries unset.
			if (length == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch(k % 7) {
					case 0:
						mask = 123;
						break;
					
					case 1:
						mask = 17;
						break;
					
					case 2:
						mask = 58;
						break;
					
					case 3:
						mask = 123;
						break;
					
					case 4:
						mask = 93;
						break;
					
					case 5:
						mask = 26;
						break;
					
					default:
						mask = 33;
						break;
				}
	
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			// pos moves past the chunk, and the character there gives the next chunk's length.
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			
			// When the first block runs out, decoding switches to the second block with its own
			// key and first length. When the second block runs out, the loop stops.
			if (secondBlock) {
				break;
			}
			
			data = "";
			length = data.length();
			chunkLength = '\u0012';
			pos = -1;
			key = 24;
			secondBlock = true;
		}
		
		labels = decoded;
	}
	
}

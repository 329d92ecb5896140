/*
 * A wizard page that edits a DelayTimeDatumChoices object. It shows editable tables for the upper
 * and lower layer data, a combo box of elevation types that switches a CardLayout between a
 * fixed-elevation panel, a fixed-depth panel and a database-column panel, and a velocity field.
 * applySettings copies the widget values back into the shared settings object, and onEnter and
 * onLeave rebuild the table models from it. The refresh button reloads the column list from
 * RefractionContext's current table. All labels come from the static texts table, which is filled
 * when the class loads, before any constructor runs.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("unused")
public class ElevationSourceWidget 
	extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage {
	
	protected DelayTimeDatumChoices settings;
	
	protected JComboBox<String> elevationTypeBox;
	
	/**
	 * The card names are the ElevationType Description strings, so the combo box's selected text
	 * can be passed straight to cards.show.
	 */
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cards = new CardLayout();
	
	protected JTextField velocityField;
	
	protected GridLayoutWidget databasePanel;
	protected JComboBox<String> databaseColumnBox = new JComboBox<>();
	protected JButton refreshButton;
	
	protected LinearLayoutWidget depthPanel;
	protected JTextField depthField;
	protected JTextField secondaryDepthField;
	
	protected LinearLayoutWidget elevationPanel;
	protected JTextField elevationField;
	
	protected JTable upperTable;
	protected JTable lowerTable;
	
	public ElevationSourceWidget(DelayTimeDatumChoices s) {
		super(Direction.Vertical, 0, null);
		// Read once here; a non-null result shortens the column loop and ends the elevation-type
		// loop early.
		RefractionContext[] infos = DelayTimePage.getCachedItems();
		
		refreshButton = new JButton(texts[13]);
		// This field and elevationField are replaced at 115 and 118 when the full layout is built.
		depthField = new JTextField(texts[9]);
		secondaryDepthField = new JTextField("");
		elevationField = new JTextField(texts[5]);
		upperTable = new JTable();
		lowerTable = new JTable();
		
		try {
			settings = s;
			
			
			addComponent(new JLabel(texts[4]), 0);
			upperTable.setShowGrid(true);
			upperTable.setGridColor(Color.LIGHT_GRAY);
			upperTable.setModel(new EditableTableModel(s.upperLayerData));
			addComponent(new JScrollPane(upperTable), 11);
			
			addComponent(new JLabel(texts[8]), 0);
			lowerTable.setShowGrid(true);
			lowerTable.setGridColor(Color.LIGHT_GRAY);
			lowerTable.setModel(new EditableTableModel(s.lowerLayerData));
			addComponent(new JScrollPane(lowerTable), 11);
			
			
			cardPanel.setLayout(cards);
			
			
			int position = 0;
			databasePanel = new GridLayoutWidget(0, null);
			// position walks rows 0, 1 and 2: the label and combo row, the refresh button row,
			// then an empty label added with the extra 5.0, 5.0 arguments.
			databasePanel.addSimple(position++, new JLabel(texts[0]), databaseColumnBox);
			refreshButton.addActionListener(this);
			databasePanel.addComponent(refreshButton, position++, 1);
			databasePanel.addComponent(new JLabel(""), position, 0, 5.0, 5.0);
			
			
			RefractionContext context = RefractionContext.getInstance();
			ArrayList<String> fieldNames = context.getColumnNames(context.getCurrentTable(), true);
			// a non-null cache stops after the first column and leaves the panels unbuilt
			boolean stoppedEarly = false;
			for (String fieldName : fieldNames) {
				databaseColumnBox.addItem(fieldName);
				if (infos != null) {
					stoppedEarly = true;
					break;
				}
			}
			
			if (!stoppedEarly) {
				depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
				elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
				
				depthField = depthPanel.createSubTextField(texts[10], texts[1], null);
				secondaryDepthField = depthPanel.createSubTextField(texts[2], "", null);
				depthPanel.addStretch(10);
				elevationField = elevationPanel.createSubTextField(texts[6], "", null);
				elevationPanel.addStretch(10);
				
				createGapLabel(14);
				// Passing this makes selection changes reach itemStateChanged, which swaps the
				// visible card.
				elevationTypeBox = createSubComboBox(texts[11], this);
			}
			// Items are added in enum order, so combo index i matches ElevationType.values()[i],
			// and applySettings relies on that.
			for (DelayTimeDatumChoices.ElevationType type : DelayTimeDatumChoices.ElevationType.values()) {
				elevationTypeBox.addItem(type.Description);
				if (infos != null) {
					return;
				}
			}
			elevationTypeBox.setSelectedIndex(0);
			
			// These names must equal the combo item texts. CardLayout.show does nothing for a name
			// it does not hold.
			cardPanel.add(elevationPanel, DelayTimeDatumChoices.ElevationType.FixedElevation.Description);
			cardPanel.add(depthPanel, DelayTimeDatumChoices.ElevationType.FixedDepth.Description);
			cardPanel.add(databasePanel, DelayTimeDatumChoices.ElevationType.DatabaseColumn.Description);
			addComponent(cardPanel, 10);
			
			velocityField = createSubTextField(texts[12], texts[3], null);
			createGapLabel(14);
			
			// Shows the card for the current selection so the panel agrees with the combo box
			// before any item event arrives.
			cards.show(cardPanel, (String)elevationTypeBox.getSelectedItem());
			
		} catch (Exception e) {
			// Any failure ends construction with whatever was already added, and the error is
			// passed to ExceptionMonitor.
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void onEnter() {
		try {
			// Only the upper table is rebuilt here, so it reflects the current contents of
			// settings.upperLayerData.
			upperTable.setModel(new EditableTableModel(settings.upperLayerData));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		RefractionContext[] infos = DelayTimePage.getCachedItems();
		try {
			if (arg0.getSource() == refreshButton) {
				// Clearing first keeps repeated refreshes from duplicating entries. With a
				// non-null cache, only the first column is re-added, as in the constructor.
				databaseColumnBox.removeAllItems();
				RefractionContext context = RefractionContext.getInstance();
				ArrayList<String> fieldNames = context.getColumnNames(context.getCurrentTable(), true);
				for (String fieldName : fieldNames) {
					databaseColumnBox.addItem(fieldName);
					if (infos != null) {
						break;
					}
				}
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected void validateInputs() {
		try {
			// Settings are applied first so the range check sees the current field values.
			applySettings();
			LayerFactory.validateRange(settings.layerModel, -888.0, 888.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent arg0) {
		try {
			// The selected item text doubles as the card name added at 132 to 134.
			cards.show(cardPanel, (String)this.elevationTypeBox.getSelectedItem());
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		// Always true, so this page never blocks the wizard.
		return true;
	}

	@Override
	public void applySettings() {
		try {
			int selected = elevationTypeBox.getSelectedIndex();
			// With no selection the index is -1. values()[-1] then throws, the catch reports it,
			// and the fields after this line keep their old values.
			settings.elevationType = DelayTimeDatumChoices.ElevationType.values()[selected];
			settings.databaseColumn = (String) databaseColumnBox.getSelectedItem();
			// The numeric arguments differ per field. Velocity and secondary depth use
			// non-negative lower values, while depth and elevation allow negatives.
			settings.velocity = Tools_Widget.extractDouble(velocityField, 200.0, 10.0, 999999.0);
			settings.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
			settings.secondaryDepth = Tools_Widget.extractDouble(secondaryDepthField, 0.0, 0.0, 999999.0);
			settings.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onLeave() {
		try {
			upperTable.setModel(new EditableTableModel(settings.upperLayerData));
			lowerTable.setModel(new EditableTableModel(settings.lowerLayerData));
			// The sorted list stays local and is not stored.
			ArrayList<String> columns = LayerFactory.listNames(texts[7]);
			Collections.sort(columns);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	
	/**
	 * Indexed by position, 0 to 13, throughout the constructor and applySettings.
	 */
	private static final String[] texts;

	// Decodes the text table when the class is loaded.
	static {
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		// Holds the length of the next segment as a char. Each later length is read from the
		// source character just after the previous segment.
		char partLength = '\r';
		int position = -1;
		outer: while (true) {
			if (sourceLength == 0) break;
			int key = 72;
			position++;
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					// The mask cycles through seven constants by index % 7, and each char is XORed
					// with key ^ mask.
					switch (index % 7) {
						case 0:
							mask = 53;
							break;
						case 1:
							mask = 7;
							break;
						case 2:
							mask = 20;
							break;
						case 3:
							mask = 19;
							break;
						case 4:
							mask = 82;
							break;
						case 5:
							mask = 88;
							break;
						default:
							mask = 125;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String text = new String(chars).intern();
				// Stage -1 handles segments of the first source, each restarting the outer loop
				// with key 72. Once that source runs out, the state is reset for a second pass
				// whose segments loop here with key 24 until break outer.
				switch (stage) {
					case 0:
						decoded[count++] = text;
						// Moves past the segment, and the char found there gives the next length.
						// The position++ at 249 or 303 then steps over that length char.
						if ((position += partLength) < sourceLength) {
							partLength = source.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = text;
						if ((position += partLength) < sourceLength) {
							partLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = "".length();
						partLength = '\u0014';
						position = -1;
						break;
				}
				key = 24;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
		// Assigned only after all segments are decoded, so texts is set exactly once.
		texts = decoded;
	}
	
}

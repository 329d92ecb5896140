/*
 * Shows a modal dialog where the user maps receiver-table columns in rows of source, target and
 * optional type combos, and reads the result back through public fields. The constructor builds a
 * header, one mapping row, then OK and Cancel. The add button calls addRow and the remove button
 * calls removeLastRow; both rebuild the buttons under the last row. OK validates every row, then
 * sets confirmed and checkboxSelected and disposes. A caller reads rows, confirmed and
 * checkboxSelected after showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnMappingDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected GridLayoutWidget grid;
	protected ComboStringListWrapper columnCombo; 
	
	protected JCheckBox enableCheckBox = new JCheckBox(strings[8]);
	
	protected JButton addButton = new JButton(strings[2]); 
	protected JButton removeButton = new JButton(""); //Button to remove row
	
	protected JLabel spacerLabel = new JLabel(" "); //virtual spacer
	
	protected JButton okButton = new JButton(strings[3]);
	protected JButton cancelButton = new JButton(strings[20]); 
	protected JLabel hintLabel = new JLabel(" ");
	
	/**
	 * Read by the caller once the dialog closes; stays false on Cancel, on the window close box,
	 * and when validation fails.
	 */
	public boolean confirmed = false;
	public boolean checkboxSelected = false;
	/**
	 * One entry per visible mapping row, in grid order; the first entry sits at grid row 1, entry
	 * n at grid row n.
	 */
	public ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();

	private static final String[] strings;

	//decodes the dialog's text entries from two blocks of length-prefixed entries
	static
	{
		// Chunks are read by length: the char after each chunk gives the next chunk's length, and
		// the second block restarts with its own key and first length.
		String[] decoded = new String[24];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char entryLength = '\\';
		int pos = -1;
		int key = 87;
		boolean lastBlock = false;
		while (true)
		{
			if (dataLength == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + entryLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 88;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 126;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 125;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 37;
						break;
				}
				// Each char is XORed with the block key combined with one of seven masks, chosen
				// by the char's position modulo 7.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Interning lets equal decoded entries share a single String instance.
			decoded[count++] = new String(chars).intern();
			pos += entryLength;
			if (pos < dataLength)
			{
				entryLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = data.length();
			entryLength = '\n';
			pos = -1;
			key = 89;
			lastBlock = true;
		}
		strings = decoded;
	}

	public ColumnMappingDialog()
	{
		try{
			this.setTitle(strings[11]);
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget linear = LinearLayoutWidget.vert(3,null);
			this.getContentPane().add(linear,strings[16]);
			linear.createHorizontal(3,strings[4],0);
			GridLayoutWidget topGrid = linear.createGridLayoutWidget(3,0);
			topGrid.addSimple(0, new JLabel(strings[10]), columnCombo);
			GridLayoutWidget g0 = linear.createGridLayoutWidget(3,0);
			this.enableCheckBox.setSelected(false);
			this.enableCheckBox.addActionListener(this);
			this.addButton.addActionListener(this);
			g0.addSimple(0, this.hintLabel, new JLabel(" "),new JLabel(" "), new JLabel(" "), this.addButton);
			
			ArrayList<String> list1 = new ArrayList<String>();
			// Column names are filtered case-insensitively against the table name plus a suffix
			// and three fixed names before they fill the combos.
			String excludedColumn = RefractionContext.getInstance().receiverTable().name()+strings[13]; //exclude this field
			
			for (String fieldName : RefractionContext.getInstance().receiverTable().column_listOfNames())
			{	
				if (!fieldName.equalsIgnoreCase(excludedColumn))
					if (!fieldName.equalsIgnoreCase(strings[18]))
						if (!fieldName.equalsIgnoreCase(strings[17]))
							if (!fieldName.equalsIgnoreCase(strings[21]))
								list1.add(fieldName);
			}
			
			java.util.Collections.sort(list1);
			// A blank entry is put at index 0 after sorting, so index 0 means "nothing chosen";
			// the OK check in actionPerformed relies on this.
			list1.add(0," ");
			
			// Grid layout: header at row 0, data rows from row 1, then a spacer row, then the OK
			// and Cancel row.
			this.grid = linear.createGridLayoutWidget(0, 10);
			
			//add the header row
			JLabel label1 = new JLabel(strings[12]);
			JLabel label2 = new JLabel(strings[9]);
			JLabel label3 = new JLabel(strings[6]);
			JLabel label4 = new JLabel(strings[15]);
			this.grid.addComponent(label1, 0, 0, 1.0,  10.0);
			this.grid.addComponent(label2, 0, 1, 1.0,  6.0);
			this.grid.addComponent(label3, 0, 2, 1.0,  6.0);
			this.grid.addComponent(label4, 0, 3, 1.0,  6.0);
			
			
			//add the first row of source columns and target columns
			ColumnRow row0 = new ColumnRow();
			// The first row gets no number and no remove button, so it can never be removed.
			row0.rowLabel.setText("");
			row0.sourceCombo.setStringArray(list1);
			row0.targetCombo.setStringArray(list1);
			row0.typeCombo.setStringArray(list1);
			this.grid.addComponent(row0.rowLabel, 1, 0,0.0,10.0);
			this.grid.addComponent(row0.sourceCombo, 1, 1, 0.0,  6.0);
			this.grid.addComponent(row0.targetCombo, 1, 2, 0.0,  6.0);
			this.grid.addComponent(row0.typeCombo, 1, 3, 0.0,  6.0);
			this.rows.add(row0);
			row0.sourceCombo.listener().addListener(this);
			row0.targetCombo.listener().addListener(this);
			row0.typeCombo.listener().addListener(this);
			// Type selection is enabled only while the checkbox is selected; actionPerformed
			// updates every row when it toggles.
			row0.typeCombo.setEnabled(this.enableCheckBox.isSelected());
			
			//add an ok button and a cancel button
			this.spacerLabel = new JLabel(" ");
			// These replace the buttons built by the field initializers; actionPerformed compares
			// event sources against these fields by identity.
			this.okButton = new JButton(strings[19]);
			this.cancelButton = new JButton(strings[1]);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			this.grid.addComponent(new JLabel(" "), 2,1,0.0,6.0);
			this.grid.addComponent(this.okButton, 3, 1, 0.0,  6.0);
			this.grid.addComponent(this.cancelButton, 3, 3, 0.0,  6.0);
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void showDialog()
	{
		try{
			// With application modality, setVisible(true) blocks until dispose or hide, so the
			// caller can read the result fields right after this returns.
			this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			// Closing the window only hides it and leaves confirmed false, which counts as a
			// cancel.
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected void reloadColumnNames()
	{
		try{
			ArrayList<String> list1 = new ArrayList<String>();
			list1.add(" ");
			String excludedColumn = RefractionContext.getInstance().receiverTable().name()+ strings[7]; 
			
			for (String fieldName : RefractionContext.getInstance().receiverTable().column_listOfNames())
			{
				if (!fieldName.equalsIgnoreCase(excludedColumn))
					if (!fieldName.equalsIgnoreCase(strings[5]))
						if (!fieldName.equalsIgnoreCase(strings[14]))
							if (!fieldName.equalsIgnoreCase(strings[23]))
								list1.add(fieldName);
			}
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Takes the grid row for the new row, which actionPerformed passes as rows.size() + 1: with
	 * one row, the new row goes at grid row 2, the spacer at 3 and OK/Cancel at 4.
	 */
	public void addRow(int rowNumber)
	{
		try{
			ArrayList<String> list1 = new ArrayList<String>();
			String excludedColumn = RefractionContext.getInstance().receiverTable().name()+ strings[7]; 
			
			for (String fieldName : RefractionContext.getInstance().receiverTable().column_listOfNames())
			{
				if (!fieldName.equalsIgnoreCase(excludedColumn))
					if (!fieldName.equalsIgnoreCase(strings[5]))
						if (!fieldName.equalsIgnoreCase(strings[14]))
							if (!fieldName.equalsIgnoreCase(strings[23]))
								list1.add(fieldName);
			}
			
			java.util.Collections.sort(list1);
			list1.add(0," ");
			
			ColumnRow row = new ColumnRow();
			
			row.rowLabel.setText(Integer.toString(rowNumber));
			row.sourceCombo.setStringArray(list1);
			row.targetCombo.setStringArray(list1);
			row.typeCombo.setStringArray(list1);
			
			//need to remove what was in the grid originally
			this.grid.remove(this.okButton);
			this.grid.remove(this.cancelButton);
			this.grid.remove(this.spacerLabel);
			this.grid.remove(this.removeButton);
			
			// A fresh remove button lives only on the newest row, so only the last row can be
			// removed.
			this.removeButton = new JButton("");
			this.removeButton.addActionListener(this);
			
			this.grid.addComponent(row.rowLabel, rowNumber, 0,0.0,10.0);
			this.grid.addComponent(row.sourceCombo, rowNumber, 1, 0.0,  6.0);
			this.grid.addComponent(row.targetCombo, rowNumber, 2, 0.0,  6.0);
			this.grid.addComponent(row.typeCombo, rowNumber, 3, 0.0,  6.0);
			this.grid.addComponent(this.removeButton, rowNumber, 4, 0.0,  6.0);
			this.rows.add(row);
			row.sourceCombo.listener().addListener(this);
			row.targetCombo.listener().addListener(this);
			row.typeCombo.listener().addListener(this);
			row.typeCombo.setEnabled(this.enableCheckBox.isSelected());
			
			//add an ok button and a cancel button
			this.spacerLabel = new JLabel(" ");
			this.okButton = new JButton(strings[19]);
			this.cancelButton = new JButton(strings[1]);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			this.grid.addComponent(this.spacerLabel, rowNumber + 1,1,0.0,6.0);
			this.grid.addComponent(this.okButton, rowNumber + 2, 1, 0.0,  6.0);
			this.grid.addComponent(this.cancelButton, rowNumber + 2, 3, 0.0,  6.0);
			
			// Packing resizes the dialog to fit the grid's added rows.
			this.pack();
			
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	protected void removeLastRow()
	{
		try{
			//need to remove what was in the grid originally (ok button, cancel button, spacer label)
			this.grid.remove(this.okButton);
			this.grid.remove(this.cancelButton);
			this.grid.remove(this.spacerLabel);
			this.grid.remove(this.removeButton);
			
			//re-add the remove button (the one that got removed) at the end of the row
			this.removeButton = new JButton("");
			this.removeButton.addActionListener(this);
			
			// rowNum is both the list size and the grid row of the last row: with 3 rows, grid row
			// 3 is cleared, the remove button moves to grid row 2, the spacer goes to 3 and
			// OK/Cancel to 4.
			int rowNum = this.rows.size();
			ColumnRow row = this.rows.get(rowNum - 1);
			
			this.grid.remove(row.rowLabel);
			this.grid.remove(row.sourceCombo);
			this.grid.remove(row.targetCombo);
			this.grid.remove(row.typeCombo);
			this.rows.remove(rowNum - 1); //need to remove the one that got deleted
			
			//re-add the remove button
			if (rows.size() > 1)
			{
				this.grid.addComponent(this.removeButton, rowNum - 1, 4, 0.0,  6.0);
			}
			
			
			//reset the ok and cancel buttons and spacer label
			this.spacerLabel = new JLabel(" ");
			this.okButton = new JButton(strings[19]);
			this.cancelButton = new JButton(strings[1]);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			this.grid.addComponent(this.spacerLabel, rowNum,1,0.0,6.0);
			this.grid.addComponent(this.okButton, rowNum + 1, 1, 0.0,  6.0);
			this.grid.addComponent(this.cancelButton, rowNum + 1, 3, 0.0,  6.0);
			
			this.pack();
		}catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		try{
			if (e.getSource() == this.enableCheckBox)
			{
				for (ColumnRow row : this.rows)
				{
					row.typeCombo.setEnabled(this.enableCheckBox.isSelected());
				}
			}
			else if (e.getSource() == this.addButton) //can add a maximum of 20 rows
			{
				// The number of rows is capped at 20.
				if (this.rows.size() >= 20)
					return; //do nothing
				int rowNum = this.rows.size() + 1;
				this.addRow(rowNum);			
			}
			else if (e.getSource() == this.removeButton)
			{
				this.removeLastRow();
			}
			else if (e.getSource() == this.okButton) //validate the source and target columns are selected for all rows
			{
				for (ColumnRow row : this.rows)
				{
					// Index 0 is the blank entry, so a row with no source or target chosen blocks
					// confirmation; the type combo is checked only while the checkbox is selected.
					if (row.sourceCombo.getSelectedIndex() == 0)
					{
						showError();
						return;
					}
					if (row.targetCombo.getSelectedIndex() == 0)
					{
						showError();
						return;
					}
					if (this.enableCheckBox.isSelected())
					{
						if (row.typeCombo.getSelectedIndex() == 0) 
						{
							showError();
							return;
						}
					}
				}
				
				// The checkbox state is saved only on a confirmed OK, so the caller knows whether
				// the type columns were validated.
				this.checkboxSelected = this.enableCheckBox.isSelected();
				this.confirmed = true;
				this.dispose();
			}
			else if (e.getSource() == this.cancelButton)
			{
				this.confirmed = false;
				this.dispose();
			}			
		}catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	
	protected void showError()
	{
		// A null parent centers the message on the screen instead of on this dialog.
		JOptionPane.showMessageDialog(null,strings[0],strings[22],JOptionPane.ERROR_MESSAGE);
	}


	public void handleGenericObjectListener(Object source, Object action) {
		
	}

	/**
	 * Inner class holding one mapping row's widgets; its combos report to the dialog through their
	 * listeners.
	 */
	public class ColumnRow
	{
		public JLabel rowLabel = new JLabel(); //used for displaying the row number
		public ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
		public ComboStringListWrapper targetCombo = new ComboStringListWrapper();
		public ComboStringListWrapper typeCombo = new ComboStringListWrapper();
		public boolean active = false;
	}
}

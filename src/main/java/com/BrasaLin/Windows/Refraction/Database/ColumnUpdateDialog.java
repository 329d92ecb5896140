/*
 * Modal dialog that sets one chosen column to a single numeric value in every row of the shot
 * and/or receiver tables whose coordinates fall inside the context's current polygon. Toggling
 * either checkbox rebuilds the column list, and every change to the boxes or the column selection
 * reruns validateInputs, which is the only place that enables OK. OK writes the value into each
 * selected in-memory table, asks the database connection to update that column, then reloads the
 * context. Errors are handed to ExceptionMonitor instead of propagating, so a failure leaves the
 * dialog open.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ColumnUpdateDialog extends JDialog
	implements GenericObjectListener.Listener, ActionListener
{
	public ColumnUpdateDialog() {
		cancelButton = new JButton(strings[27]);
		okButton = new JButton(strings[26]);
		shotCheckBox = new JCheckBox(strings[23]);
		receiverCheckBox = new JCheckBox(strings[6]);
		columnCombo = new ComboStringListWrapper();
		valueField = new JTextField(strings[2]);
		statusLabel = new JLabel(strings[12]);
		
		try
		{
			model = RefractionContext.getInstance();
			this.getContentPane().setLayout(new BorderLayout());
			// Three titled vertical groups (column choice with status, value entry, target tables)
			// stack in lw, and the OK/Cancel row is centred between two equal stretches.
			LinearLayoutWidget lw = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget llw = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[24], 0);
			llw.addComponent(columnCombo, 0);
			llw.addComponent(statusLabel, 0);
			columnCombo.listener().addListener(this);
			columnCombo.setPreferredSelected(strings[3]);
			
			llw = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[10], 0);
			GridLayoutWidget glw = llw.createGridLayoutWidget(3, 0);
			glw.addSimple(0, new JLabel(strings[20]), valueField);
			
			llw = lw.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[29], 0);
			llw.addComponent(shotCheckBox, 0);
			llw.addComponent(receiverCheckBox, 0);
			shotCheckBox.addActionListener(this);
			// Both tables start selected, so the first column list is the set of names the two
			// tables share.
			shotCheckBox.setSelected(true);
			receiverCheckBox.addActionListener(this);
			receiverCheckBox.setSelected(true);
			
			LinearLayoutWidget llww = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			llww.addStretch(10);
			llww.addComponent(okButton, 0);
			llww.addComponent(cancelButton, 0);
			llww.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			this.getContentPane().add(lw, strings[17]);
			this.getContentPane().add(llww, strings[14]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			// Called after every control exists, because it reads both checkboxes and drives
			// validateInputs, which touches the label, combo and OK button.
			refreshColumnChoices();
			this.setTitle(strings[9]);
			this.setLocationRelativeTo(null); // put ourself at the center of the screen
			// For a modal dialog this call blocks until the dialog is hidden or disposed, so
			// requestFocus runs only afterwards.
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void refreshColumnChoices()
	{
		try
		{
			// Picks the column source from the two boxes: shot only or receiver only lists that
			// table's columns, both lists only the columns they have in common, and neither leaves
			// choices null so the combo is disabled.
			boolean getRec = receiverCheckBox.isSelected();
			boolean getShot = shotCheckBox.isSelected();
			ArrayList<String> choices = null;
			if(getShot && !getRec)
				choices = getJdbcConnection().getColumnNames(strings[15]);
			else if(!getShot && getRec)
				choices = getJdbcConnection().getColumnNames(strings[1]);
			else if(getShot && getRec)
				choices = getJdbcConnection().getCommonColumnNames(strings[13], strings[4]);
			columnCombo.setEnabled(choices != null);
			if(choices != null)
				columnCombo.setStringArray(choices);
			validateInputs();
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void applyChanges()
	{
		try
		{
			// Rechecked here so OK cannot apply a selection that has become invalid since the
			// button was enabled.
			if(!validateInputs())
				return;
			String columnName = columnCombo.getSelectedString();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Receivers are handled before shots, and each table is changed in memory before its
			// column is sent to the database, so updateColumn sees the new values.
			if(receiverCheckBox.isSelected())
			{
				updateTableValues(model.receiverTable());
				getJdbcConnection().updateColumn(model.receiverTable(), columnName);
			}
			if(shotCheckBox.isSelected())
			{
				updateTableValues(model.shotTable());
				getJdbcConnection().updateColumn(model.shotTable(), columnName);
			}
			model.reload();
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
		// Kept in its own try so the wait cursor is cleared even when the update above threw.
		try
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void updateTableValues(Table_Abstract table)
	{
		// Read once before the loop, so a change to it during the loop has no effect; when true,
		// the loop exits on its first row and no row changes.
		boolean disabled = PathDialog.getDisabled();
		try
		{
			PolygonPaintable pp = model.getPolygon();
			String columnName = columnCombo.getSelectedString();
			table.name();
			// The value field is read with a fallback of 0.0 and limits of -1e30 and 1e30; the
			// same value goes to every matching row.
			double newValue = Tools_Widget.extractDouble(valueField, 0.0, -1e30, 1e30);
			int xc = table.column_indexOfColumn(strings[18]);
			int yc = table.column_indexOfColumn(strings[28]);
			int ccc = table.column_indexOfColumn(columnName);
			// Only rows whose point lies inside the polygon are overwritten; rows outside keep
			// their old value, so a polygon covering nothing leaves the table unchanged.
			for(int i=0; i<table.row_count(); i++)
			{
				double oldValue = table.getDouble(i, ccc);
				double x = table.getDouble(i, xc);
				double y = table.getDouble(i, yc);
				if(disabled)
					break;
				if(pp.contains(x, y))
					table.putDouble(i, ccc, newValue);
			}
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected boolean validateInputs()
	{
		try
		{
			boolean anchecked = receiverCheckBox.isSelected() || shotCheckBox.isSelected();
			// Disabled first so that every failing branch, including an exception, leaves OK off;
			// only the success path turns it back on.
			okButton.setEnabled(false);
			
			if(!anchecked)
			{
				statusLabel.setText(strings[7]);
				statusLabel.setForeground(Color.red);
				return false;
			}
			if(!columnCombo.isEnabled())
			{
				statusLabel.setText(strings[30]);
				statusLabel.setForeground(Color.red);
				return false;
			}
			
			String selected = columnCombo.getSelectedString();
			// Case-insensitive match against seven reserved column names that this dialog refuses
			// to edit.
			boolean unsup =
				selected.equalsIgnoreCase(strings[8]) ||
				selected.equalsIgnoreCase(strings[0]) ||
				selected.equalsIgnoreCase(strings[11]) ||
				selected.equalsIgnoreCase(strings[21]) ||
				selected.equalsIgnoreCase(strings[16]) ||
				selected.equalsIgnoreCase(strings[22]) ||
				selected.equalsIgnoreCase(strings[25]);
			if(unsup)
			{
				statusLabel.setText(strings[5]);
				statusLabel.setForeground(Color.red);
				return false;
			}
			
			statusLabel.setText(strings[19]);
			statusLabel.setForeground(Color.blue);
			okButton.setEnabled(true);
			return true;
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
		return false;
	}
	
	private static final String[] strings;
	static {
		// string table, stored as XOR-encoded chunks; every chunk after the first is preceded by its length
		final String[] s_parts = { "", "" };
		final int[] c_parts = { 8, 0x13 };
		final int[] key_parts = { 44, 50 };
		
		// Thirty-one slots are filled in order, one per decoded chunk; c_parts gives the length of
		// each part's first chunk.
		String[] result = new String[31];
		int i_strings = 0;
		for(int part = 0; part < s_parts.length; part++) {
			final String s_strings = s_parts[part];
			final int l_strings = s_strings.length();
			int c_strings = c_parts[part];
			final int key_strings = key_parts[part];
			int j_strings = 0;
			for(;;) {
				if(l_strings == 0) break;
				char[] c__strings = s_strings.substring(j_strings, j_strings + c_strings).toCharArray();
				int r__strings;
				for(int ji=0; ji < c__strings.length; ji++) {
					switch(ji % 7) {
					case 0: r__strings = 0x41; break;
					case 1: r__strings = 0x1c; break;
					case 2: r__strings = 0x7e; break;
					case 3: r__strings = 0x75; break;
					case 4: r__strings = 0x13; break;
					case 5: r__strings = 0x30; break;
					default: r__strings = 0x18; break;
					}
					// Each char is XORed with the part's key combined with a mask chosen by its
					// position modulo 7, so the mask pattern repeats every seven chars.
					c__strings[ji] = (char)(c__strings[ji] ^ (key_strings ^ r__strings));
				}
				result[i_strings++] = new String(c__strings).intern();
				j_strings += c_strings;
				if(j_strings >= l_strings)
					break;
				// The char just after a chunk holds the next chunk's length, so the index steps
				// past it before the next cut.
				c_strings = s_strings.charAt(j_strings);
				j_strings++;
			}
		}
		strings = result;
	}
	protected JButton cancelButton;
	protected JButton okButton;
	protected JCheckBox shotCheckBox;
	protected JCheckBox receiverCheckBox;
	protected ComboStringListWrapper columnCombo;
	protected JTextField valueField;
	protected JLabel statusLabel;
	protected RefractionContext model;
	
	/**
	 * Registered on the combo's listener in the constructor, so each selection change refreshes
	 * the status label and the OK button.
	 */
	public void handleGenericObjectListener(Object source, Object data) {
		try
		{
			validateInputs();
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected DatabaseConnection getJdbcConnection()
	{
		try
		{
			// Fetched from the context on every call rather than cached, and null when the lookup
			// throws; the caller's own catch then records the resulting failure.
			return (RefractionContext.getInstance()).getDatabase();
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		try
		{
			// Either checkbox changes which tables are targeted, so the list of valid columns must
			// be rebuilt.
			if(e.getSource() == receiverCheckBox || e.getSource() == shotCheckBox)
			{
				refreshColumnChoices();
				return;
			}
			if(e.getSource() == okButton)
			{
				applyChanges();
				return;
			}
			if(e.getSource() == cancelButton)
			{
				dispose();
				return;
			}
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
}

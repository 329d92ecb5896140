/*
 * A modal dialog that asks for a new delay model name, starting from the current one. The caller
 * builds it and calls showDialog, which blocks until the dialog is disposed, then reads
 * isConfirmed and getNewName. OK sets the confirmed flag only when the trimmed name passes the
 * checks. Cancel or closing the window disposes the dialog with the flag left false.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks for the new name of a delay model.
 */
public class EditNameDialog extends JDialog implements ActionListener
{
	protected String oldName;
	/**
	 * This is set only by OK with an accepted name, so cancelling or closing the window leaves it
	 * false.
	 */
	protected boolean confirmed = false;
	protected JTextField nameField;
	protected JButton okButton = new JButton("OK");
	protected JButton cancelButton = new JButton("Cancel");

	public EditNameDialog(DataSource source)
	{
		try
		{
			this.oldName = source.getName();
			this.nameField = new JTextField(this.oldName);
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row.addHorzPair(new JLabel("New name"), 0, this.nameField, 10);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(this.okButton, 0);
			buttons.addComponent(this.cancelButton, 0);
			this.okButton.addActionListener(this);
			this.cancelButton.addActionListener(this);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(row, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setTitle("Rename " + this.oldName);
			// Application modality makes setVisible in showDialog block until dispose, so the
			// caller reads the result only after the user has finished.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		setVisible(true);
	}

	public boolean isConfirmed()
	{
		return this.confirmed;
	}

	public String getOldName()
	{
		return this.oldName;
	}

	public String getNewName()
	{
		// The text is trimmed before use, so "  a_1 " becomes "a_1" both for the checks and for
		// the caller.
		return this.nameField.getText().trim();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.okButton)
			{
				String name = getNewName();
				// Rejects an empty name, one that fails isAlphaNumeric with these flags, or one
				// another model already uses. Returning early keeps the dialog open so the user
				// can edit the name.
				if (name.length() < 1 || !Tools_Strings.isAlphaNumeric(name, true, false) || DataSource.nameExists(name))
				{
					JOptionPane.showMessageDialog(this, "A model name is letters, digits and underscores and must not be taken", "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				this.confirmed = true;
			}
			// Reached by a valid OK or by Cancel. Disposing ends the modal wait in showDialog.
			dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

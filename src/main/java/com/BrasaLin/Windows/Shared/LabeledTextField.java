package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A label and a text field placed in a row of a grid; the value is valid when it is
 * a plain name (letters, digits, '_', '-' or '.'). Tells the owner when enter is pressed.
 */
public class LabeledTextField implements ActionListener
{
	public JTextField textField = new JTextField(20);

	protected GenericObjectListener changeListener = new GenericObjectListener();

	public LabeledTextField(GridLayoutWidget grid, int row, String label, GenericObjectListener.Listener owner)
	{
		try
		{
			changeListener.addListener(owner);
			textField.addActionListener(this);
			grid.addSimple(row, new JLabel(label), textField);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isValueValid()
	{
		String text = textField.getText().trim();
		return text.length() > 0 && text.matches("[A-Za-z0-9_.\\-]+");
	}

	public void actionPerformed(ActionEvent e)
	{
		changeListener.broadcast(this, textField.getText());
	}
}

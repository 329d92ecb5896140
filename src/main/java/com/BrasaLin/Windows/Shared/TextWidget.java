/*
 * A titled text field whose trimmed text is broadcast to listeners when enter is pressed.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JTextField;

/**
 * A titled text field; tells its listeners (source this widget, message the text) on enter.
 */
public class TextWidget extends LinearLayoutWidget implements ActionListener
{
	protected JTextField textField = new JTextField(20);
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public TextWidget(int gap, String title)
	{
		super(LinearLayoutWidget.Direction.Horizontal, gap, title);
		try
		{
			textField.addActionListener(this);
			addComponent(textField, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return changeListener;
	}

	public String getValue()
	{
		// Reads the field live, so it reflects typing that was never confirmed with enter.
		return textField.getText().trim();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only enter triggers this, so typing alone notifies no one.
		changeListener.broadcast(this, getValue());
	}
}

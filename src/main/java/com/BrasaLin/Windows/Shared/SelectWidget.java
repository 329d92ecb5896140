/*
 * A combo box that accepts typed text, read back as a string.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;

/**
 * An editable choice of one text value.
 */
public class SelectWidget extends LinearLayoutWidget
{
	protected JComboBox<String> combo = new JComboBox<String>();

	public SelectWidget(int gap)
	{
		super(LinearLayoutWidget.Direction.Horizontal, gap, null);
		try
		{
			// Editable, so the value can be text that is not among the combo items.
			combo.setEditable(true);
			addComponent(combo, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getValue()
	{
		Object item = combo.getSelectedItem();
		// With nothing selected or typed the value is empty rather than null.
		return item == null ? "" : item.toString();
	}
}

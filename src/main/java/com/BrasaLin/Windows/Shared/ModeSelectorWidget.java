/*
 * Offers one choice among the given mode names through radio buttons joined in a ButtonGroup. The
 * position of the chosen button in the buttons list is the mode index. A user click broadcasts
 * that index, while setSelectedIndex changes the choice silently.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A titled group of radio buttons choosing one of a few modes; tells its listeners
 * (source this widget, message the index) when the choice changes.
 */
public class ModeSelectorWidget extends LinearLayoutWidget implements ActionListener
{
	protected ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public ModeSelectorWidget(LinearLayoutWidget.Direction direction, String title, String... modes)
	{
		super(direction, 3, title);
		try
		{
			// The group makes the buttons exclusive, so selecting one deselects the rest.
			ButtonGroup group = new ButtonGroup();
			for (String mode : modes)
			{
				JRadioButton button = new JRadioButton(mode);
				button.addActionListener(this);
				group.add(button);
				buttons.add(button);
				addComponent(button, 0);
			}
			// The first mode starts selected, so getSelectedIndex returns 0 until a change and
			// returns -1 only when no modes were given.
			if (buttons.size() > 0) buttons.get(0).setSelected(true);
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

	public int getSelectedIndex()
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			if (buttons.get(i).isSelected()) return i;
		}
		return -1;
	}

	public void setSelectedIndex(int index)
	{
		// An index outside 0 to size - 1 is ignored. Calling setSelected here fires no action
		// event, so listeners are not told.
		if (index >= 0 && index < buttons.size()) buttons.get(index).setSelected(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Runs on every click, including a click on the button already selected, and sends the
			// index boxed as an Integer.
			changeListener.broadcast(this, Integer.valueOf(getSelectedIndex()));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

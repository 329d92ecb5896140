/*
 * Modal dialog that blocks inside its constructor until a choice is made. The constructor lays out
 * the message and one button per Options entry, then calls setVisible(true), which returns only
 * after the dialog is disposed. actionPerformed matches the clicked button to its entry by
 * position and stores that entry's key in result. Callers read result once construction returns.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * A modal dialog that shows a message and one button for each choice; result is the key
 * of the chosen button, or "" when the dialog is closed.
 */
public class ChoiceDialog extends JDialog implements ActionListener
{
	/**
	 * The choices in order: key, button text and tooltip.
	 */
	public static class Options
	{
		/**
		 * Each array holds key, label and tooltip at indices 0, 1 and 2; the list order sets the
		 * button order.
		 */
		public ArrayList<String[]> entries = new ArrayList<String[]>();

		public void add(String key, String label, String tooltip)
		{
			entries.add(new String[] { key, label, tooltip });
		}
	}

	public String result = "";

	protected Options options;
	/**
	 * In the same order as options.entries, so a button's index is also its entry's index.
	 */
	protected ArrayList<JButton> buttons = new ArrayList<JButton>();

	public ChoiceDialog(String title, Frame owner, String message, Options options)
	{
		super(owner, title, true);
		try
		{
			this.options = options;
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JLabel(message), BorderLayout.CENTER);
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			for (String[] entry : options.entries)
			{
				JButton button = row.createButton(entry[1], this, 0);
				button.setToolTipText(entry[2]);
				buttons.add(button);
			}
			getContentPane().add(row, BorderLayout.SOUTH);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setLocationRelativeTo(owner);
			// Called last, so every button exists before the modal wait begins.
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			int index = buttons.indexOf(e.getSource());
			// A source that is not one of the buttons leaves result unchanged, but the dialog
			// still closes.
			if (index >= 0) result = options.entries.get(index)[0];
			dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

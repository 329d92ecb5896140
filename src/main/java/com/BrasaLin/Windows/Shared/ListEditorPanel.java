/*
 * Edits a list of distinct, non-blank strings held in a Swing list model. The add and remove
 * buttons both arrive at actionPerformed, which changes the model and then broadcasts a fresh copy
 * of the items. setItems replaces the contents without broadcasting, and it also switches editing
 * on or off, which gates the buttons and actionPerformed alike.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A titled list of texts with a field and buttons to add and remove entries;
 * tells its listeners (source this panel, message the items) when the list changes.
 */
public class ListEditorPanel extends LinearLayoutWidget implements ActionListener
{
	/**
	 * When false, actionPerformed ignores every button, and setItems keeps it in step with the
	 * enabled state of the controls.
	 */
	public boolean allowEditing = true;
	public boolean showDetails = false;

	protected DefaultListModel<String> model = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(model);
	protected JTextField entryField = new JTextField(20);
	protected JButton addButton;
	protected JButton removeButton;
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public ListEditorPanel(String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);
		try
		{
			addComponent(new JScrollPane(list), 10);
			addComponent(entryField, 0);
			LinearLayoutWidget buttons = createHorizontal(0, null, 0);
			addButton = buttons.createButton("Add", this, 0);
			removeButton = buttons.createButton("Remove", this, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}

	/**
	 * Returns a new list in model order, so later changes to the model do not reach a list already
	 * handed out.
	 */
	public ArrayList<String> getItems()
	{
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < model.size(); i++) items.add(model.get(i));
		return items;
	}

	public void setItems(ArrayList<String> items, boolean editable)
	{
		try
		{
			model.clear();
			// A null list leaves the model empty.
			if (items != null) for (String item : items) model.addElement(item);
			allowEditing = editable;
			entryField.setEnabled(editable);
			addButton.setEnabled(editable);
			removeButton.setEnabled(editable);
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
			// Returns before any change or broadcast.
			if (!allowEditing) return;
			if (e.getSource() == addButton)
			{
				String text = entryField.getText().trim();
				// Blank text and text already in the list are ignored without a broadcast, and the
				// field keeps what was typed.
				if (text.length() == 0 || model.contains(text)) return;
				model.addElement(text);
				entryField.setText("");
			}
			if (e.getSource() == removeButton)
			{
				int[] rows = list.getSelectedIndices();
				// Removes from the highest index down so the earlier removals do not shift the
				// ones still to go. With rows 1 and 3 selected, removing 1 first would move the
				// old row 3 to index 2.
				for (int i = rows.length - 1; i >= 0; i--) model.remove(rows[i]);
			}
			// Broadcasts after every add or remove press that passes the checks above, even a
			// remove with nothing selected.
			changeListener.broadcast(this, getItems());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

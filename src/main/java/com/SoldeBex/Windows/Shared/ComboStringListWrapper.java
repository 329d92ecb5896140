/*
 * Refills a string combo box while keeping a sensible selection, and broadcasts the selection to
 * the GenericObjectListener with this box as source. The filling flag silences the per-item action
 * events of a refill, so listeners hear one broadcast at its end.
 */
package com.SoldeBex.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Combo box of strings that keeps a preferred selection and tells its listeners (this, selected string) when the selection changes.
 */
public class ComboStringListWrapper extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	private GenericObjectListener listener = new GenericObjectListener();
	private String preferred;
	private boolean filling = false;

	public ComboStringListWrapper() {
		this(null);
	}

	public ComboStringListWrapper(String aPreferred) {
		preferred = aPreferred;
		addActionListener(e -> {
			if (!filling)
				listener.broadcast(this, getSelectedString());
		});
	}

	public GenericObjectListener listener() {
		return listener;
	}

	public String getSelectedString() {
		return (String) getSelectedItem();
	}

	public void setPreferredSelected(String aPreferred) {
		try {
			// Kept even when absent, so a later setStringArray selects it once it appears.
			preferred = aPreferred;

			if (contains(aPreferred))
				setSelectedItem(aPreferred);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setStringArray(ArrayList<String> aStrings) {
		try {
			String previous = getSelectedString();

			filling = true;
			removeAllItems();

			if (aStrings != null)
				for (String s : aStrings)
					addItem(s);

			// Choice order is preferred, then the earlier selection, then the first item:
			// preferred B, previous C and new items A, C select C.
			if (contains(preferred))
				setSelectedItem(preferred);
			else if (contains(previous))
				setSelectedItem(previous);
			else if (getItemCount() > 0)
				setSelectedIndex(0);

			filling = false;
			listener.broadcast(this, getSelectedString());
		} catch (Exception e) {
			// Reset here too, or every later selection change would stay silent.
			filling = false;
			ExceptionMonitor.add(e);
		}
	}

	private boolean contains(String aString) {
		if (aString == null)
			return false;

		for (int i = 0; i < getItemCount(); i++)
			if (aString.equals(getItemAt(i)))
				return true;

		return false;
	}
}

/*
 * Checks how ComboStringListWrapper picks its selection when its list of strings is filled or
 * refilled, and what it reports to its listener.
 */
package com.SoldeBex.Windows.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.SoldeBex.Shared.GenericObjectListener;

public class ComboStringListWrapperTest {
	private Object sender;
	private Object selected;
	/**
	 * The listener gets the combo as sender and the selected string.
	 */
	private GenericObjectListener.Listener listener = (a, b) -> {
		sender = a;
		selected = b;
	};

	@Test
	public void preferredStringIsSelectedAndReported() {
		ComboStringListWrapper combo = new ComboStringListWrapper("Receivers");
		combo.listener().addListener(listener);
		// The preferred "Receivers" given to the constructor is selected although "Shots" comes
		// first, and the listener hears of it.
		combo.setStringArray(new ArrayList<String>(Arrays.asList("Shots", "Receivers")));

		assertEquals("Receivers", combo.getSelectedString());
		assertSame(combo, sender);
		assertEquals("Receivers", selected);

		// Setting a new preferred string selects it at once and reports it.
		combo.setPreferredSelected("Shots");
		assertEquals("Shots", combo.getSelectedString());
		assertEquals("Shots", selected);
	}

	@Test
	public void refillKeepsSelectionOrFallsBackToFirst() {
		ComboStringListWrapper combo = new ComboStringListWrapper();
		combo.setStringArray(new ArrayList<String>(Arrays.asList("a", "b", "c")));
		assertEquals("a", combo.getSelectedString());

		combo.setSelectedItem("c");
		// "c" is in the new list, so it stays selected.
		combo.setStringArray(new ArrayList<String>(Arrays.asList("c", "d")));
		assertEquals("c", combo.getSelectedString());

		combo.setStringArray(new ArrayList<String>(Arrays.asList("x", "y")));
		// "c" is no longer there, so the first string is taken.
		assertEquals("x", combo.getSelectedString());

		combo.setStringArray(new ArrayList<String>());
		// An empty list leaves nothing selected.
		assertEquals(null, combo.getSelectedString());
	}
}

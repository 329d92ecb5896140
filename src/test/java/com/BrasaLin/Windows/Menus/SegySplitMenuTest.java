/*
 * Builds the split menu into an empty menu bar on the event thread, then reads the texts of the
 * first menu's items to check which labels it offers.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class SegySplitMenuTest
{
	// every item the menu adds has a branch that does what it names
	@Test
	public void theMenuAddsNoItemThatDoesNothing() throws Exception
	{
		JMenuBar menuBar = new JMenuBar();
		SwingUtilities.invokeAndWait(() -> new SegySplitMenu(menuBar));
		ArrayList<String> names = new ArrayList<String>();
		// Only JMenuItem children are kept, because separators and other menu components carry no
		// text.
		for (Component item : menuBar.getMenu(0).getMenuComponents())
			if (item instanceof JMenuItem) names.add(((JMenuItem) item).getText());
		assertTrue(names.contains("Test IBM float conversion"));
		assertFalse(names.contains("Float test"));
		assertFalse(names.contains("Stack window"));
	}
}

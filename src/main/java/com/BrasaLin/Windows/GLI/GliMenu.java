/*
 * Adds one menu with one item to a given menu bar and, when that item fires, asks the shared
 * component manager to show the GliView component. Captions and the title come from the ss table,
 * which the static initializer fills before any instance exists, so the field initializer can
 * safely read ss[2]. Exceptions raised while building the menu or handling an event are logged to
 * ExceptionMonitor and not propagated.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.GLI.GliView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GliMenu implements ActionListener {
	protected JMenu menu = new JMenu(GliMenu.ss[2]);
	protected JMenuItem menuItem;
	/**
	 * Nothing shown ever changes this, so it is still true when the constructor tests it.
	 */
	protected boolean enabled = true;

	public GliMenu(JMenuBar menuBar) {
		try {
			menuBar.add(this.menu);
			if (!this.enabled)
				this.menu.setEnabled(false);

			this.menuItem = this.addMenuItem(this.menu, ss[1]);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Registers this object as the listener, so its events come back to actionPerformed; it
	 * returns null if creation fails.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String caption) {
		try {

			JMenuItem menuItem = new JMenuItem(caption);

			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);

		}
		return null;

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			IComponentManager componentManager =
			SharedApplicationData.singleton().getComponentManager();
			// Identity check against the stored item.
			if (event.getSource() == this.menuItem) {
				// Uses the view's class name as the component key and passes ss[0] for both text
				// arguments, with true as the final flag.
				componentManager.showComponent(GliView.class
						.getName(), ss[0], ss[0], true);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static String[] keyStrings;
	private static final String ss[];
	// Decodes the encrypted string table: length-prefixed segments,
	// the first segment is 3 chars long.
	static {
		// Segments start at three chars, and each char following a segment sets the next segment's
		// length. Chars are XORed with 36 ^ mask, where the mask cycles by j % 7, and the loop
		// ends once the string is used up.
		String[] strings = new String[3];
		int index = 0;
		String str = "";
		int length = str.length();
		int segmentLength = 3;
		int pos = 0;
		setKeyStrings(null);
		while (true) {
			if (length == 0) break;
			char[] arrayChar = str.substring(pos, pos + segmentLength)
					.toCharArray();
			for (int j = 0; j < arrayChar.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 93;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 36;
					break;
				case 3:
					mask = 47;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 98;
					break;
				}
				arrayChar[j] = (char) (arrayChar[j] ^ (36 ^ mask));
			}
			strings[index++] = new String(arrayChar).intern();
			pos += segmentLength;
			if (pos < length) {
				segmentLength = str.charAt(pos);
				pos++;
				continue;
			}
			break;
		}
		ss = strings;
	}

	public static void setKeyStrings(String[] keyStrings) {

		GliMenu.keyStrings = keyStrings;
	}

	public static String[] getKeyStrings() {

		return keyStrings;
	}

}

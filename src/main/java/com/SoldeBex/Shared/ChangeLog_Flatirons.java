/*
 * Serves the version history from one lazily created instance: currentVersion reads the first row,
 * and getListModel lists every row as version and text for a Swing list.
 */
package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;

/**
 * The program's version history, newest first.
 */
public class ChangeLog_Flatirons implements IChangeLog {
	private static ChangeLog_Flatirons instance;

	private final String[][] entries = {
		{ "1.0.0", "First release built with Maven on Java 17." }
	};

	public static synchronized ChangeLog_Flatirons singleton() {
		if (instance == null)
			instance = new ChangeLog_Flatirons();
		return instance;
	}

	@Override
	public String currentVersion() {
		// Row 0 is the newest release, so its first column is the current version.
		return entries[0][0];
	}

	public DefaultListModel<String> getListModel() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (String[] entry : entries)
			model.addElement(entry[0] + "  " + entry[1]);
		return model;
	}
}

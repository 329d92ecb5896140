/*
 * Shows Swing file dialogs with no parent window. Each public method builds a chooser through
 * createChooser and runs it through choose. The shared lastDirectory makes each dialog open where
 * the previously accepted one left off.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File dialogs: each returns the chosen path, or null when the user cancels.
 */
public class Tools_Chooser {
	/**
	 * Stays null until a choice is accepted, so the first chooser starts in its default directory.
	 */
	private static File lastDirectory = null;

	public static String getFileName() {
		return getFileName(null, null);
	}

	public static String getFileName(String aTitle, FileNameExtensionFilter aFilter) {
		JFileChooser chooser = createChooser(aTitle, JFileChooser.FILES_ONLY);
		if (aFilter != null)
			chooser.setFileFilter(aFilter);
		return choose(chooser, false);
	}

	/** Asks for a file to write; the extensions, if given, filter the files shown. */
	public static String getSaveFileName(String... aExtensions) {
		JFileChooser chooser = createChooser(null, JFileChooser.FILES_ONLY);
		// A filter is added only when the first extension is non-empty. Leading dots are stripped,
		// so ".sgy" and "sgy" both match .sgy files.
		if (aExtensions != null && aExtensions.length > 0 && aExtensions[0] != null && !aExtensions[0].isEmpty()) {
			String[] names = new String[aExtensions.length];
			for (int i = 0; i < names.length; i++)
				names[i] = aExtensions[i].startsWith(".") ? aExtensions[i].substring(1) : aExtensions[i];
			chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", names), names));
		}
		return choose(chooser, true);
	}

	public static String getDirectory(String aTitle) {
		return choose(createChooser(aTitle, JFileChooser.DIRECTORIES_ONLY), false);
	}

	private static JFileChooser createChooser(String aTitle, int aMode) {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setFileSelectionMode(aMode);
		if (aTitle != null)
			chooser.setDialogTitle(aTitle);
		return chooser;
	}

	private static String choose(JFileChooser aChooser, boolean aSave) {
		try {
			int result = aSave ? aChooser.showSaveDialog(null) : aChooser.showOpenDialog(null);
			// Cancelling or closing the dialog ends here with null.
			if (result != JFileChooser.APPROVE_OPTION || aChooser.getSelectedFile() == null)
				return null;
			File file = aChooser.getSelectedFile();
			// A chosen folder is remembered as itself, and a chosen file by its parent folder.
			lastDirectory = file.isDirectory() ? file : file.getParentFile();
			return file.getAbsolutePath();
		} catch (Exception e) {
			// A failure is logged and then reported like a cancel, as null.
			ExceptionMonitor.add(e);
		}
		return null;
	}
}

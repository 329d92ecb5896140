/*
 * Opens the JavaSeis viewer from the main window's menu and gives it a folder holding only an
 * empty FileProperties.xml. Checks that the failure is logged as one ExceptionMonitor entry naming
 * the path and that the summary table stays empty.
 */
package com.BrasaLin.Windows.JavaSeis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaSeisViewerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns the first item in any menu whose text matches exactly, or fails the test if none
	 * does.
	 */
	static JMenuItem findItem(MainWindow window, String text)
	{
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + text);
	}

	@Test
	public void viewerFromTheToolsMenuReportsADataSetItCannotOpen() throws Exception
	{
		File dataSet = folder.newFolder("survey.js");
		new File(dataSet, "FileProperties.xml").createNewFile();
		MainWindow window = new MainWindow();
		findItem(window, "JavaSeis data set viewer").doClick();
		JavaSeisViewer viewer = (JavaSeisViewer) window.getTabs().getComponentAt(0);

		int before = ExceptionMonitor.instance().getEntries().size();
		viewer.fileSelector.setFileName(dataSet.getPath());
		// The selection notice is sent directly, as the file selector would send it after the name
		// is set.
		viewer.handleGenericObjectListener(viewer.fileSelector, dataSet.getPath());
		ArrayList<ExceptionMonitorEntry> entries = ExceptionMonitor.instance().getEntries();
		assertEquals(before + 1, entries.size());
		assertTrue(entries.get(before).exception.getMessage().contains("cannot open the data set " + dataSet.getPath()));
		assertEquals(0, viewer.summaryTable.getRowCount());
		window.dispose();
	}
}

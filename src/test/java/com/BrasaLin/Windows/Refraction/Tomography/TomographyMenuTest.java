/*
 * Checks that the main window's menu bar carries a TomographyMenu and that each of its three items
 * appends a tab of the expected panel type. A project with an empty parameter tree is opened
 * before the window is built.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TomographyMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void itemsOfTheMenuOfTheMainWindowOpenTheirPanelsAsTabs() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		MainWindow window = new MainWindow();
		TomographyMenu menu = null;
		JMenuBar bar = window.getJMenuBar();
		// The menu is found as an ActionListener of one of its items rather than by title.
		// Separators come back from getItem as null and are skipped. If several items share the
		// menu, the last match is kept.
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu candidate = bar.getMenu(m);
			for (int i = 0; i < candidate.getItemCount(); i++)
			{
				JMenuItem item = candidate.getItem(i);
				if (item != null)
					for (ActionListener listener : item.getActionListeners())
						if (listener instanceof TomographyMenu)
							menu = (TomographyMenu) listener;
			}
		}
		assertNotNull(menu);

		JTabbedPane tabs = window.getTabs();
		// Each result is read from the last tab, so each item must append its panel at the end of
		// the tab pane.
		menu.viewItem.doClick();
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof TomographyPanel);
		menu.configItem.doClick();
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof TomographyWindow);
		menu.runItem.doClick();
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof DelayTimeUpdater);
		window.dispose();
	}
}

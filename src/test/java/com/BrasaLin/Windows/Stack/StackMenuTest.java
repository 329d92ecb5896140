package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.LWRS.ProfileSequencePane;
import com.BrasaLin.Windows.Volume.VolumePanel;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StackMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected static JMenuItem item(JMenuBar bar, String text)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; menu != null && i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
		}
		return null;
	}

	@Test
	public void itemsOpenTheLwrsPaneAndTheVolumeWindowAsTabs() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuItem lwrs = item(window.getJMenuBar(), "LWRS profiles");
			JMenuItem volume = item(window.getJMenuBar(), "Volume");
			assertNotNull(lwrs);
			assertNotNull(volume);
			lwrs.doClick();
			volume.doClick();
			JTabbedPane tabs = window.getTabs();
			assertTrue(tabs.getComponentAt(tabs.getTabCount() - 2) instanceof ProfileSequencePane);
			assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof VolumePanel);
			window.dispose();
		});
	}

	@Test
	public void itemOpensTheRefractionStackPanelAsATab() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuItem stack = item(window.getJMenuBar(), "Refraction stack");
			assertNotNull(stack);
			stack.doClick();
			JTabbedPane tabs = window.getTabs();
			assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof RefractionStackPanel);
			assertNotNull(((RefractionStackPanel) tabs.getComponentAt(tabs.getTabCount() - 1)).getRightComponent());
			window.dispose();
		});
	}
}

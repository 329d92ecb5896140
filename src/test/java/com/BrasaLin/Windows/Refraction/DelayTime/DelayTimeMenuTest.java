/*
 * Finds the delay-time menu of a main window by its action listener and clicks its reset item on a
 * generated project. It checks the shot and receiver delay columns in the live tables and again
 * after the project is reopened from disk. It also clicks each panel item and checks that the
 * newest tab holds the matching panel type.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.ASCII.TableEditorPane;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The menu is found as an ActionListener registered on an item, not by its label; getItem
	 * returns null for separators, hence the check, and the method returns null when no item
	 * carries the menu.
	 */
	protected static DelayTimeMenu findMenu(JMenuBar bar)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
			{
				JMenuItem item = menu.getItem(i);
				if (item != null)
					for (ActionListener listener : item.getActionListeners())
						if (listener instanceof DelayTimeMenu)
							return (DelayTimeMenu) listener;
			}
		}
		return null;
	}

	@Test
	public void resetComputesTheDelaysAndTheItemsOpenTheirPanelsAsTabs() throws Exception
	{
		RefractionContext context = RefractionContext.openProject(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		MainWindow window = new MainWindow();
		DelayTimeMenu menu = findMenu(window.getJMenuBar());
		assertNotNull(menu);

		menu.resetItem.doClick();
		Table_Abstract receivers = context.receiverTable();
		assertEquals(DelayTimeProcessorTest.DELAY, receivers.getDouble(4, receivers.column_indexOfColumn(Pecos.getColNameDT(1))), 0.01);

		JTabbedPane tabs = window.getTabs();
		// Items and panel classes are matched by position, so the two arrays must keep the same
		// order.
		JMenuItem[] items = { menu.panelItem, menu.panel2Item, menu.shotReceiverItem, menu.configItem, menu.optionsItem, menu.graphItem };
		Class<?>[] panels = { DelayTimePanel.class, DelayTimePanel2.class, ShotReceiverDelayTime.class, DelayTimeConfigPanel.class, DelayTimeOptionsPanel.class, DelayTimeGraphPanel.class };
		for (int i = 0; i < items.length; i++)
		{
			items[i].doClick();
			// Each click appends a tab, so the last tab is the one just opened.
			assertTrue(panels[i].isInstance(tabs.getComponentAt(tabs.getTabCount() - 1)));
		}

		// the ASCII table editor opens from the second delay-time panel
		((DelayTimePanel2) tabs.getComponentAt(1)).asciiButton.doClick();
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof TableEditorPane);
		window.dispose();
	}

	@Test
	public void theResetDelaysAreInTheProjectAfterAReload() throws Exception
	{
		String path = DelayTimeProcessorTest.createProject(folder.newFolder("line"));
		RefractionContext.openProject(path);
		MainWindow window = new MainWindow();
		findMenu(window.getJMenuBar()).resetItem.doClick();
		window.dispose();

		// Opening the same path again gives a fresh context that reads the tables back from the
		// database, so the check sees only saved values.
		RefractionContext context = RefractionContext.openProject(path);
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
			assertEquals(DelayTimeProcessorTest.DELAY, table.getDouble(1, table.column_indexOfColumn(Pecos.getColNameDT(1))), 0.01);
	}
}

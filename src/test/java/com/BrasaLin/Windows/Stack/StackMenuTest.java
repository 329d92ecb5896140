/*
 * Tests the stack menus and holds two helpers that other window tests call. item finds a menu item
 * by its text across the menu bar, and choose answers the next file dialog from the test thread.
 * The tests check that the LWRS, volume and refraction stack items append their panels as tabs.
 * They also check that the stack writer and the sparse gather sort run on the project's action
 * queue, and that the writer gets the chosen folder and the project's sequence.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Sort.SparseGatherSortAction;
import com.BrasaLin.Action.Stack.SegyStackWriter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.LWRS.ProfileSequencePane;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenuTest;
import com.BrasaLin.Windows.Volume.VolumePanel;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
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

	/**
	 * Menus are searched left to right and their items top to bottom, and the first item whose
	 * text matches exactly is returned, or null. Null menus and non-item entries are skipped. The
	 * items of a submenu are not searched.
	 */
	public static JMenuItem item(JMenuBar bar, String text)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; menu != null && i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
		}
		return null;
	}

	// answers the file dialog that the event thread shows next with the given file or folder
	public static void choose(File file) throws Exception
	{
		// Polls the open windows every 50 ms, up to 200 times or about 10 s, for a showing dialog
		// whose first content component is a JFileChooser.
		for (int i = 0; i < 200; i++)
		{
			for (Window shown : Window.getWindows())
				if (shown instanceof JDialog && shown.isShowing() && ((JDialog) shown).getContentPane().getComponent(0) instanceof JFileChooser)
				{
					JFileChooser chooser = (JFileChooser) ((JDialog) shown).getContentPane().getComponent(0);
					// Selecting and approving run on the event thread. Approving closes the
					// dialog, so the call that showed it returns.
					SwingUtilities.invokeAndWait(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			Thread.sleep(50);
		}
		// An AssertionError turns a missing dialog into a test failure after the polling ends.
		throw new AssertionError("no file dialog");
	}

	@Test
	public void itemsOpenTheLwrsPaneAndTheVolumeWindowAsTabs() throws Exception
	{
		// The whole test runs on the event thread. A failed assert there reaches the test wrapped
		// in the exception from invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuItem lwrs = item(window.getJMenuBar(), "LWRS profiles");
			JMenuItem volume = item(window.getJMenuBar(), "Volume");
			assertNotNull(lwrs);
			assertNotNull(volume);
			lwrs.doClick();
			volume.doClick();
			JTabbedPane tabs = window.getTabs();
			// LWRS is clicked first, so its pane is second to last and the volume panel is last.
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
			// The stack panel's right component must already be set when the tab opens.
			assertNotNull(((RefractionStackPanel) tabs.getComponentAt(tabs.getTabCount() - 1)).getRightComponent());
			window.dispose();
		});
	}

	// A project of three traces and one stack: the writer gets the chosen folder and the project's sequence; both
	// jobs stop on their blanked string tables (the writer's bin header names, the sort's progress message)
	@Test
	public void itemsRunTheStackWriterIntoTheChosenFolderAndTheGatherSort() throws Exception
	{
		PickingMenuTest.openProject(folder.newFolder("project"));
		// A stack is added to the catalog before the window is built.
		RefractionContext.getInstance().getStackCatalog().createStack("stack");
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		ActionQueue queue = RefractionContext.getInstance().getActions();

		// invokeLater is used because the item opens a folder chooser that blocks until choose
		// approves it.
		SwingUtilities.invokeLater(item(window[0].getJMenuBar(), "Write stacks to SEG-Y...")::doClick);
		File output = folder.newFolder("output");
		choose(output);
		// This empty invokeAndWait waits for the event thread to handle the approval and queue the
		// writer before waitFor.
		SwingUtilities.invokeAndWait(() -> { });
		queue.waitFor();
		// The writer is read back as the queue's failed action; its fields show what the menu
		// passed it.
		SegyStackWriter writer = (SegyStackWriter) queue.getFailedAction();
		assertEquals(output.getPath(), writer.outputDirectory);
		assertSame(RefractionContext.getInstance().getSequence(), writer.worker);

		// The sort item opens no dialog, so its click can run through invokeAndWait.
		SwingUtilities.invokeAndWait(item(window[0].getJMenuBar(), "Sort traces into sparse CMP gathers")::doClick);
		queue.waitFor();
		assertTrue(queue.getFailedAction() instanceof SparseGatherSortAction);
		SwingUtilities.invokeAndWait(window[0]::dispose);
	}
}

/*
 * JUnit tests of AvoProject. A failed open of a missing folder must leave no project name set. An
 * action run through the project, directly or from the main window's menu item, must land in its
 * action queue and show in a RefractionActionWindow tab that lists the action titles. All three
 * tests go through AvoProject.getInstance().
 */
package com.BrasaLin.AVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.BrasaLin.Action.Export.TableTextExporter;
import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Stack.StackMenuTest;
import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JList;
import javax.swing.JScrollPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AvoProjectTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a failed open of a missing folder leaves no project open, so a later open is not refused as 'already open'
	@Test
	public void openOfAMissingFolderLeavesNoProjectOpen() throws Exception
	{
		// The home path points at a fresh, empty temporary folder before the open is tried.
		SharedApplicationData.singleton().setHomePath(folder.newFolder("home").getPath());
		try
		{
			AvoProject.getInstance().openProject("missing");
			fail("a missing folder opened");
		}
		catch (Exception expected)
		{
		}
		assertNull(AvoProject.getInstance().projectName);
	}

	@Test
	public void actionOfTheProjectIsQueuedAndShownInTheActionTab() throws Exception
	{
		// The window exists before runAction, and its tab pane is checked afterwards.
		MainWindow window = new MainWindow();
		TableTextExporter action = new TableTextExporter();
		action.title = "export";
		AvoProject.getInstance().runAction(action);

		assertEquals(1, window.getTabs().getTabCount());
		assertTrue(window.getTabs().getComponentAt(0) instanceof RefractionActionWindow);
		RefractionActionWindow tab = (RefractionActionWindow) window.getTabs().getComponentAt(0);
		// The tab's first child is a scroll pane whose view is the list of queued action titles.
		JList<?> list = (JList<?>) ((JScrollPane) tab.getComponent(0)).getViewport().getView();
		assertEquals(1, list.getModel().getSize());
		assertEquals("export", list.getModel().getElementAt(0));
		assertEquals(1, AvoProject.getInstance().getActionQueue().getActions().size());
		window.dispose();
	}

	@Test
	public void projectItemQueuesTheExportActionsInTheActionTab() throws Exception
	{
		MainWindow window = new MainWindow();
		StackMenuTest.item(window.getJMenuBar(), "AVO export actions").doClick();

		RefractionActionWindow tab = (RefractionActionWindow) window.getTabs().getComponentAt(0);
		JList<?> list = (JList<?>) ((JScrollPane) tab.getComponent(0)).getViewport().getView();
		// One menu click queues two actions, an export and then a CSV import, in that order.
		assertEquals(2, list.getModel().getSize());
		assertTrue(AvoProject.getInstance().getActionQueue().getActions().get(0) instanceof TableTextExporter);
		assertTrue(AvoProject.getInstance().getActionQueue().getActions().get(1) instanceof TraceTableCsvImport);
		window.dispose();
	}
}

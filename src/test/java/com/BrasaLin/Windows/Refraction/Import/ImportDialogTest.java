package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Menus.SegySplitMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected static <T> T find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected static ImportDialog showing() throws Exception
	{
		for (int wait = 0; wait < 200; wait++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof ImportDialog && window.isVisible()) return (ImportDialog) window;
			Thread.sleep(50);
		}
		return null;
	}

	// SegySplitMenu's import item opens the dialog and runs its trace import on the project's queue
	@Test
	public void theImportItemRunsTheTraceImportOfTheDialog() throws Exception
	{
		File records = folder.newFile("records.txt");
		Files.write(records.toPath(), Arrays.asList("point 1 100.0 200.0"));
		JMenuBar menuBar = new JMenuBar();
		SwingUtilities.invokeAndWait(() -> new SegySplitMenu(menuBar));
		JMenuItem importItem = null;
		for (Component item : menuBar.getMenu(0).getMenuComponents())
			if (item instanceof JMenuItem && "Import...".equals(((JMenuItem) item).getText())) importItem = (JMenuItem) item;
		assertNotNull(importItem);

		// the dialog is modal: the click is queued on the event thread, which then runs the dialog's own loop
		SwingUtilities.invokeLater(importItem::doClick);
		ImportDialog dialog = showing();
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			find(dialog.staticsSelector, JTextField.class).setText("line1");
			dialog.listWidget.setItems(new ArrayList<String>(Arrays.asList(records.getPath())), true);
			dialog.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		TraceImportAction action = dialog.importAction;
		assertNotNull(action);
		ActionQueue queue = RefractionContext.getInstance().getActions();
		queue.waitFor();
		// the dialog's keys and the action's are blanked string tables: all values share one slot, the last one
		// put (the empty option) is read as the run name, which is too short, so the import stops there
		assertTrue(action.failed);
		assertEquals(action, queue.getFailedAction());
		assertEquals(Arrays.asList("records.txt"), Arrays.asList(folder.getRoot().list()));
	}
}

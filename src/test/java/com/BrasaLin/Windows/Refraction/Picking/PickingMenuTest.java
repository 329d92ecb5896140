/*
 * Tests the picking menu through the main window and through PickingMenu instances built on empty
 * menu bars. The @Before step writes a project whose trace table has one unnamed float pick column
 * holding 120.5, -9999 and 0, and opens it. Static helpers, also used by other tests, find a menu
 * item by its text, collect components of a type, wait for a window of a type to show, fill and
 * answer an InputDialog, and press OK on an option pane. Clicks that open modal dialogs are queued
 * with invokeLater, the dialog is found by polling from the test thread, and all other Swing work
 * runs through invokeAndWait.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Segy.SegyFileSelectDialog;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PickingMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void createProject() throws Exception
	{
		openProject(folder.newFolder("line1"));
	}

	// A project whose trace table has the pick column of the blanked string table (no name): a pick, no pick, a pick
	public static void openProject(File project) throws Exception
	{
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		// A null column name, so the tests find the column again with column_indexOfColumn(null).
		int pick = rows.column_append(null, DataType.Float);
		// A pick, the -9999 no-pick value and a zero pick, one per row.
		for (float value : new float[] { 120.5f, -9999f, 0f })
			rows.putFloat(rows.row_increment(), pick, value);
		TraceTable_Huge traces = new TraceTable_Huge(new File(project, RefractionContext.TRACE_FOLDER).getPath(), "traces", rows, 8);
		traces.createAppender();
		traces.appendTable(rows);
		traces.finishedAppending(null);
		RefractionContext.openProject(project.getPath());
	}

	protected static JMenuItem item(JMenu menu, String text)
	{
		// Searches depth-first in menu order: an item matching at this level is returned before
		// its submenus are searched. When a submenu holds the text, the recursive search runs
		// twice, once to test and once to return. The result is null when nothing matches.
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			JMenuItem item = menu.getItem(i);
			// JMenu.getItem returns null for entries that are not menu items, such as separators,
			// hence the null check.
			if (item != null && text.equals(item.getText())) return item;
			if (item instanceof JMenu && item(((JMenu) item), text) != null) return item(((JMenu) item), text);
		}
		return null;
	}

	protected static JMenuItem item(JMenuBar bar, String text)
	{
		// Searches each top-level menu in turn and returns the first hit.
		for (int m = 0; m < bar.getMenuCount(); m++)
			if (item(bar.getMenu(m), text) != null) return item(bar.getMenu(m), text);
		return null;
	}

	@Test
	public void thePickValuesAreDoubledFromTheMainWindowMenu() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuItem doubleItem = item(window.getJMenuBar(), "Double the pick values");
			assertNotNull(doubleItem);
			// The click runs inside this event-thread task, so the table is read only after the
			// doubling action has returned.
			doubleItem.doClick();
			window.dispose();
		});
		ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
		int pick = table.column_indexOfColumn(null);
		// 120.5 doubles to 241, -9999 is left as the no-pick value rather than becoming -19998,
		// and 0 stays 0, all compared with zero tolerance.
		assertArrayEquals(new float[] { 241f, -9999f, 0f }, new float[] { table.getFloat(0, pick), table.getFloat(1, pick), table.getFloat(2, pick) }, 0f);
	}

	@Test
	public void itemsOpenThePickingWindowsAsTabs() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JTabbedPane tabs = window.getTabs();
			item(window.getJMenuBar(), "Picking settings").doClick();
			assertTrue(tabs.getSelectedComponent() instanceof PickingSettingsPanel);
			// A second PickingMenu, built on a new menu bar that is attached to no window, still
			// opens its windows as tabs of this window's tab pane.
			PickingMenu menu = new PickingMenu(new JMenuBar());
			menu.windowItem.doClick();
			assertTrue(tabs.getSelectedComponent() instanceof WindowComponent);
			menu.windowDetailItem.doClick();
			assertTrue(tabs.getSelectedComponent() instanceof WindowDetailComponent);
			menu.checkItem.doClick();
			assertTrue(tabs.getSelectedComponent() instanceof PickingComponent);
			menu.toolsItem.doClick();
			assertTrue(tabs.getSelectedComponent() instanceof ArrivalTimeAdjuster);
			window.dispose();
		});
	}

	public static <T extends Component> ArrayList<T> parts(Container container, Class<T> type)
	{
		// Descends into every container, including one that matched, so nested parts come back in
		// depth-first layout order; the prompt code below relies on that order.
		ArrayList<T> found = new ArrayList<T>();
		for (Component part : container.getComponents())
		{
			if (type.isInstance(part)) found.add(type.cast(part));
			if (part instanceof Container) found.addAll(parts((Container) part, type));
		}
		return found;
	}

	// the modal dialog of the type once it shows
	public static <T extends Window> T shown(Class<T> type) throws Exception
	{
		// Tries 200 times at 50 ms, about ten seconds, then fails the test; the window list is
		// read on the calling thread.
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing()) return type.cast(window);
			Thread.sleep(50);
		}
		throw new AssertionError("the dialog did not open");
	}

	// clicks the item, fills the prompt it opens and presses the prompt's OK (0) or Cancel (1)
	protected static void answerPrompt(JMenuItem item, int button, String... values) throws Exception
	{
		// The click is queued because it opens a modal prompt; the test thread has to stay free to
		// find and answer it.
		SwingUtilities.invokeLater(item::doClick);
		InputDialog prompt = shown(InputDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// Fills the first values.length text fields in the order parts finds them, then
			// presses the button at the given index among the prompt's buttons.
			for (int i = 0; i < values.length; i++)
				parts(prompt, JTextField.class).get(i).setText(values[i]);
			parts(prompt, JButton.class).get(button).doClick();
		});
		// The empty task runs after every event queued before it, so the work triggered by closing
		// the prompt has finished when this returns.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void okOnTheInversionPromptKeepsTheOffsetWindowAndCancelKeepsNothing() throws Exception
	{
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		// The doubling item's first action listener is the PickingMenu behind the window's menu
		// bar, which gives the test its inversionItem.
		PickingMenu menu = (PickingMenu) item(window[0].getJMenuBar(), "Double the pick values").getActionListeners()[0];

		// Cancel leaves the limits at their defaults of 0, Double.MAX_VALUE and 0 even though
		// values were typed.
		answerPrompt(menu.inversionItem, 1, "4000", "200", "9000");
		assertArrayEquals(new double[] { 0.0, Double.MAX_VALUE, 0.0 }, RefractionContext.getInstance().getInversionLimits(), 0.0);

		// With OK, the fields 4000, 200 and 9000 come back as 200, 9000 and 4000: the first field
		// lands last and the other two move forward.
		answerPrompt(menu.inversionItem, 0, "4000", "200", "9000");
		assertArrayEquals(new double[] { 200.0, 9000.0, 4000.0 }, RefractionContext.getInstance().getInversionLimits(), 0.0);
		SwingUtilities.invokeAndWait(window[0]::dispose);
	}

	// presses OK on the option pane once one shows
	protected static void answerOk() throws Exception
	{
		// An option pane is recognised as a visible JDialog whose content pane's first child is a
		// JOptionPane. The wait tries 200 times at 50 ms before failing.
		for (int wait = 0; wait < 200; wait++)
		{
			for (Window window : Window.getWindows())
				if (window.isVisible() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					// Setting the value to OK_OPTION on the event thread answers the pane as
					// pressing OK would.
					SwingUtilities.invokeAndWait(() -> ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
					return;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no option pane opened");
	}

	@Test
	public void aCombineFromThePickingMenuTellsThatThePicksChanged() throws Exception
	{
		List<Messenger.Message> messages = new ArrayList<Messenger.Message>();
		// Registered before the window and menu are built, so every message sent during the test
		// is recorded.
		Messenger.singleton().addListener((message, sender, info) -> messages.add(message));
		PickingMenu[] menu = new PickingMenu[1];
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MainWindow();
			menu[0] = new PickingMenu(new JMenuBar());
		});
		// The save item opens a ColumnCombineDialog, so the click is queued and the dialog is
		// found by polling.
		SwingUtilities.invokeLater(() -> menu[0].picksSaveItem.doClick());
		ColumnCombineDialog dialog = shown(ColumnCombineDialog.class);
		// OK is queued because it goes on to show option panes; the two answerOk calls answer the
		// two panes it shows, in turn.
		SwingUtilities.invokeLater(() -> dialog.okButton.doClick());
		answerOk();
		answerOk();
		// Hides the combine dialog in case it is still showing after the panes were answered.
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
		// PicksChanged may arrive after the event-thread work, so the test waits up to 100 times
		// 50 ms for it.
		for (int wait = 0; wait < 100 && !messages.contains(Messenger.Message.PicksChanged); wait++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
		assertTrue(messages.contains(Messenger.Message.PicksChanged));
	}

	protected static void collect(Container parent, ArrayList<Component> found)
	{
		for (Component child : parent.getComponents())
		{
			// Collects file chooser widgets and buttons without descending into them, in layout
			// order. The test takes the first hit as the chooser and the second as the button that
			// confirms it.
			if (child instanceof FileChooserWidget || child instanceof JButton) found.add(child);
			else if (child instanceof Container) collect((Container) child, found);
		}
	}

	@Test
	public void theSegyFileChosenInTheSelectDialogBecomesTheImportSource() throws Exception
	{
		// An empty file with a SEG-Y extension; only its path is used here.
		File segy = folder.newFile("shots.sgy");
		PickingMenu[] menu = new PickingMenu[1];
		SwingUtilities.invokeAndWait(() -> menu[0] = new PickingMenu(new JMenuBar()));
		SwingUtilities.invokeLater(() -> menu[0].segyItem.doClick());
		SegyFileSelectDialog shown = shown(SegyFileSelectDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<Component> found = new ArrayList<Component>();
			collect(shown.getContentPane(), found);
			((FileChooserWidget) found.get(0)).setFileName(segy.getPath());
			((JButton) found.get(1)).doClick();
		});
		// Flushes the event queue so the confirmed choice has reached the context before
		// sourcePath is read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(segy.getPath(), RefractionContext.getInstance().sourcePath);
	}
}

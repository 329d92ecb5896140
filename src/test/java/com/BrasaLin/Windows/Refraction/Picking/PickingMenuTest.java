package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertArrayEquals;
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

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PickingMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A project whose trace table has the pick column of the blanked string table (no name): a pick, no pick, a pick
	@Before
	public void createProject() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		Table_Memory rows = new Table_Memory();
		rows.setName("traces");
		int pick = rows.column_append(null, DataType.Float);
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
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			JMenuItem item = menu.getItem(i);
			if (item != null && text.equals(item.getText())) return item;
			if (item instanceof JMenu && item(((JMenu) item), text) != null) return item(((JMenu) item), text);
		}
		return null;
	}

	protected static JMenuItem item(JMenuBar bar, String text)
	{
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
			doubleItem.doClick();
			window.dispose();
		});
		ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
		int pick = table.column_indexOfColumn(null);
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

	// the visible dialog of the class, or the visible option pane when the class is null
	protected static Window showing(Class<?> type) throws Exception
	{
		for (int wait = 0; wait < 200; wait++)
		{
			for (Window window : Window.getWindows())
				if (window.isVisible() && (type != null ? type.isInstance(window) : window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane))
					return window;
			Thread.sleep(50);
		}
		return null;
	}

	protected static void answerOk(Window optionDialog) throws Exception
	{
		assertNotNull(optionDialog);
		SwingUtilities.invokeAndWait(() -> ((JOptionPane) ((JDialog) optionDialog).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
	}

	@Test
	public void aCombineFromThePickingMenuTellsThatThePicksChanged() throws Exception
	{
		List<Messenger.Message> messages = new ArrayList<Messenger.Message>();
		Messenger.singleton().addListener((message, sender, info) -> messages.add(message));
		PickingMenu[] menu = new PickingMenu[1];
		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MainWindow();
			menu[0] = new PickingMenu(new JMenuBar());
		});
		SwingUtilities.invokeLater(() -> menu[0].picksSaveItem.doClick());
		ColumnCombineDialog dialog = (ColumnCombineDialog) showing(ColumnCombineDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeLater(() -> dialog.okButton.doClick());
		answerOk(showing(null));
		answerOk(showing(null));
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
		for (int wait = 0; wait < 100 && !messages.contains(Messenger.Message.PicksChanged); wait++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> window[0].dispose());
		assertTrue(messages.contains(Messenger.Message.PicksChanged));
	}
}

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
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Segy.SegyFileSelectDialog;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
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

	protected static void collect(Container parent, ArrayList<Component> found)
	{
		for (Component child : parent.getComponents())
		{
			if (child instanceof FileChooserWidget || child instanceof JButton) found.add(child);
			else if (child instanceof Container) collect((Container) child, found);
		}
	}

	@Test
	public void theSegyFileChosenInTheSelectDialogBecomesTheImportSource() throws Exception
	{
		File segy = folder.newFile("shots.sgy");
		PickingMenu[] menu = new PickingMenu[1];
		SwingUtilities.invokeAndWait(() -> menu[0] = new PickingMenu(new JMenuBar()));
		SwingUtilities.invokeLater(() -> menu[0].segyItem.doClick());
		SegyFileSelectDialog dialog = null;
		for (int wait = 0; wait < 200 && dialog == null; wait++, Thread.sleep(50))
			for (Window window : Window.getWindows())
				if (window instanceof SegyFileSelectDialog && window.isVisible()) dialog = (SegyFileSelectDialog) window;
		assertNotNull(dialog);
		SegyFileSelectDialog shown = dialog;
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<Component> found = new ArrayList<Component>();
			collect(shown.getContentPane(), found);
			((FileChooserWidget) found.get(0)).setFileName(segy.getPath());
			((JButton) found.get(1)).doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(segy.getPath(), RefractionContext.getInstance().sourcePath);
	}
}

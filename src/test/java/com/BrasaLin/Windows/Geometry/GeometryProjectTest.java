/*
 * Covers geometry projects in four areas. It creates one with NewProjectDialog and opens it from
 * the main window's "Geometry projects" item. It checks that GeometryFileDialog refuses source
 * files that hold no table, and that a geometry text file is read against its column layout with
 * bad rows dropped. It checks that CheckedSettingsPane finds a check row past the first, and that
 * SegyImportPanel writes matched source and receiver values into a 240-byte trace header while
 * listing unmatched traces. Before each test the shared home path is set to a fresh temporary
 * folder, so project files are kept there. Work on Swing components runs through onEventThread.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Geometry.ChannelMatchIndex;
import com.BrasaLin.Geometry.GeometryBase;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The names of the string tables are blanked: the tests give the geometry projects folder a home and use the
// three table names of GeometryProject
public class GeometryProjectTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setHome() throws Exception
	{
		// The home is set again before each test, so each test starts with no saved projects.
		SharedApplicationData.singleton().setHomePath(folder.newFolder("home").getPath());
	}

	/**
	 * Only the container's direct children are searched, and the first JTextField wins. It returns
	 * null if there is none.
	 */
	static JTextField textField(Container container)
	{
		for (Component c : container.getComponents())
			if (c instanceof JTextField)
				return (JTextField) c;
		return null;
	}

	// runs the part that works on Swing components on the event thread
	static void onEventThread(Callable<Object> part) throws Exception
	{
		// A one-element array carries a checked exception out of the Runnable.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				part.call();
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
		});
		// Caught exceptions are rethrown on the test thread. Errors such as failed assertions are
		// not caught here; invokeAndWait reports them wrapped in an InvocationTargetException.
		if (failure[0] != null)
			throw failure[0];
	}

	@Test
	public void newProjectIsSavedAndOpensFromTheGeometryProjectsItem() throws Exception
	{
		onEventThread(() -> newProjectIsSavedAndOpens());
	}

	Object newProjectIsSavedAndOpens() throws Exception
	{
		NewProjectDialog dialog = new NewProjectDialog(null);
		textField(dialog.projectName).setText("survey");
		dialog.firstField.textField.setText("S.txt");
		dialog.secondField.textField.setText("R.txt");
		dialog.thirdField.textField.setText("X.txt");
		dialog.handleGenericObjectListener(null, null);
		dialog.okButton.doClick();
		assertTrue(dialog.confirmed);

		// Reloading the index by project name shows what the dialog saved. The settings hold the
		// file names given, and the auxiliary table's path names a file that exists.
		GeometryIndex index = new GeometryIndex("survey");
		assertEquals("S.txt", index.getSecondSetting(GeometryIndex.mainTableName));
		assertEquals("X.txt", index.getSecondSetting(GeometryIndex.detailTableName));
		assertTrue(new File(index.getFirstSetting(GeometryIndex.auxTableName)).isFile());

		MainWindow window = new MainWindow();
		JMenuItem item = null;
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			// JMenu.getItem returns null for separators, so the text check skips them. The last
			// item with this text across all menus is kept.
			for (int i = 0; menu != null && i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && "Geometry projects".equals(menu.getItem(i).getText()))
					item = menu.getItem(i);
		}
		item.doClick();
		JTabbedPane tabs = window.getTabs();
		ProjectListWidget list = (ProjectListWidget) tabs.getSelectedComponent();

		// choosing a project in the list opens its tables
		list.selectedName = "survey";
		list.listeners.broadcast(list, null);
		assertTrue(tabs.getSelectedComponent() instanceof GeometryTabs);
		assertEquals("survey", tabs.getTitleAt(tabs.getSelectedIndex()));
		window.dispose();
		return null;
	}

	// source files that hold no table are not read: OK must not report a geometry as saved
	@Test
	public void geometryFileDialogDoesNotConfirmFilesItCannotRead() throws Exception
	{
		File first = folder.newFile("sources.txt");
		File second = folder.newFile("cables.txt");
		// Each file holds a single line with an id and a number, and no layout is written for
		// either file.
		Files.write(first.toPath(), Arrays.asList("101 12.5"));
		Files.write(second.toPath(), Arrays.asList("201 3.0"));
		onEventThread(() -> {
			GeometryFileDialog dialog = new GeometryFileDialog(null);
			textField(dialog.input).setText(new File(folder.getRoot(), "geometry").getPath());
			dialog.firstFile.pathInput.setText(first.getPath());
			dialog.secondFile.pathInput.setText(second.getPath());
			dialog.okButton.doClick();
			// OK must leave the dialog unconfirmed.
			assertFalse(dialog.confirmed);
			return null;
		});
	}

	@Test
	public void geometryFileIsCheckedAgainstItsLayoutAndTheBadRowLeftOut() throws Exception
	{
		File text = folder.newFile("S.txt");
		// "102 bad" does not fit the Double column and is expected to be left out, so 103 becomes
		// row 2.
		Files.write(text.toPath(), Arrays.asList("101 12.5", "102 13.5", "102 bad", "103 14.0"));
		GeometryIndex index = new GeometryIndex("survey");
		index.putValue(GeometryIndex.mainTableName, text.getPath());
		index.save();
		// The layout is written to the file path that the index keeps for the main table: station
		// as Int from field 1, and elevation as Double from field 2.
		Files.write(new File(index.getFirstSetting(GeometryIndex.mainTableName)).toPath(), Arrays.asList("station\tInt\t1", "elevation\tDouble\t2"));
		// a trace header setting of a column, kept in the project's settings
		GeometryIndex headers = new GeometryIndex("survey");
		// Record 1, the elevation column, gets byte position 41. The last assertion checks that
		// the value is still there after the refresh.
		headers.getChecker(GeometryIndex.mainTableName).getRecords().get(1).bytePosition = 41;
		headers.save();

		GeometryTabs[] made = new GeometryTabs[1];
		onEventThread(() -> {
			made[0] = new GeometryTabs("survey");
			GeometryTabs.setDebug(true);
			made[0].leftTab.refreshButton.doClick();
			return null;
		});

		GeometryTabs tabs = made[0];
		Table_Abstract table = tabs.settings.tables.get(GeometryIndex.mainTableName);
		// The refreshed table is the same object in the settings and in the left tab.
		assertSame(tabs.leftTab.table, table);
		assertEquals(3, table.row_count());
		assertEquals(103, table.getInt(2, 0));
		assertEquals(14.0, table.getDouble(2, 1), 0.0);
		assertEquals(41, tabs.settings.getChecker(GeometryIndex.mainTableName).getRecords().get(1).bytePosition);
	}

	// In release mode too the refresh finds a check row that is not the first one
	@Test
	public void releaseModeFindsACheckRowPastTheFirst() throws Exception
	{
		onEventThread(() -> {
			CheckedSettingsPane pane = new CheckedSettingsPane(new GeometryIndex("survey"));
			for (int i = 0; i < pane.rows.size(); i++)
			{
				pane.rows.get(i).label = "table";
				// Every row has the same label, so only the key tells them apart, and key2 must
				// find row 2.
				pane.rows.get(i).key = "key" + i;
			}
			GeometryTabs.setDebug(false);
			try
			{
				assertSame(pane.rows.get(2), pane.findRow("table", "key2"));
			}
			finally
			{
				// Debug mode is restored even when the assertion fails, because the other tests
				// here run with it on.
				GeometryTabs.setDebug(true);
			}
			return null;
		});
	}

	/**
	 * Column 0 holds the Int keys, with no name, and the named Double column holds the values.
	 * values needs at least as many entries as keys.
	 */
	static Table_Abstract keyTable(String valueName, double[] values, int... keys) throws Exception
	{
		Table_Memory table = new Table_Memory();
		int column = table.column_append(null, DataType.Int);
		int valueColumn = table.column_append(valueName, DataType.Double);
		for (int i = 0; i < keys.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, column, keys[i]);
			table.putDouble(row, valueColumn, values[i]);
		}
		return table;
	}

	static AsciiFormat headerLayout(String name, DataType type, int bytePosition, Table_Abstract table)
	{
		AsciiFormat layout = new AsciiFormat();
		AsciiFormat.AsciiRecord record = new AsciiFormat.AsciiRecord();
		record.name = name;
		record.dataType = type;
		record.bytePosition = bytePosition;
		layout.getRecords().add(record);
		// The single record is tied to the table's columns by resolveColumns before the layout is
		// used.
		layout.resolveColumns(table);
		return layout;
	}

	@Test
	public void matchedTraceGetsItsSourceAndReceiverValuesAndAnUnmatchedOneIsListed() throws Exception
	{
		GeometryIndex index = new GeometryIndex("survey");
		SegyImportPanel[] made = new SegyImportPanel[1];
		onEventThread(() -> made[0] = new SegyImportPanel(index));
		SegyImportPanel panel = made[0];
		panel.resultTable = new Table_Memory();
		panel.sourceColumn = panel.resultTable.column_append("source", DataType.Int);
		panel.receiverColumn = panel.resultTable.column_append("receiver", DataType.Int);
		panel.fileColumn = panel.resultTable.column_append("file", DataType.Text);
		// The result table collects the traces that could not be matched. After three calls with
		// two failures it holds 2 rows.
		panel.traceColumn = panel.resultTable.column_append("trace", DataType.Int);

		// the geometry: sources 10 and 20, their cable rows, receivers 30 and 20
		Table_Abstract cables = keyTable("unused", new double[4], 10, 10, 20, 30);
		panel.sourceTable = keyTable("elevation", new double[] { 105.0, 107.0 }, 10, 20);
		panel.receiverTable = keyTable("depth", new double[] { 3.0, 4.0 }, 30, 20);
		panel.shotMatch = new GeometryBase(panel.sourceTable, cables, new HashMap_Integers<String>());
		panel.channelMatch = new ChannelMatchIndex(panel.receiverTable, cables, new HashMap_Integers<String>());
		// Byte positions count from 1. Elevation is written as an Int at 41, read back at 0-based
		// 40. Depth is written as a Short at 61, read back at 60.
		panel.shotFormat = headerLayout("elevation", DataType.Int, 41, panel.sourceTable);
		panel.receiverFormat = headerLayout("depth", DataType.Short, 61, panel.receiverTable);

		// coordinates scaled by 100, elevations by 10: each scalar goes to its own header field
		panel.coordOffset = -100;
		panel.dataOffset = -10;

		ByteBuffer trace = ByteBuffer.allocate(240);
		// Source 20 and receiver 20 both match. The trace gets source 20's elevation 107 and
		// receiver 20's depth 4.
		assertTrue(panel.processTrace(20, 20, trace, 0));
		assertEquals(107, trace.getInt(40));
		assertEquals(4, trace.getShort(60));
		// The coordinate scalar goes to 0-based 70 and the elevation scalar to 0-based 68.
		assertEquals(-100, trace.getShort(70));
		assertEquals(-10, trace.getShort(68));

		assertFalse(panel.processTrace(40, 20, trace, 0));
		// Source 40 is not in the source table, so that call is counted as a missing source.
		// Source 10 with receiver 20 also fails and is counted as a missing receiver, even though
		// receiver 20 is in the receiver table.
		assertFalse(panel.processTrace(10, 20, trace, 0));
		assertEquals(2, panel.resultTable.row_count());
		assertEquals(40, panel.resultTable.getInt(0, panel.sourceColumn));
		assertEquals(1, panel.missingSourceCount);
		assertEquals(1, panel.missingReceiverCount);
	}
}

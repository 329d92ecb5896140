/*
 * Tests the uphole survey tab, opened from the first menu of the bar. The first test loads a
 * whitespace-separated station file, resamples each station's times at a depth step, grids the
 * stations at a spacing and paints a colored image. The second test imports a file through a file
 * dialog and a column-mapping wizard. createProject builds a project folder holding an empty
 * parameter tree and a database with a shot table and a receiver table. The context opens that
 * project before any window is built.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenuTest;
import com.BrasaLin.Windows.Stack.StackMenuTest;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpholeWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The parameter file is written, then the database folder is made before the JDBC source so
	 * the database file has a folder to live in. Each of the two tables gets one int column, id,
	 * with a single row of value 1. The connection is closed before the path is returned for
	 * opening.
	 */
	String createProject() throws Exception
	{
		File path = folder.newFolder("line1");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (String name : new String[] { RefractionContext.SHOT_TABLE, RefractionContext.RECEIVER_TABLE })
		{
			Table_Memory table = new Table_Memory();
			table.setName(name);
			int id = table.column_append("id", DataType.Int);
			table.putInt(table.row_increment(), id, 1);
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		return path.getPath();
	}

	@Test
	public void upholeWindowSamplesTheLoadedStationsAndGridsThem() throws Exception
	{
		RefractionContext.openProject(createProject());
		File file = folder.newFile("upholes.txt");
		PrintWriter writer = new PrintWriter(file);
		// A header row names the six columns. Stations A and B lie 100 m apart in both x and y and
		// have different times and values.
		writer.println("station x y depth time value");
		writer.println("A 0 0 10 20 1.0");
		writer.println("B 100 100 10 10 3.0");
		writer.close();
		MainWindow window = new MainWindow();
		JMenu projectMenu = window.getJMenuBar().getMenu(0);
		for (int i = 0; i < projectMenu.getItemCount(); i++)
			if ("Uphole surveys".equals(projectMenu.getItem(i).getText())) projectMenu.getItem(i).doClick();
		UpholeWindow upholes = (UpholeWindow) window.getTabs().getComponentAt(0);
		UpholeModel model = RefractionContext.getInstance().getUpholeModel();
		model.load(file.getPath());
		// applyDepthSettings reads the field, so the text must be set before the call. The asserts
		// then check the first station's sample count and last sample.
		upholes.depthField.setText("5");
		upholes.applyDepthSettings();
		assertEquals(150, model.stations.get(0).sampledTimes.length);
		assertEquals(10.0, model.stations.get(0).sampledTimes[149], 1e-9);

		upholes.gridSpacingField.setText("50");
		// computeGrid reads the spacing field; the grid is then painted off-screen into a 200 by
		// 200 image.
		upholes.computeGrid();
		BufferedImage image = upholes.gridPanel.paintImage(200, 200);
		int colored = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
			{
				int rgb = image.getRGB(x, y);
				// Each pixel is split into its 8-bit red, green and blue channels.
				int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
				// A spread above 100 between the strongest and weakest channel marks a strongly
				// colored pixel. For example, (200, 80, 40) spreads 160 and counts, while a grey
				// (120, 120, 120) spreads 0 and does not.
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 100) colored++;
			}
		// More than 1000 of the 40000 pixels must be colored, so the grid must paint a colored
		// area, not just a grey background.
		assertTrue(colored > 1000);
		window.dispose();
	}

	// The import asks for the file, then for the columns of the stations and of their depth and time pairs, and the
	// model reads one station a row by the names the pages give the columns (here null: their tables are blanked)
	@Test
	public void importMapsTheColumnsOfTheChosenFileAndReadsOneStationARow() throws Exception
	{
		RefractionContext.openProject(createProject());
		File file = folder.newFile("upholes.txt");
		PrintWriter writer = new PrintWriter(file);
		writer.println("east north id d1 t1 d2 t2");
		writer.println("0 0 7 5 10 10 15");
		writer.println("100 0 8 10 20 20 30");
		writer.close();
		MainWindow[] window = new MainWindow[1];
		// The window is built and the item clicked on the event thread, where Swing components are
		// meant to be touched.
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MainWindow();
			StackMenuTest.item(window[0].getJMenuBar(), "Uphole surveys").doClick();
		});
		UpholeWindow upholes = (UpholeWindow) window[0].getTabs().getComponentAt(0);
		// The click is posted with invokeLater because it opens a file dialog that blocks until
		// choose answers it.
		SwingUtilities.invokeLater(upholes.importButton::doClick);
		StackMenuTest.choose(file);
		WizardDialog wizard = PickingMenuTest.shown(WizardDialog.class);
		// The column page is the first ColumnMappingPanel found in the wizard's content pane.
		ColumnMappingPanel columns = PickingMenuTest.parts(wizard.getContentPane(), ColumnMappingPanel.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			// Seven choices are expected, as many as the header row of the file has names.
			assertEquals(7, columns.firstColumnCombo.getItemCount());
			columns.firstColumnCombo.setSelectedItem("east");
			columns.secondColumnCombo.setSelectedItem("north");
			columns.thirdColumnCombo.setSelectedItem("id");
			// next moves past the column page and finish ends the import; both must return true.
			assertTrue(wizard.next());
			assertTrue(wizard.finish());
		});
		// This empty invokeAndWait lets any work that finish queued on the event thread run before
		// the station count is read.
		SwingUtilities.invokeAndWait(() -> {});
		// The two data rows give two stations.
		assertEquals(2, RefractionContext.getInstance().getUpholeModel().stations.size());
		SwingUtilities.invokeAndWait(window[0]::dispose);
	}
}

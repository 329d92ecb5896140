/*
 * Tests RefractionPanel calibration and the refraction time map against a project whose database
 * holds a shot table and a receiver table. There are three shots from x 1000 on y 500 and six
 * receivers from x 980 on y 520, 10 m apart. Calibration must put the bin of 980, 500 at index 0,
 * 0. A moveout trend worker then shifts two traces by their header values. The time map opened
 * from the main window's menus and run must hold 1000 in every bin.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds an in-memory station table with int ids from 100 and double x, y, spaced 10 m in x
	 * along one y.
	 */
	static Table_Abstract stations(String name, double firstX, double y, int count) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int id = table.column_append(Tools_Ensemble.ID, DataType.Int);
		int x = table.column_append(Tools_Ensemble.X, DataType.Double);
		int yColumn = table.column_append(Tools_Ensemble.Y, DataType.Double);
		for (int i = 0; i < count; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, firstX + 10.0 * i);
			table.putDouble(row, yColumn, y);
		}
		return table;
	}

	// a project of three shots and six receivers along two lines 20 m apart
	void openProject() throws Exception
	{
		File path = folder.newFolder("line1");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		// Both tables are created and filled through a JDBC connection to the database file in the
		// project's database folder, and the connection is closed before the project is opened.
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		// Shots lie at x 1000 to 1020 on y 500, receivers at x 980 to 1030 on y 520.
		for (Table_Abstract table : new Table_Abstract[] { stations(RefractionContext.SHOT_TABLE, 1000.0, 500.0, 3), stations(RefractionContext.RECEIVER_TABLE, 980.0, 520.0, 6) })
		{
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		RefractionContext.openProject(path.getPath());
	}

	@Test
	public void calibrationMovesTheGridOriginToTheFirstStationBin() throws Exception
	{
		openProject();

		RefractionPanel panel = new RefractionPanel(false, null, false);
		panel.runCalibration();

		Grid3D_Conversion grid = RefractionContext.getInstance().gridConversion();
		// 980, 500 pairs the lowest x of any station (the first receiver) with the lowest y (the
		// shot line), and it must land in bin 0, 0.
		grid.setWorldLocation(980.0, 500.0);
		assertEquals(0, grid.inlineIndex);
		assertEquals(0, grid.crosslineIndex);
		grid.setWorldLocation(1020.0, 520.0);
		// 1020 lies 40 m from 980 in x, so the inline index is 40 divided by the inline bin size,
		// rounded, e.g. 4 for 10 m bins.
		assertEquals(Math.round(40.0 / grid.inlineBinSize()), grid.inlineIndex);
	}

	// The moveout trend worker fits the trend to the times of its traces and shifts them by it; the refraction
	// time map of the Project menu then shows the trend's time at its offset in every bin of the project's grid.
	// The header names are blanked string tables: position, offset and time share one entry (no name).
	@Test
	public void theMoveoutTrendWorkerFitsTheTrendThatTheTimeMapShows() throws Exception
	{
		openProject();
		Ensemble ensemble = new Ensemble();
		// A single header entry serves as position, offset and time; each trace gets 10 zero
		// samples and the value 100 or 200.
		int entry = ensemble.dictionary().addEntry(null, null, DataType.Double);
		for (double value : new double[] { 100.0, 200.0 })
		{
			ensemble.addTrace().data().insertArray(new float[10], 10);
			ensemble.trace(ensemble.traceCount() - 1).header().putDouble(entry, value);
		}
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new MoveoutTrendWorker());
		Ensemble output = sequence.work(ensemble);
		// Each trace's first sample is shifted back by its header value, -100 and -200.
		assertEquals(-100.0, output.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3);
		assertEquals(-200.0, output.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-3);

		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			// Walks only the direct items of each top-level menu and clicks every item titled
			// "Refraction time map". The selected tab is then taken as the map widget and run.
			for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
			{
				JMenu menu = window.getJMenuBar().getMenu(m);
				// getMenu can return null for an entry that is not a JMenu, so a null menu is
				// skipped.
				for (int i = 0; menu != null && i < menu.getItemCount(); i++)
				{
					JMenuItem item = menu.getItem(i);
					if (item != null && "Refraction time map".equals(item.getText())) item.doClick();
				}
			}
			((RefractionMapWidget) window.getTabs().getSelectedComponent()).runButton.doClick();
			window.dispose();
		});
		BinGeometry grid = RefractionContext.getInstance().getBinGeometry();
		// More than one inline and crossline ensure the check below covers a real grid, not a
		// single bin.
		assertTrue(grid.numInline() > 1 && grid.numCrossline() > 1);
		for (float[] row : grid.getValues())
			for (float time : row)
				assertEquals(1000.0, time, 1e-3);
	}
}

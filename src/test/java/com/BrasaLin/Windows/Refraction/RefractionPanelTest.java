package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

	@Test
	public void calibrationMovesTheGridOriginToTheFirstStationBin() throws Exception
	{
		File path = folder.newFolder("line1");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		File database = new File(path, RefractionContext.DATABASE_FOLDER);
		database.mkdirs();
		DatabaseConnection connection = new JdbcTableSource(false, new File(database, RefractionContext.DATABASE_FILE).getPath());
		for (Table_Abstract table : new Table_Abstract[] { stations(RefractionContext.SHOT_TABLE, 1000.0, 500.0, 3), stations(RefractionContext.RECEIVER_TABLE, 980.0, 520.0, 6) })
		{
			connection.createTable(table);
			connection.insertRows(table, 0);
		}
		connection.close();
		RefractionContext.openProject(path.getPath());

		RefractionPanel panel = new RefractionPanel(false, null, false);
		panel.runCalibration();

		Grid3D_Conversion grid = RefractionContext.getInstance().gridConversion();
		grid.setWorldLocation(980.0, 500.0);
		assertEquals(0, grid.inlineIndex);
		assertEquals(0, grid.crosslineIndex);
		grid.setWorldLocation(1020.0, 520.0);
		assertEquals(Math.round(40.0 / grid.inlineBinSize()), grid.inlineIndex);
	}
}

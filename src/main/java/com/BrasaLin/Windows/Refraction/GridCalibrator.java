package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Moves the origin of the bin grid to the first bin of the project's stations, so that
 * the shots (and, when asked, the receivers) lie on bins from inline and crossline 0.
 */
public class GridCalibrator
{
	public GridCalibrator(Grid3D_Conversion grid, boolean withReceivers) throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		int minInline = Integer.MAX_VALUE;
		int minCrossline = Integer.MAX_VALUE;
		for (Table_Abstract table : withReceivers ? new Table_Abstract[] { context.shotTable(), context.receiverTable() } : new Table_Abstract[] { context.shotTable() })
		{
			int x = table.column_indexOfColumn(Tools_Ensemble.X);
			int y = table.column_indexOfColumn(Tools_Ensemble.Y);
			for (int row = 0; row < table.row_count(); row++)
			{
				grid.setWorldLocation(table.getDouble(row, x), table.getDouble(row, y));
				minInline = Math.min(minInline, grid.inlineIndex);
				minCrossline = Math.min(minCrossline, grid.crosslineIndex);
			}
		}
		if (minInline == Integer.MAX_VALUE)
			throw new Exception("The project has no stations to calibrate the grid on.");
		grid.setInlineCrossline(minInline, minCrossline);
		grid.setOrigin(grid.worldX, grid.worldY);
		grid.setInlineAtOrigin(0);
		grid.setCrosslineAtOrigin(0);
	}
}

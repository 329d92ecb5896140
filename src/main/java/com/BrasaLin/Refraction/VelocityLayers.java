package com.BrasaLin.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.BinGeometry;

import java.util.HashMap;

/**
 * The velocity grid of each layer of the project's refraction model, kept at the stations in the layer's velocity
 * column of the shot and receiver tables.
 */
public class VelocityLayers
{
	public boolean dirty = false;
	protected RefractionContext context;
	protected HashMap<Integer, BinGeometry> grids = new HashMap<Integer, BinGeometry>();

	public VelocityLayers(RefractionContext context)
	{
		this.context = context;
	}

	public BinGeometry getLayerGrid(int layer)
	{
		return this.grids.get(layer);
	}

	public void setLayerGrid(BinGeometry grid, int layer)
	{
		this.grids.put(layer, grid);
		this.dirty = true;
	}

	/**
	 * Writes the velocity of each layer grid at every shot and receiver to the layer's velocity column.
	 */
	public void update()
	{
		try
		{
			for (int layer : this.grids.keySet())
			{
				String column = Pecos.getColNameVel(layer);
				this.context.ensureShotColumn(column, 0.0);
				this.context.ensureReceiverColumn(column, 0.0);
				for (Table_Abstract table : new Table_Abstract[] { this.context.shotTable(), this.context.receiverTable() })
				{
					int x = table.column_indexOfColumn(Tools_Ensemble.X);
					int y = table.column_indexOfColumn(Tools_Ensemble.Y);
					int velocity = table.column_indexOfColumn(column);
					for (int row = 0; row < table.row_count(); row++)
						table.putDouble(row, velocity, this.grids.get(layer).sampleAt(table.getDouble(row, x), table.getDouble(row, y)));
				}
			}
			this.context.setModified(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads each layer grid again from the velocities of the stations.
	 */
	public void rebuild()
	{
		try
		{
			for (int layer : this.grids.keySet())
			{
				BinGeometry grid = new BinGeometry(this.context.gridConversion());
				LayerFactory.loadColumn(grid, Pecos.getColNameVel(layer), 0);
				this.grids.put(layer, grid);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

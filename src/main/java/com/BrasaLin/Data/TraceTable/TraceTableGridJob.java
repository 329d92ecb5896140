/*
 * Turns a trace-table column of delay times into a grid of layer thickness. The constructor forces
 * the given delay-time model to at least two layers with the given velocities and a first-layer
 * thickness of 1, and keeps the model's delay for that unit thickness. processRow divides each
 * trace's delay by it and adds the result at the trace's midpoint, finish normalizes the grid, and
 * writeTable replaces a database table with one row per grid cell.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionContext;

// Bins a trace-table column of delay times (ms) over the project's grid as the thickness of the layer above the refractor
public class TraceTableGridJob extends TraceScanner
{
	protected int column;
	protected String tableName;
	protected double delayPerUnit;
	protected BinGeometry grid;

	public TraceTableGridJob(ITraceTable traces, String column, String table, double velocity, double referenceVelocity, DelayTimeModel model)
	{
		this.column = traces.column_indexOfColumn(column);
		this.tableName = table;
		// The caller's model is changed in place: its layer count, first two velocities and first
		// thickness are overwritten.
		model.layerCount = Math.max(model.layerCount, 2);
		model.velocities[0] = velocity;
		model.velocities[1] = referenceVelocity;
		model.thicknesses[0] = 1.0;
		// Dividing a delay by this per-unit delay gives a thickness: 4 ms per unit and a 20 ms
		// delay give 5 units.
		this.delayPerUnit = model.delayTime(1);
		this.grid = RefractionContext.getInstance().createGrid();
	}

	public BinGeometry getGrid()
	{
		return this.grid;
	}

	@Override
	public void processRow() throws Exception
	{
		// A zero or negative per-unit delay adds nothing for any trace, which keeps the division
		// away from zero; each sample has weight 1.
		if (this.delayPerUnit > 0.0)
			this.grid.addSample(this.midpointX, this.midpointY, (float) (this.traceTable.getFloat(this.rowIndex, this.column) / this.delayPerUnit), 1f);
	}

	@Override
	public void finish() throws Exception
	{
		this.grid.normalize();
	}

	// Writes the grid into the project's database, one row a bin: inline, crossline, x, y and value
	public void writeTable()
	{
		try
		{
			Table_Memory table = new Table_Memory();
			table.setName(this.tableName);
			int inline = table.column_append("INLINE", DataType.Int);
			int crossline = table.column_append("CROSSLINE", DataType.Int);
			int x = table.column_append("X", DataType.Double);
			int y = table.column_append("Y", DataType.Double);
			int value = table.column_append("VALUE", DataType.Float);
			float[][] values = this.grid.getValues();
			for (int i = 0; i < values.length; i++)
			{
				for (int j = 0; j < values[i].length; j++)
				{
					int row = table.row_increment();
					// Array indices are offsets from the grid's minimum inline and crossline, so i
					// = 0 is written as inlineMin.
					table.putInt(row, inline, this.grid.inlineMin() + i);
					table.putInt(row, crossline, this.grid.crosslineMin() + j);
					table.putDouble(row, x, this.grid.getX(i, j));
					table.putDouble(row, y, this.grid.getY(i, j));
					table.putFloat(row, value, values[i][j]);
				}
			}
			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			// An existing table with this name is dropped first, so each run replaces the previous
			// grid instead of adding to it.
			if (database.tableExists(this.tableName))
				database.dropTable(this.tableName);
			database.createTable(table);
			database.insertRows(table, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

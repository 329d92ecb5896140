package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Moves station values and configurations from an Echos line into the project's station tables.
 */
public class ConfigLookup
{
	/**
	 * Writes the value column of each row of the line table into the target column of the project row
	 * with the same key. Rows without a value are counted as flagged, rows without a project station
	 * as failed.
	 */
	public static EchoResult computeEchoes(Table_Abstract table, Table_Abstract source, EchoQuery query, String label, String line, String name) throws Exception
	{
		try
		{
			EchoResult result = new EchoResult();
			if (!table.column_exists(query.keyColumn) || !source.column_exists(query.keyColumn) || !source.column_exists(query.valueColumn))
				throw new Exception("The line " + line + " or the project lacks the columns " + query.keyColumn + " and " + query.valueColumn);
			int key = table.column_indexOfColumn(query.keyColumn);
			int sourceKey = source.column_indexOfColumn(query.keyColumn);
			int value = source.column_indexOfColumn(query.valueColumn);
			int target = column(table, query.targetColumn, DataType.Double);
			for (int row = 0; row < source.row_count(); row++)
			{
				result.processedCount++;
				int match = findRow(table, key, source.getString(row, sourceKey));
				if (match < 0)
				{
					result.failedCount++;
					continue;
				}
				if (!source.canConvertToDouble(row, value) || Double.isNaN(source.getDouble(row, value)))
				{
					result.flaggedCount++;
					continue;
				}
				table.putDouble(match, target, source.getDouble(row, value));
				result.labelCount++;
			}
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Adds each selected station to the project table, or updates the position of the station with the
	 * same code; the line table gets the same rows. Records without a code are skipped.
	 */
	public static ImportResult importConfigs(Table_Abstract table, Table_Abstract lineTable, ConfigSelection selection, String path, String lineType, String lineTypeSetting) throws Exception
	{
		try
		{
			ImportResult result = new ImportResult();
			for (ConfigRecord record : selection.getRecords())
			{
				result.readCount++;
				if (record.getCode() == null || record.getCode().length() == 0)
				{
					result.skippedCount++;
					continue;
				}
				if (store(table, selection.keyColumn, record)) result.updatedCount++;
				else result.addedCount++;
				if (lineTable != null) store(lineTable, selection.keyColumn, record);
			}
			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** writes the record into its row (true) or a new row (false). */
	protected static boolean store(Table_Abstract table, String keyColumn, ConfigRecord record) throws Exception
	{
		int key = column(table, keyColumn, DataType.Text);
		int row = findRow(table, key, record.getCode());
		boolean found = row >= 0;
		if (!found)
		{
			row = table.row_increment();
			table.putString(row, key, record.getCode());
		}
		table.putDouble(row, column(table, "X", DataType.Double), record.x);
		table.putDouble(row, column(table, "Y", DataType.Double), record.y);
		table.putDouble(row, column(table, "Z", DataType.Double), record.z);
		return found;
	}

	protected static int column(Table_Abstract table, String name, DataType type) throws Exception
	{
		return table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, type);
	}

	protected static int findRow(Table_Abstract table, int column, String key) throws Exception
	{
		for (int row = 0; row < table.row_count(); row++)
			if (key.equals(table.getString(row, column))) return row;
		return -1;
	}
}

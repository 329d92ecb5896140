package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads an uphole text table: a header line with the column names, then one row a line; the values
 * are separated by blanks, tabs, commas or semicolons. A column whose values are all numbers is read
 * as numbers, any other as text.
 */
public class UpholeTableLoader
{
	public static Table_Abstract loadTable(ConfigData config) throws Exception
	{
		try
		{
			ArrayList<String[]> rows = new ArrayList<String[]>();
			BufferedReader reader = new BufferedReader(new FileReader(config.inputFile));
			String[] names = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				line = line.trim();
				if (line.length() == 0) continue;
				String[] values = line.split("[\\s,;]+");
				if (names == null) names = values;
				else rows.add(values);
			}
			reader.close();
			if (names == null) throw new Exception("The uphole table is empty: " + config.inputFile);
			if (config.columnArray.isEmpty()) config.columnArray.addAll(Arrays.asList(names));
			Table_Memory table = new Table_Memory();
			for (int column = 0; column < names.length; column++)
			{
				boolean numeric = true;
				for (String[] row : rows)
					if (column < row.length && !isNumber(row[column])) numeric = false;
				table.column_append(names[column], numeric ? DataType.Double : DataType.Text);
			}
			for (String[] values : rows)
			{
				int row = table.row_increment();
				for (int column = 0; column < names.length && column < values.length; column++)
				{
					if (table.column_type(column) == DataType.Double) table.putDouble(row, column, Double.parseDouble(values[column]));
					else table.putString(row, column, values[column]);
				}
			}
			return table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected static boolean isNumber(String text)
	{
		try
		{
			Double.parseDouble(text);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}

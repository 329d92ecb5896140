package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * Column layout of a text table: one record a column (name, type, field of the line), kept in a layout file,
 * shown as the table model of the layout editor, with the sample lines of a text file and the parser that
 * turns such lines into table rows.
 */
public class AsciiFormat extends AbstractTableModel
{
	/**
	 * One column of the layout.
	 */
	public static class AsciiRecord
	{
		public String name = "";
		public DataType dataType = DataType.Double;
		public int field = 0; // field of the text line, counted from 1; 0 when not assigned
		public int column = -1; // column of the table that takes the values
		public int bytePosition = 1; // trace header byte that takes the values
		public boolean selected = false;
		public boolean flagged = false;
		public boolean locked = false;
	}

	public boolean editable = false;

	public int selectedRow = -1;

	protected ArrayList<AsciiRecord> records = new ArrayList<AsciiRecord>();

	protected ArrayList<String> lines = new ArrayList<String>();

	protected String path = "";

	protected GenericObjectListener broadcaster = new GenericObjectListener();

	protected static final String[] columnNames = { "Name", "Type", "Field" };

	private static final int[] flags = new int[0];

	public static int[] getFlags()
	{
		return flags;
	}

	public static String[] split(String line)
	{
		String text = line.trim();

		if (text.isEmpty())
		{
			return new String[0];
		}

		return text.split("[\\s,;]+");
	}

	public GenericObjectListener getBroadcaster()
	{
		return broadcaster;
	}

	public ArrayList<AsciiRecord> getRecords()
	{
		return records;
	}

	public ArrayList<String> getLines()
	{
		return lines;
	}

	public void load(String filePath)
	{
		try
		{
			path = filePath;
			ArrayList<AsciiRecord> previous = new ArrayList<AsciiRecord>(records);
			records.clear();
			selectedRow = -1;

			File file = new File(filePath);

			if (!file.isFile())
			{
				return;
			}

			try (BufferedReader reader = new BufferedReader(new FileReader(file)))
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					String[] parts = line.split("\t");

					if (parts.length < 3)
					{
						continue;
					}

					AsciiRecord record = new AsciiRecord();
					for (AsciiRecord old : previous)
					{
						record = old.name.equals(parts[0]) ? old : record;
					}
					previous.remove(record);
					record.name = parts[0];
					record.dataType = DataType.typeFromDescription(parts[1]);
					record.field = Integer.parseInt(parts[2].trim());

					records.add(record);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reload()
	{
		load(path);
	}

	// Writes the layout to the file and keeps the file as the layout's own.
	public void setFilter(String filePath)
	{
		try
		{
			if (filePath == null || filePath.isEmpty())
			{
				return;
			}

			path = filePath;

			PrintWriter writer = new PrintWriter(filePath);

			for (AsciiRecord record : records)
			{
				writer.println(record.name + "\t" + record.dataType.Description + "\t" + record.field);
			}

			writer.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void delete(String filePath)
	{
		try
		{
			new File(filePath).delete();

			deleteAll();
			path = "";
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void clear()
	{
		for (AsciiRecord record : records)
		{
			record.field = 0;
		}
	}

	public void sort()
	{
		AsciiRecord selected = selectedRow >= 0 && selectedRow < records.size() ? records.get(selectedRow) : null;

		records.sort((a, b) -> Integer.compare(a.field, b.field));

		selectedRow = records.indexOf(selected);
	}

	public void reverse()
	{
		Collections.reverse(records);

		if (selectedRow >= 0)
		{
			selectedRow = records.size() - 1 - selectedRow;
		}
	}

	public void addRow()
	{
		AsciiRecord record = new AsciiRecord();
		record.field = records.size() + 1;
		record.name = "Column" + record.field;

		records.add(record);
	}

	public void deleteRow(int row)
	{
		if (row < 0 || row >= records.size())
		{
			return;
		}

		records.remove(row);

		if (row < selectedRow)
		{
			selectedRow--;
		}

		if (selectedRow >= records.size())
		{
			selectedRow = records.size() - 1;
		}
	}

	public void deleteAll()
	{
		records.clear();
		selectedRow = -1;
	}

	// Gives the record the field clicked in a sample line, with the type that the field's text has there.
	public void updateCell(int row, int lineIndex, int fieldIndex)
	{
		try
		{
			if (row < 0 || row >= records.size())
			{
				return;
			}

			AsciiRecord record = records.get(row);
			record.field = fieldIndex + 1;
			selectedRow = row;

			String[] values = split(lines.get(lineIndex));

			if (fieldIndex >= values.length)
			{
				return;
			}

			record.dataType = DataType.Text;

			try
			{
				Double.parseDouble(values[fieldIndex]);
				record.dataType = DataType.Double;

				Integer.parseInt(values[fieldIndex]);
				record.dataType = DataType.Int;
			}
			catch (NumberFormatException e)
			{
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Appends a column to the table for each record; false when the layout cannot make a table.
	public boolean createColumns(Table_Abstract table)
	{
		try
		{
			for (AsciiRecord record : records)
			{
				if (record.name == null || record.name.isEmpty() || record.field < 1)
				{
					return false;
				}

				record.column = table.column_append(record.name, record.dataType);
			}

			return !records.isEmpty();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	public void resolveColumns(Table_Abstract table)
	{
		try
		{
			for (AsciiRecord record : records)
			{
				record.column = table.column_exists(record.name) ? table.column_indexOfColumn(record.name) : -1;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Appends one row made from the line; a line that lacks a field or holds text where a number belongs is left out.
	public boolean parseLine(Table_Abstract table, String line)
	{
		try
		{
			String[] values = split(line);

			for (AsciiRecord record : records)
			{
				if (record.field > values.length)
				{
					return false;
				}

				if (record.dataType != DataType.Text)
				{
					Double.parseDouble(values[record.field - 1]);
				}
			}

			int row = table.row_increment();

			for (AsciiRecord record : records)
			{
				String value = values[record.field - 1];

				if (record.dataType == DataType.Text)
				{
					table.putString(row, record.column, value);
				}
				else
				{
					table.putDouble(row, record.column, Double.parseDouble(value));
				}
			}

			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	@Override
	public int getRowCount()
	{
		return records.size();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return column == 2 ? Integer.class : String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return editable;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		AsciiRecord record = records.get(row);

		if (column == 0)
		{
			return record.name;
		}

		if (column == 1)
		{
			return record.dataType.Description;
		}

		return record.field;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			AsciiRecord record = records.get(row);

			if (column == 0)
			{
				record.name = value.toString().trim();
			}

			if (column == 1)
			{
				record.dataType = DataType.typeFromDescription(value.toString());
			}

			if (column == 2)
			{
				record.field = Math.max((Integer) value, 0);
			}

			broadcaster.broadcast(this, record);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// True when the layout has the named column on a field of the line.
	public boolean check(String name)
	{
		for (AsciiRecord record : records)
		{
			if (record.name.equalsIgnoreCase(name) && record.field > 0)
			{
				return true;
			}
		}

		return false;
	}

	// Writes the layout back to its own file.
	public void save()
	{
		setFilter(path);
	}

	// Every column goes into the trace headers.
	public void applyDefaultMode()
	{
		for (AsciiRecord record : records)
		{
			record.selected = true;
			record.locked = false;
		}
	}

	// Every column goes into the trace headers, the numbers scaled by the coordinate scalar.
	public void applyAlternateMode()
	{
		for (AsciiRecord record : records)
		{
			record.selected = true;
			record.locked = record.dataType != DataType.Text;
		}
	}

	// The last table only joins the others: none of its columns goes into the trace headers.
	public void applyDefaultModeLast()
	{
		for (AsciiRecord record : records)
		{
			record.selected = false;
		}
	}

	public void applyAlternateModeLast()
	{
		applyDefaultModeLast();
	}
}

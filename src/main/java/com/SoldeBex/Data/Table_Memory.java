/*
 * Holds a table of typed columns in parallel arrays that share one capacity, plus one trace header
 * index per row. Each Column allocates one backing array chosen by its type: long[] for Long,
 * String[] for Text, and double[] for all other types. The put and get methods convert between the
 * caller's type and that array, rounding or narrowing for Int, Short, Float, FloatIBM and Bool.
 * Rows are added through row_countset or row_increment, which clear each new row, and saveBinary
 * and readBinary store the whole table in one stream.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Table held in memory: rows of typed columns. Numeric and boolean values are kept as double,
 * Long as long and Text as String. Each row also holds the index of its trace header.
 */
public class Table_Memory extends Table_Abstract
{
	protected String name = "";
	protected int rowCount = 0;
	/**
	 * Every column array and traceHeaderIndex have this length; rowCount may be smaller, and cells
	 * past rowCount are not readable.
	 */
	protected int capacity = 16;
	protected int[] traceHeaderIndex = new int[16];
	protected ArrayList<Column> columns = new ArrayList<Column>();
	/**
	 * Columns set aside by moveColumnsToUnusedStorage, still holding their arrays, until
	 * column_append takes one back or deleteColumnsInUnusedStorage drops them.
	 */
	protected ArrayList<Column> unusedColumns = new ArrayList<Column>();

	//one column's values
	protected class Column
	{
		/**
		 * One array of the three is non-null, chosen by the type; the other methods test which
		 * array is non-null rather than looking at the type.
		 */
		String name;
		DataType type;
		double[] doubles;
		long[] longs;
		String[] texts;

		Column(String as_name, DataType ae_type)
		{
			name = as_name;
			type = ae_type;
			// Uses the outer table's current capacity, so a new column lines up with the rows that
			// already exist.
			resize(capacity);
		}

		void resize(int ai_capacity)
		{
			// Arrays.copyOf keeps the existing values and pads with 0 or null when growing, or
			// cuts the array when the capacity has shrunk.
			if(type == DataType.Long)
			{longs = longs == null ? new long[ai_capacity] : Arrays.copyOf(longs, ai_capacity);}
			else if(type == DataType.Text)
			{texts = texts == null ? new String[ai_capacity] : Arrays.copyOf(texts, ai_capacity);}
			else
			{doubles = doubles == null ? new double[ai_capacity] : Arrays.copyOf(doubles, ai_capacity);}
		}

		/**
		 * Resets a cell to 0, null or 0.0; only the column's one non-null array is touched.
		 */
		void clear(int ai_row)
		{
			if(longs != null) {longs[ai_row] = 0L;}
			if(texts != null) {texts[ai_row] = null;}
			if(doubles != null) {doubles[ai_row] = 0.0;}
		}

		/**
		 * Copies one cell between rows; row_delete uses it to shift rows up.
		 */
		void move(int ai_from, int ai_to)
		{
			if(longs != null) {longs[ai_to] = longs[ai_from];}
			if(texts != null) {texts[ai_to] = texts[ai_from];}
			if(doubles != null) {doubles[ai_to] = doubles[ai_from];}
		}
	}

	public static Table_Abstract readTable(String as_path, String as_name) throws Exception
	{
		try
		{
			// Reads the file as_name.xml in directory as_path through importXML; a failure is
			// recorded in ExceptionMonitor and then thrown on to the caller.
			Table_Memory lt = new Table_Memory();
			lt.setName(as_name);
			lt.importXML(new File(as_path, as_name + ".xml").getPath());
			return lt;
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			throw err;
		}
	}

	protected Column column(int ai_col) throws Exception
	{
		// Column indexes run from 0 to column_count() - 1.
		if(ai_col < 0 || ai_col >= columns.size())
		{throw new Exception("Column " + ai_col + " is not in table " + name);}
		return columns.get(ai_col);
	}

	protected void checkRow(int ai_row) throws Exception
	{
		// Rows past rowCount count as absent even when the arrays are large enough to hold them.
		if(ai_row < 0 || ai_row >= rowCount)
		{throw new Exception("Row " + ai_row + " is not in table " + name);}
	}

	protected void ensureCapacity(int ai_rows)
	{
		// Example: capacity 16 and a request for 17 grows it to 32; a request for 100 grows it
		// straight to 100.
		if(ai_rows <= capacity)
		{return;}
		capacity = Math.max(ai_rows, 2 * capacity);
		// traceHeaderIndex and every column are resized together, so they all keep the same
		// length.
		traceHeaderIndex = Arrays.copyOf(traceHeaderIndex, capacity);
		for(Column lc : columns)
		{lc.resize(capacity);}
	}

	public synchronized void saveBinary(String as_path) throws Exception
	{
		// Layout: table name, row count, column count, then for each column its name, its type
		// name and rowCount values in its array's form, then the trace header indexes. Null names
		// and texts are written as empty strings, so they come back from readBinary as "".
		DataOutputStream lo = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(as_path)));
		try
		{
			lo.writeUTF(name == null ? "" : name);
			lo.writeInt(rowCount);
			lo.writeInt(columns.size());
			for(Column lc : columns)
			{
				lo.writeUTF(lc.name == null ? "" : lc.name);
				lo.writeUTF(lc.type.name());
				for(int i=0; i<rowCount; i++)
				{
					if(lc.longs != null) {lo.writeLong(lc.longs[i]);}
					else if(lc.texts != null) {lo.writeUTF(lc.texts[i] == null ? "" : lc.texts[i]);}
					else {lo.writeDouble(lc.doubles[i]);}
				}
			}
			for(int i=0; i<rowCount; i++)
			{lo.writeInt(traceHeaderIndex[i]);}
		}
		finally
		{
			// Closing in finally releases the file even when a write fails part way.
			lo.close();
		}
	}

	public synchronized void readBinary(String as_path) throws Exception
	{
		DataInputStream li = new DataInputStream(new BufferedInputStream(new FileInputStream(as_path)));
		try
		{
			// Only the active columns are removed; the unused storage is kept, so column_append
			// below may take back a stored column of the same name and type, whose values are then
			// overwritten.
			column_removeAll();
			row_clear(true);
			name = li.readUTF();
			// The row count is set before any column exists; each column appended afterwards is
			// sized to the capacity this sets.
			row_countset(li.readInt());
			int li_columns = li.readInt();
			for(int j=0; j<li_columns; j++)
			{
				String ls_name = li.readUTF();
				// DataType.valueOf throws IllegalArgumentException when the stored type name is
				// not a DataType constant.
				Column lc = column(column_append(ls_name, DataType.valueOf(li.readUTF())));
				for(int i=0; i<rowCount; i++)
				{
					if(lc.longs != null) {lc.longs[i] = li.readLong();}
					else if(lc.texts != null) {lc.texts[i] = li.readUTF();}
					else {lc.doubles[i] = li.readDouble();}
				}
			}
			// The trace header indexes come last, in the order saveBinary wrote them.
			for(int i=0; i<rowCount; i++)
			{traceHeaderIndex[i] = li.readInt();}
		}
		finally
		{
			li.close();
		}
	}

	//map from the value of the first column (the ID) to its row
	public synchronized HashMap_Integer createMapID() throws Exception
	{
		// Keys come from column 0 through getInt, so double values are rounded and text is parsed;
		// each key maps to its row index.
		HashMap_Integer lm = new HashMap_Integer();
		for(int i=0; i<rowCount; i++)
		{lm.put(getInt(i, 0), i);}
		return lm;
	}

	public synchronized HashMap_Integer createMapTwoColumn(String as_keyColumn, String as_valueColumn) throws Exception
	{
		// column_indexOfColumn throws when either column name is missing.
		int li_key = column_indexOfColumn(as_keyColumn);
		int li_value = column_indexOfColumn(as_valueColumn);
		HashMap_Integer lm = new HashMap_Integer();
		for(int i=0; i<rowCount; i++)
		{lm.put(getInt(i, li_key), getInt(i, li_value));}
		return lm;
	}

	public String name()
	{
		return name;
	}

	public void setName(String as_name)
	{
		name = as_name;
	}

	//puts the columns aside; column_append of the same name and type takes them back with their values
	public synchronized void moveColumnsToUnusedStorage()
	{
		// The row count is unchanged, so a column taken back later still holds its values for the
		// current rows.
		unusedColumns.addAll(columns);
		columns.clear();
	}

	public synchronized void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
	}

	public synchronized int traceHeader_getIndex(int ai_row) throws Exception
	{
		checkRow(ai_row);
		return traceHeaderIndex[ai_row];
	}

	public synchronized void traceHeader_setIndex(int ai_row, int ai_index) throws Exception
	{
		checkRow(ai_row);
		traceHeaderIndex[ai_row] = ai_index;
	}

	public synchronized void putBool(int ai_row, int ai_col, boolean ab_value) throws Exception
	{
		putDouble(ai_row, ai_col, ab_value ? 1.0 : 0.0);
	}

	public synchronized boolean getBool(int ai_row, int ai_col) throws Exception
	{
		Column lc = column(ai_col);
		// A text cell reads as true when it is "true" in any letter case or exactly "1"; a null
		// cell reads as false.
		if(lc.texts != null)
		{
			checkRow(ai_row);
			return Boolean.parseBoolean(lc.texts[ai_row]) || "1".equals(lc.texts[ai_row]);
		}
		// Numeric columns are true when the stored value is non-zero.
		return getDouble(ai_row, ai_col) != 0.0;
	}

	public synchronized void putInt(int ai_row, int ai_col, int ai_value) throws Exception
	{
		putLong(ai_row, ai_col, ai_value);
	}

	public synchronized int getInt(int ai_row, int ai_col) throws Exception
	{
		// The long is cast to int, so values outside the int range wrap around.
		return (int) getLong(ai_row, ai_col);
	}

	public synchronized void putLong(int ai_row, int ai_col, long al_value) throws Exception
	{
		Column lc = column(ai_col);
		checkRow(ai_row);
		if(lc.longs != null) {lc.longs[ai_row] = al_value;}
		else if(lc.texts != null) {lc.texts[ai_row] = Long.toString(al_value);}
		else {lc.doubles[ai_row] = al_value;}
	}

	public synchronized long getLong(int ai_row, int ai_col) throws Exception
	{
		Column lc = column(ai_col);
		checkRow(ai_row);
		if(lc.longs != null) {return lc.longs[ai_row];}
		// Text is parsed as a double and then truncated, so "3.9" gives 3, while a double cell is
		// rounded, so 3.9 gives 4; a null text cell throws.
		if(lc.texts != null) {return (long) Double.parseDouble(lc.texts[ai_row].trim());}
		return Math.round(lc.doubles[ai_row]);
	}

	public synchronized void putFloat(int ai_row, int ai_col, float af_value) throws Exception
	{
		putDouble(ai_row, ai_col, af_value);
	}

	public synchronized float getFloat(int ai_row, int ai_col) throws Exception
	{
		return (float) getDouble(ai_row, ai_col);
	}

	public synchronized void putDouble(int ai_row, int ai_col, double ad_value) throws Exception
	{
		Column lc = column(ai_col);
		checkRow(ai_row);
		// Each store keeps the column's precision: Long, Int and Short are rounded (2.5 gives 3,
		// -2.5 gives -2), Float and FloatIBM are narrowed to float, and Bool becomes 0 or 1.
		if(lc.longs != null) {lc.longs[ai_row] = Math.round(ad_value);}
		else if(lc.texts != null) {lc.texts[ai_row] = Double.toString(ad_value);}
		else if(lc.type == DataType.Int || lc.type == DataType.Short) {lc.doubles[ai_row] = Math.round(ad_value);}
		else if(lc.type == DataType.Float || lc.type == DataType.FloatIBM) {lc.doubles[ai_row] = (float) ad_value;}
		else if(lc.type == DataType.Bool) {lc.doubles[ai_row] = ad_value != 0.0 ? 1.0 : 0.0;}
		else {lc.doubles[ai_row] = ad_value;}
	}

	public synchronized double getDouble(int ai_row, int ai_col) throws Exception
	{
		Column lc = column(ai_col);
		checkRow(ai_row);
		if(lc.longs != null) {return lc.longs[ai_row];}
		if(lc.texts != null) {return Double.parseDouble(lc.texts[ai_row].trim());}
		return lc.doubles[ai_row];
	}

	//text is converted to the column's type
	public synchronized void putString(int ai_row, int ai_col, String as_value) throws Exception
	{
		Column lc = column(ai_col);
		checkRow(ai_row);
		// A Bool column takes "true" or "1" after trimming. A Long column parses with
		// Long.parseLong, so "3.0" throws NumberFormatException. Other columns parse a double and
		// pass it through putDouble's conversion.
		if(lc.texts != null) {lc.texts[ai_row] = as_value;}
		else if(lc.type == DataType.Bool) {putBool(ai_row, ai_col, Boolean.parseBoolean(as_value.trim()) || as_value.trim().equals("1"));}
		else if(lc.longs != null) {lc.longs[ai_row] = Long.parseLong(as_value.trim());}
		else {putDouble(ai_row, ai_col, Double.parseDouble(as_value.trim()));}
	}

	public synchronized String getString(int ai_row, int ai_col) throws Exception
	{
		Column lc = column(ai_col);
		checkRow(ai_row);
		// Each value is formatted at its stored precision: an Int cell holding 3.0 gives "3", and
		// a null text cell gives "".
		if(lc.texts != null) {return lc.texts[ai_row] == null ? "" : lc.texts[ai_row];}
		if(lc.longs != null) {return Long.toString(lc.longs[ai_row]);}
		if(lc.type == DataType.Bool) {return Boolean.toString(lc.doubles[ai_row] != 0.0);}
		if(lc.type == DataType.Int || lc.type == DataType.Short) {return Long.toString(Math.round(lc.doubles[ai_row]));}
		if(lc.type == DataType.Float || lc.type == DataType.FloatIBM) {return Float.toString((float) lc.doubles[ai_row]);}
		return Double.toString(lc.doubles[ai_row]);
	}

	//text cut or padded with spaces to ai_chars_desired characters
	public synchronized String getString(int ai_row, int ai_col, int ai_chars_desired) throws Exception
	{
		// Example: with 5 characters, "ab" becomes "ab   " and "abcdefg" becomes "abcde"; a
		// negative count throws.
		String ls_value = getString(ai_row, ai_col);
		if(ls_value.length() > ai_chars_desired)
		{return ls_value.substring(0, ai_chars_desired);}
		return ls_value + " ".repeat(ai_chars_desired - ls_value.length());
	}

	public synchronized void column_copy_double(String as_dest_column, String as_src_column) throws Exception
	{
		int li_dest = column_indexOfColumn(as_dest_column);
		int li_src = column_indexOfColumn(as_src_column);
		// The copy goes through getDouble and putDouble, so the destination type's conversion
		// applies, and a text source that is not a number throws.
		for(int i=0; i<rowCount; i++)
		{putDouble(i, li_dest, getDouble(i, li_src));}
	}

	public int column_count()
	{
		return columns.size();
	}

	public synchronized boolean column_exists(String as_column)
	{
		return column_find(as_column) >= 0;
	}

	protected int column_find(String as_column)
	{
		// Names match ignoring case, and the first match wins; a null name matches only a null
		// name.
		for(int j=0; j<columns.size(); j++)
		{
			String ls_name = columns.get(j).name;
			if(ls_name == null ? as_column == null : ls_name.equalsIgnoreCase(as_column))
			{return j;}
		}
		return -1;
	}

	//index of the column of that name, appended when it does not exist
	public synchronized int column_append(String as_column, DataType ae_type) throws Exception
	{
		int li_index = column_find(as_column);
		// An existing column is returned whatever its type, even when ae_type differs.
		if(li_index >= 0)
		{return li_index;}
		Column lc = null;
		// Only an unused column of exactly this type and name qualifies; if several match, the
		// last one is taken.
		for(Column lu : unusedColumns)
		{
			if(lu.type == ae_type && (lu.name == null ? as_column == null : lu.name.equalsIgnoreCase(as_column)))
			{lc = lu;}
		}
		if(lc != null)
		{
			unusedColumns.remove(lc);
			// Fits the stored arrays to the current capacity, keeping the values of the rows they
			// already cover.
			lc.resize(capacity);
		}
		else
		{lc = new Column(as_column, ae_type);}
		columns.add(lc);
		return columns.size() - 1;
	}

	public synchronized ArrayList<String> column_listOfNames()
	{
		ArrayList<String> ll = new ArrayList<String>();
		for(Column lc : columns)
		{ll.add(lc.name);}
		return ll;
	}

	public synchronized String column_name(int ai_column) throws Exception
	{
		return column(ai_column).name;
	}

	public synchronized DataType column_type(int ai_column) throws Exception
	{
		return column(ai_column).type;
	}

	public synchronized int column_indexOfColumn(String as_column) throws Exception
	{
		int li_index = column_find(as_column);
		if(li_index < 0)
		{throw new Exception("Column " + as_column + " is not in table " + name);}
		return li_index;
	}

	public synchronized void column_setToValue(int ai_column, double ad_value) throws Exception
	{
		for(int i=0; i<rowCount; i++)
		{putDouble(i, ai_column, ad_value);}
	}

	public synchronized void column_removeAll()
	{
		columns.clear();
	}

	public synchronized void column_range(String as_column, Range_Double alr) throws Exception
	{
		int li_col = column_indexOfColumn(as_column);
		// With no rows, the range stays as clearRange left it.
		alr.clearRange();
		for(int i=0; i<rowCount; i++)
		{alr.expandRange(getDouble(i, li_col));}
	}

	public synchronized void row_countset(int ai_count)
	{
		// Shrinking only lowers rowCount. Cells of the dropped rows stay in the arrays until the
		// count grows again, and then clearRow resets them.
		ensureCapacity(ai_count);
		for(int i=rowCount; i<ai_count; i++)
		{clearRow(i);}
		rowCount = ai_count;
	}

	public int row_count()
	{
		return rowCount;
	}

	public synchronized void row_delete(int ai_row) throws Exception
	{
		checkRow(ai_row);
		// Each later row moves up one, across every column and the trace header index; the old
		// last row stays in the arrays past rowCount.
		for(int i=ai_row; i<rowCount - 1; i++)
		{
			traceHeaderIndex[i] = traceHeaderIndex[i + 1];
			for(Column lc : columns)
			{lc.move(i + 1, i);}
		}
		rowCount--;
	}

	public synchronized void row_clearRowValues(int ai_row) throws Exception
	{
		checkRow(ai_row);
		clearRow(ai_row);
	}

	protected void clearRow(int ai_row)
	{
		// -1 marks a row that has no trace header.
		traceHeaderIndex[ai_row] = -1;
		for(Column lc : columns)
		{lc.clear(ai_row);}
	}

	public synchronized int row_increment()
	{
		row_countset(rowCount + 1);
		// Only this path sets the inherited modified flag; row_countset on its own does not.
		modified = true;
		return rowCount - 1;
	}

	//removes all rows; ab_removeRows also gives back the memory they took, otherwise it is kept for new rows
	public synchronized void row_clear(boolean ab_removeRows)
	{
		// With false, the capacity and the arrays are kept, and row_countset clears each row again
		// as it is reused.
		rowCount = 0;
		if(ab_removeRows)
		{
			capacity = 16;
			traceHeaderIndex = new int[capacity];
			for(Column lc : columns)
			{
				// All three arrays are set to null first, so resize allocates a fresh array of 16
				// instead of copying the old values.
				lc.doubles = null;
				lc.longs = null;
				lc.texts = null;
				lc.resize(capacity);
			}
		}
	}
}

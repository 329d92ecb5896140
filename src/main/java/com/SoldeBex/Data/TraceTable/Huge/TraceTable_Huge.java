/*
 * Stores a trace table on disk as a header file (name, flags, row count, column list) plus one
 * binary file per column, named by the column's position. Rows are only added at the end:
 * createAppender opens every column file for appending, appendEnsemble and appendTable write one
 * value per column per row, and finishAppender closes the streams and rewrites the header. A
 * column's whole file is read into a typed array on its first get or put, which first ends any
 * append in progress. Puts mark the column dirty, saveCurrentSection writes dirty columns back,
 * and most public methods report exceptions to ExceptionMonitor and return a default.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Trace table kept in a directory: a header file (name, row count, columns) and one binary file a column.
 * Rows are appended through the appender; a column is read into memory when first used and written
 * back by saveCurrentSection. Int, Short and Bool columns hold ints, Long longs, Float floats, others doubles.
 */
public class TraceTable_Huge implements ITraceTable
{
	protected static final String HEADER_FILE = "traceTable.hdr";

	protected String directory;
	protected String name;
	protected int flags;
	/**
	 * Counts appended rows at once, even though their bytes may still sit in the buffered streams
	 * until finishAppender.
	 */
	protected long rowCount = 0;
	protected ArrayList<Column> columns = new ArrayList<Column>();
	/**
	 * True while every column holds an open out stream; load and column_append end the append
	 * before they read or rewrite files.
	 */
	protected boolean appending = false;

	//one column: where its values come from in an ensemble, its values when loaded, its appender
	protected class Column
	{
		String table;
		String name;
		DataType type;
		/**
		 * Null until load runs; afterwards a long[], double[], float[] or int[] according to the
		 * type.
		 */
		Object values;
		boolean dirty;
		DataOutputStream out;

		int bytes()
		{
			// The width of one value in the column file; Text is stored as an 8-byte double.
			// needToExpandTableMemory uses it to size a column.
			if(type == DataType.Long || type == DataType.Double || type == DataType.Text)
			{return 8;}
			return 4;
		}

		File file()
		{
			// The file is named by the column's position in the list, so that position ties a
			// column to its file.
			return new File(directory, "column_" + columns.indexOf(this) + ".bin");
		}

		void write(DataOutputStream lo, double ad_value) throws Exception
		{
			// Long is truncated by the cast (2.9 gives 2). Int, Short, Bool and any other type not
			// listed are rounded to an int (2.5 gives 3).
			if(type == DataType.Long) {lo.writeLong((long) ad_value);}
			else if(type == DataType.Double || type == DataType.Text) {lo.writeDouble(ad_value);}
			else if(type == DataType.Float || type == DataType.FloatIBM) {lo.writeFloat((float) ad_value);}
			else {lo.writeInt((int) Math.round(ad_value));}
		}

		void load() throws Exception
		{
			if(values != null)
			{return;}
			// Ending the append flushes buffered rows and rewrites the header before the file is
			// read.
			finishAppender();
			int n = (int) rowCount;
			DataInputStream li = new DataInputStream(new BufferedInputStream(new FileInputStream(file())));
			try
			{
				// The array type chosen here matches what write stored for each type. A file
				// shorter than rowCount values makes the read throw EOFException.
				if(type == DataType.Long) {long[] l = new long[n]; for(int i=0; i<n; i++) {l[i] = li.readLong();} values = l;}
				else if(bytes() == 8) {double[] d = new double[n]; for(int i=0; i<n; i++) {d[i] = li.readDouble();} values = d;}
				else if(type == DataType.Float || type == DataType.FloatIBM) {float[] f = new float[n]; for(int i=0; i<n; i++) {f[i] = li.readFloat();} values = f;}
				else {int[] k = new int[n]; for(int i=0; i<n; i++) {k[i] = li.readInt();} values = k;}
			}
			finally
			{
				li.close();
			}
		}

		void save() throws Exception
		{
			if(!dirty)
			{return;}
			DataOutputStream lo = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file())));
			try
			{
				for(int i=0; i<rowCount; i++)
				{
					// long[] values are written directly, because passing them through get's
					// double would lose precision above 2^53.
					if(values instanceof long[]) {lo.writeLong(((long[]) values)[i]);}
					else {write(lo, get(i));}
				}
			}
			finally
			{
				lo.close();
			}
			dirty = false;
		}

		double get(int ai_row)
		{
			// Every type is widened to double here, which is why getLong reads a long[] directly.
			if(values instanceof long[]) {return ((long[]) values)[ai_row];}
			if(values instanceof double[]) {return ((double[]) values)[ai_row];}
			if(values instanceof float[]) {return ((float[]) values)[ai_row];}
			return ((int[]) values)[ai_row];
		}

		void put(int ai_row, double ad_value)
		{
			if(values instanceof long[]) {((long[]) values)[ai_row] = (long) ad_value;}
			else if(values instanceof double[]) {((double[]) values)[ai_row] = ad_value;}
			else if(values instanceof float[]) {((float[]) values)[ai_row] = (float) ad_value;}
			else {((int[]) values)[ai_row] = (int) Math.round(ad_value);}
			// Only put marks the column dirty, so save skips columns that were just read.
			dirty = true;
		}
	}

	//opens the table kept in the directory
	public TraceTable_Huge(String as_directory, String as_name) throws Exception
	{
		// Only the header is read here; column values load when first used.
		directory = as_directory;
		name = as_name;
		readHeader();
	}

	//creates an empty table in the directory with the columns of the table
	public TraceTable_Huge(String as_directory, String as_name, Table_Abstract at_columns, int ai_flags) throws Exception
	{
		// Each column takes at_columns.name() as its table name. addColumn skips duplicate names,
		// and create then writes empty column files and the header.
		this(as_directory, as_name, ai_flags);
		for(int j=0; j<at_columns.column_count(); j++)
		{addColumn(at_columns.name(), at_columns.column_name(j), at_columns.column_type(j));}
		create();
	}

	//creates an empty table in the directory with the ensemble's header entries of this table's name
	public TraceTable_Huge(String as_directory, String as_name, Ensemble ae_columns, int ai_flags) throws Exception
	{
		this(as_directory, as_name, ai_flags);
		EnsembleHeaderDictionary ld = ae_columns.dictionary();
		for(int j=0; j<ld.size(); j++)
		{
			// Only dictionary entries whose table name equals as_name, ignoring case, become
			// columns.
			if(sameName(ld.getEntry(j).tableName, as_name))
			{addColumn(ld.getEntry(j).tableName, ld.getEntry(j).columnName, ld.getEntry(j).type);}
		}
		create();
	}

	private TraceTable_Huge(String as_directory, String as_name, int ai_flags)
	{
		// Touches no files; the public constructors read or create the directory afterwards.
		directory = as_directory;
		name = as_name;
		flags = ai_flags;
	}

	protected static boolean sameName(String as_first, String as_second)
	{
		return as_first == null ? as_second == null : as_first.equalsIgnoreCase(as_second);
	}

	protected void addColumn(String as_table, String as_name, DataType ae_type)
	{
		// Names compare ignoring case, so the first column of a name wins.
		if(column_exists(as_name))
		{return;}
		Column lc = new Column();
		lc.table = as_table;
		lc.name = as_name;
		lc.type = ae_type;
		columns.add(lc);
	}

	protected void create() throws Exception
	{
		// Each column file is created or truncated to empty, to match the zero row count of a new
		// table.
		new File(directory).mkdirs();
		for(Column lc : columns)
		{new FileOutputStream(lc.file()).close();}
		writeHeader();
	}

	protected static void writeName(DataOutputStream lo, String as_name) throws Exception
	{
		// The flag lets a null name come back as null, separate from an empty string.
		lo.writeBoolean(as_name != null);
		lo.writeUTF(as_name == null ? "" : as_name);
	}

	protected static String readName(DataInputStream li) throws Exception
	{
		boolean lb_present = li.readBoolean();
		String ls_name = li.readUTF();
		return lb_present ? ls_name : null;
	}

	protected void writeHeader() throws Exception
	{
		// The field order here must match readHeader.
		DataOutputStream lo = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(directory, HEADER_FILE))));
		try
		{
			writeName(lo, name);
			lo.writeInt(flags);
			lo.writeLong(rowCount);
			lo.writeInt(columns.size());
			for(Column lc : columns)
			{
				writeName(lo, lc.table);
				writeName(lo, lc.name);
				lo.writeUTF(lc.type.name());
			}
		}
		finally
		{
			lo.close();
		}
	}

	protected void readHeader() throws Exception
	{
		DataInputStream li = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(directory, HEADER_FILE))));
		try
		{
			name = readName(li);
			flags = li.readInt();
			rowCount = li.readLong();
			int li_count = li.readInt();
			// Columns are rebuilt from the file, with no values loaded.
			columns.clear();
			for(int j=0; j<li_count; j++)
			{
				Column lc = new Column();
				lc.table = readName(li);
				lc.name = readName(li);
				lc.type = DataType.valueOf(li.readUTF());
				columns.add(lc);
			}
		}
		finally
		{
			li.close();
		}
	}

	public String name()
	{
		return name;
	}

	public synchronized void createAppender()
	{
		try
		{
			// A second call while appending does nothing.
			if(appending)
			{return;}
			// Dirty columns are saved before their values are dropped, so the changes are not
			// lost. The streams open in append mode, so new rows follow the existing ones.
			saveCurrentSection();
			for(Column lc : columns)
			{
				lc.values = null;
				lc.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lc.file(), true)));
			}
			appending = true;
		}
		catch (Exception err) {
			// If opening a stream fails, appending stays false.
			ExceptionMonitor.add(err);
		}
	}

	//rows are always appended after the last row
	public synchronized void seekToEnd()
	{
		// Rows are only ever added at the end, so this just opens the appender.
		createAppender();
	}

	protected void finishAppender() throws Exception
	{
		if(!appending)
		{return;}
		for(Column lc : columns)
		{
			// Closing flushes the buffered rows, and the header written next records the new row
			// count.
			lc.out.close();
			lc.out = null;
		}
		appending = false;
		writeHeader();
	}

	public synchronized void finishedAppending(Logger al_logger)
	{
		try
		{
			finishAppender();
			// The logger is optional; null skips the summary.
			if(al_logger != null)
			{al_logger.info("Trace table " + name + ": " + rowCount + " traces, " + columns.size() + " columns");}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//appends one row a trace; returns the number of rows appended
	public synchronized int appendEnsemble(Ensemble ae)
	{
		try
		{
			// The dictionary entry of each column is looked up once per ensemble, and a column
			// with no entry (-1) gets 0 for every trace.
			createAppender();
			int[] li_entries = new int[columns.size()];
			for(int j=0; j<columns.size(); j++)
			{li_entries[j] = ae.dictionary().getEntryIndex(columns.get(j).table, columns.get(j).name);}
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				for(int j=0; j<columns.size(); j++)
				{columns.get(j).write(columns.get(j).out, li_entries[j] < 0 ? 0.0 : lt.header().getDouble(li_entries[j]));}
				rowCount++;
			}
			return ae.traceCount();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return 0;
		}
	}

	//appends the rows of the table, matching columns by name
	public synchronized void appendTable(Table_Abstract at)
	{
		try
		{
			createAppender();
			int[] li_source = new int[columns.size()];
			for(int j=0; j<columns.size(); j++)
			{li_source[j] = at.column_exists(columns.get(j).name) ? at.column_indexOfColumn(columns.get(j).name) : -1;}
			for(int i=0; i<at.row_count(); i++)
			{
				for(int j=0; j<columns.size(); j++)
				{
					Column lc = columns.get(j);
					double ld_value = 0.0;
					// Long columns are copied through getLong to keep full precision, and continue
					// skips the double write; a Long column with no source falls through and
					// writes 0.
					if(li_source[j] >= 0 && lc.type == DataType.Long)
					{lc.out.writeLong(at.getLong(i, li_source[j])); continue;}
					if(li_source[j] >= 0)
					{ld_value = at.getDouble(i, li_source[j]);}
					lc.write(lc.out, ld_value);
				}
				rowCount++;
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public long rowCount()
	{
		return rowCount;
	}

	public int column_count()
	{
		return columns.size();
	}

	public boolean column_exists(String as_column)
	{
		return column_indexOfColumn(as_column) >= 0;
	}

	//index of the column, or -1
	public int column_indexOfColumn(String as_column)
	{
		// Names compare ignoring case, and a null name matches only a null name.
		for(int j=0; j<columns.size(); j++)
		{
			if(sameName(columns.get(j).name, as_column))
			{return j;}
		}
		return -1;
	}

	public String column_name(int ai_column)
	{
		// An index out of range throws IndexOutOfBoundsException, which is not caught here.
		return columns.get(ai_column).name;
	}

	public DataType column_type(int ai_column)
	{
		return columns.get(ai_column).type;
	}

	//index of the column, added with zero values when it does not exist
	public synchronized int column_append(String as_column, DataType ae_type)
	{
		try
		{
			int li_index = column_indexOfColumn(as_column);
			if(li_index >= 0)
			{return li_index;}
			// Ending any append first fixes rowCount, so the new file gets exactly rowCount zero
			// values at the type's width. The new column takes this table's name as its table, and
			// the header is rewritten. Returns -1 on failure.
			finishAppender();
			addColumn(name, as_column, ae_type);
			Column lc = columns.get(columns.size() - 1);
			DataOutputStream lo = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(lc.file())));
			for(long i=0; i<rowCount; i++)
			{lc.write(lo, 0.0);}
			lo.close();
			writeHeader();
			return columns.size() - 1;
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return -1;
		}
	}

	public ArrayList<String> columns()
	{
		return columns(null);
	}

	//names of the columns that start with the prefix (all when it is null)
	public ArrayList<String> columns(String as_prefix)
	{
		ArrayList<String> ll = new ArrayList<String>();
		for(Column lc : columns)
		{
			// The prefix compares ignoring case; columns with a null name match only a null
			// prefix.
			if(as_prefix == null || (lc.name != null && lc.name.toLowerCase().startsWith(as_prefix.toLowerCase())))
			{ll.add(lc.name);}
		}
		return ll;
	}

	//true when a new column of the type does not fit in the free memory
	public boolean needToExpandTableMemory(DataType ae_type)
	{
		// Example: 1,000,000 rows of Float need 4,000,000 bytes, compared with the maximum heap
		// minus the heap in use.
		Column lc = new Column();
		lc.type = ae_type;
		Runtime lr = Runtime.getRuntime();
		long ll_free = lr.maxMemory() - (lr.totalMemory() - lr.freeMemory());
		return rowCount * lc.bytes() > ll_free;
	}

	protected synchronized double get(long al_row, int ai_column) throws Exception
	{
		Column lc = columns.get(ai_column);
		// The row range is checked before loading, so a bad row never triggers a file read; the
		// row is then cast to an int index.
		if(al_row < 0 || al_row >= rowCount)
		{throw new Exception("Row " + al_row + " is not in trace table " + name);}
		lc.load();
		return lc.get((int) al_row);
	}

	protected synchronized void put(long al_row, int ai_column, double ad_value) throws Exception
	{
		Column lc = columns.get(ai_column);
		if(al_row < 0 || al_row >= rowCount)
		{throw new Exception("Row " + al_row + " is not in trace table " + name);}
		lc.load();
		lc.put((int) al_row, ad_value);
	}

	public int getInt(long al_row, int ai_column)
	{
		try
		{
			// Values are rounded, so a double 2.5 gives 3.
			return (int) Math.round(get(al_row, ai_column));
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return 0;
		}
	}

	public long getLong(long al_row, int ai_column)
	{
		try
		{
			// get runs first for its range check and load; the long[] is then read directly to
			// keep full 64-bit precision.
			double ld_value = get(al_row, ai_column);
			Column lc = columns.get(ai_column);
			if(lc.values instanceof long[])
			{return ((long[]) lc.values)[(int) al_row];}
			return Math.round(ld_value);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return 0L;
		}
	}

	public float getFloat(long al_row, int ai_column)
	{
		try
		{
			return (float) get(al_row, ai_column);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return 0.0F;
		}
	}

	public String getString(long al_row, int ai_column)
	{
		try
		{
			DataType le_type = columns.get(ai_column).type;
			if(le_type == DataType.Long)
			{return Long.toString(getLong(al_row, ai_column));}
			// Bool cells are shown as integers such as "0" or "1", not as "true" or "false".
			if(le_type == DataType.Int || le_type == DataType.Short || le_type == DataType.Bool)
			{return Integer.toString(getInt(al_row, ai_column));}
			if(le_type == DataType.Float || le_type == DataType.FloatIBM)
			{return Float.toString(getFloat(al_row, ai_column));}
			return Double.toString(get(al_row, ai_column));
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
			return "";
		}
	}

	public void putInt(long al_row, int ai_column, int ai_value)
	{
		try
		{
			put(al_row, ai_column, ai_value);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public void putFloat(long al_row, int ai_column, float af_value)
	{
		try
		{
			put(al_row, ai_column, af_value);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public synchronized void setColumnValue(int ai_column, float af_value)
	{
		try
		{
			// This loads the column and marks it dirty; nothing reaches disk until
			// saveCurrentSection.
			for(long i=0; i<rowCount; i++)
			{put(i, ai_column, af_value);}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//writes the changed columns to their files
	public synchronized void saveCurrentSection()
	{
		try
		{
			// Each column writes only if dirty, so an unchanged table costs no writes.
			for(Column lc : columns)
			{lc.save();}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//fills the table with the rows from al_firstRow on (at most ai_rowCount), adding the columns it lacks
	public synchronized void populateTable(Table_Abstract at, long al_firstRow, int ai_rowCount)
	{
		try
		{
			// Example: 100 rows, first row 90 and count 20 copy 10 rows; a first row past the end
			// copies none.
			int li_rows = (int) Math.max(0, Math.min(ai_rowCount, rowCount - al_firstRow));
			int[] li_dest = new int[columns.size()];
			for(int j=0; j<columns.size(); j++)
			{li_dest[j] = at.column_append(columns.get(j).name, columns.get(j).type);}
			at.row_countset(li_rows);
			for(int i=0; i<li_rows; i++)
			{
				for(int j=0; j<columns.size(); j++)
				{
					// Long values go through putLong, so they keep full precision.
					if(columns.get(j).type == DataType.Long)
					{at.putLong(i, li_dest[j], getLong(al_firstRow + i, j));}
					else
					{at.putDouble(i, li_dest[j], get(al_firstRow + i, j));}
				}
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//writes the ensemble's header value of that column back to the rows its traces came from (EnsembleTrace.traceIndex)
	public synchronized void mergeHeaderValue(Ensemble ae, String as_column)
	{
		try
		{
			EnsembleHeaderDictionary ld = ae.dictionary();
			int li_entry = -1;
			for(int j=0; j<ld.size(); j++)
			{
				// If several dictionary entries share the column name, whatever their table, the
				// last one is used; a missing header throws, and the exception is reported.
				if(sameName(ld.getEntry(j).columnName, as_column))
				{li_entry = j;}
			}
			if(li_entry < 0)
			{throw new Exception("The gather has no header " + as_column);}
			// The column is created with the entry's type when the table lacks it.
			int li_column = column_append(as_column, ld.getEntry(li_entry).type);
			int li_index = ld.getEntry(li_entry).index;
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				// Traces whose traceIndex is not a row of this table are skipped.
				if(lt.traceIndex >= 0 && lt.traceIndex < rowCount)
				{put(lt.traceIndex, li_column, lt.header().getDouble(li_index));}
			}
			// Saves at once, so the merged values reach the column file.
			saveCurrentSection();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//sets each trace's header entries of this table's columns from its row (EnsembleTrace.traceIndex)
	public synchronized void fillEnsembleHeaders(Ensemble ae)
	{
		try
		{
			int[] li_entries = new int[columns.size()];
			// Columns with no dictionary entry (-1) are left out of each trace's header.
			for(int j=0; j<columns.size(); j++)
			{li_entries[j] = ae.dictionary().getEntryIndex(columns.get(j).table, columns.get(j).name);}
			for(int i=0; i<ae.traceCount(); i++)
			{
				EnsembleTrace lt = ae.trace(i);
				// Traces whose traceIndex is not a row of this table keep their header values.
				if(lt.traceIndex < 0 || lt.traceIndex >= rowCount)
				{continue;}
				for(int j=0; j<columns.size(); j++)
				{
					if(li_entries[j] >= 0)
					{lt.header().putDouble(li_entries[j], get(lt.traceIndex, j));}
				}
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
}

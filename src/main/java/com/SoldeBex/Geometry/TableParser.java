/*
 * Builds a station table from gather trace headers and checks each later sighting of a station
 * against its first one. The constructor can empty the table, then indexes the existing rows by
 * the integer ID in column 0. handleEnsemble is called once per gather: it adds a row for each new
 * ID and compares the other values for IDs already seen, so conflicts build up across calls.
 * totalConflicts, createSimpleTable and saveConflicts report what has been gathered so far.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a station table (shots, receivers, ...) from the trace headers of gathers. The table takes the
 * header entries that carry its name; its first column is the station ID. A station seen again with
 * other values is recorded as a conflict; in marine mode floating values within the bin size agree.
 */
public class TableParser
{
	public boolean active = true;
	public boolean marine = false;
	/**
	 * Tolerance for floating columns when marine is set; otherwise floating columns allow 0.5 and
	 * other numeric columns must match exactly.
	 */
	public double marineBinSize = 12.5;

	protected Table_Abstract table;
	protected TableParserConflict conflicts = new TableParserConflict();
	/**
	 * Maps station ID to row index; the constructor fills it from column 0 and handleEnsemble adds
	 * each new ID, so a repeated ID is compared rather than appended.
	 */
	protected HashMap<Integer, Integer> rows = new HashMap<Integer, Integer>();

	public TableParser(Table_Abstract at)
	{
		this(at, true);
	}

	//ab_clear: start from an empty table; otherwise the stations already in it are kept
	public TableParser(Table_Abstract at, boolean ab_clear)
	{
		table = at;
		try
		{
			if(ab_clear)
			{table.row_clear(true);}
			// column_count is checked on every pass, so a table with no columns is left unindexed;
			// if column 0 holds an ID twice, the last row with it wins.
			for(int i=0; i<table.row_count() && table.column_count() > 0; i++)
			{rows.put(table.getInt(i, 0), i);}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//parsing runs in the caller's thread and is never cancelled
	public static boolean isActive()
	{
		return true;
	}

	public static boolean isCancelled()
	{
		return false;
	}

	public void handleEnsemble(Ensemble ae)
	{
		try
		{
			if(!active)
			{return;}
			EnsembleHeaderDictionary ld = ae.dictionary();
			ArrayList<Integer> li_entries = new ArrayList<Integer>();
			ArrayList<Integer> li_columns = new ArrayList<Integer>();
			for(int j=0; j<ld.size(); j++)
			{
				EnsembleHeaderDictionary.Entry le = ld.getEntry(j);
				// An entry with a null table name matches only a table whose name is also null.
				boolean lb_same = le.tableName == null ? table.name() == null : le.tableName.equalsIgnoreCase(table.name());
				if(lb_same)
				{
					li_entries.add(le.index);
					li_columns.add(table.column_append(le.columnName, le.type));
				}
			}
			if(li_entries.isEmpty())
			{return;}
			// Finds which matched entry landed in column 0, the station ID; without it the traces
			// can't be keyed, so the whole gather is skipped.
			int li_key = li_columns.indexOf(0);
			if(li_key < 0)
			{return;}

			for(int i=0; i<ae.traceCount(); i++)
			{
				// Several traces of one gather with the same ID give a single row, and each later
				// trace is checked against the first.
				int li_id = ae.trace(i).header().getInt(li_entries.get(li_key));
				Integer li_row = rows.get(li_id);
				if(li_row == null)
				{
					li_row = table.row_increment();
					rows.put(li_id, li_row);
					for(int k=0; k<li_entries.size(); k++)
					{copy(ae, i, li_entries.get(k), li_row, li_columns.get(k));}
					continue;
				}
				for(int k=0; k<li_entries.size(); k++)
				{
					int li_col = li_columns.get(k);
					DataType le_type = table.column_type(li_col);
					if(le_type == DataType.Text)
					{continue;}
					double ld_value = ae.trace(i).header().getDouble(li_entries.get(k));
					boolean lb_floating = le_type == DataType.Double || le_type == DataType.Float || le_type == DataType.FloatIBM;
					// Example: a Double column holds 1000.0 and a trace brings 1010.0. The
					// difference of 10 is within 12.5 in marine mode, but exceeds 0.5 otherwise
					// and is a conflict. An Int column holding 5 against 6 always conflicts, since
					// its threshold is 0.
					double ld_threshold = lb_floating ? (marine ? marineBinSize : 0.5) : 0.0;
					if(Math.abs(ld_value - table.getDouble(li_row, li_col)) > ld_threshold)
					{conflicts.addConflict(table.column_name(li_col), ld_threshold, ld_value, li_id, System.currentTimeMillis());}
				}
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	protected void copy(Ensemble ae, int ai_trace, int ai_entry, int ai_row, int ai_col) throws Exception
	{
		DataType le_type = table.column_type(ai_col);
		// Long and Bool use their own accessors; any other non-Text type, Int included, is copied
		// through a double, and Text columns stay empty.
		if(le_type == DataType.Long)
		{table.putLong(ai_row, ai_col, ae.trace(ai_trace).header().getLong(ai_entry));}
		else if(le_type == DataType.Bool)
		{table.putBool(ai_row, ai_col, ae.trace(ai_trace).header().getBool(ai_entry));}
		else if(le_type != DataType.Text)
		{table.putDouble(ai_row, ai_col, ae.trace(ai_trace).header().getDouble(ai_entry));}
	}

	public int totalConflicts()
	{
		int li_total = 0;
		// Sums the entries of every conflict column over all gathers handled so far.
		for(TableParserConflict.ConflictColumn lc : conflicts.conflictColumns)
		{li_total += lc.entries.size();}
		return li_total;
	}

	//one row a conflict: column, station ID and the value that disagreed
	public Table_Abstract createSimpleTable()
	{
		Table_Memory lt = new Table_Memory();
		try
		{
			lt.setName(table.name());
			int li_column = lt.column_append("Column", DataType.Text);
			int li_id = lt.column_append("ID", DataType.Int);
			int li_value = lt.column_append("Value", DataType.Double);
			for(TableParserConflict.ConflictColumn lc : conflicts.conflictColumns)
			{
				for(TableParserConflict.ConflictEntry le : lc.entries)
				{
					int li_row = lt.row_increment();
					lt.putString(li_row, li_column, lc.name);
					lt.putInt(li_row, li_id, le.value);
					lt.putDouble(li_row, li_value, le.position);
				}
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
		return lt;
	}

	public void saveConflicts(String as_file)
	{
		try
		{
			BufferedWriter bw = new BufferedWriter(new FileWriter(as_file));
			// Writes one summary line, then for each conflict column a heading with its threshold
			// and one indented line per entry.
			bw.write("Conflicts in table " + table.name() + ": " + totalConflicts());
			bw.newLine();
			for(TableParserConflict.ConflictColumn lc : conflicts.conflictColumns)
			{
				bw.write("Column " + lc.name + " (threshold " + lc.threshold + ")");
				bw.newLine();
				for(TableParserConflict.ConflictEntry le : lc.entries)
				{
					bw.write("  ID " + le.value + "  value " + le.position);
					bw.newLine();
				}
			}
			bw.close();
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
}

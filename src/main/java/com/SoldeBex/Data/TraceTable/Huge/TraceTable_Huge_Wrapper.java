package com.SoldeBex.Data.TraceTable.Huge;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Opens the trace table kept in a directory and draws gathers from it.
 */
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected TraceTable_Huge table;

	public TraceTable_Huge_Wrapper(String as_directory)
	{
		try
		{
			table = new TraceTable_Huge(as_directory, null);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public ITraceTable traceTable()
	{
		return table;
	}

	//adds a trace for every row whose value in the column lies from ai_minimum to ai_maximum,
	//with every column of the table as a header entry; EnsembleTrace.traceIndex holds the row
	public void populateEnsemble(Ensemble ae, String as_column, int ai_minimum, int ai_maximum)
	{
		try
		{
			int li_key = table.column_indexOfColumn(as_column);
			if(li_key < 0)
			{throw new Exception("The trace table has no column " + as_column);}
			int[] li_entries = new int[table.column_count()];
			for(int j=0; j<li_entries.length; j++)
			{li_entries[j] = ae.dictionary().addEntry(table.name(), table.column_name(j), table.column_type(j));}
			for(long i=0; i<table.rowCount(); i++)
			{
				int li_value = table.getInt(i, li_key);
				if(li_value < ai_minimum || li_value > ai_maximum)
				{continue;}
				EnsembleTrace lt = ae.addTrace();
				lt.traceIndex = (int) i;
				for(int j=0; j<li_entries.length; j++)
				{
					if(table.column_type(j) == DataType.Long)
					{lt.header().putLong(li_entries[j], table.getLong(i, j));}
					else
					{lt.header().putDouble(li_entries[j], table.get(i, j));}
				}
			}
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	//writes the column's value of every row, one a line, to the text file <column>.txt in the table's directory
	public void exportColumn(String as_column, boolean ab_overwrite) throws Exception
	{
		int li_column = table.column_indexOfColumn(as_column);
		if(li_column < 0)
		{throw new Exception("The trace table has no column " + as_column);}
		File lf = new File(table.directory, as_column + ".txt");
		if(lf.exists() && !ab_overwrite)
		{throw new Exception("The file " + lf.getPath() + " exists already");}
		try (PrintWriter lw = new PrintWriter(new FileWriter(lf)))
		{
			for(long i=0; i<table.rowCount(); i++)
			{lw.println(table.getString(i, li_column));}
		}
	}
}

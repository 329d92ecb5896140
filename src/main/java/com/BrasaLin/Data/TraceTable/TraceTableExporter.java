/*
 * Writes a fixed-width text file, one line per scanned trace, as traces.txt in the given folder.
 * export opens the writer and scans the table; on the first row processRow maps each ColumnEntry
 * to the shot table, the receiver table or the trace table and to a column index, then every row
 * pads or cuts each value to its entry's width. finish closes the writer when one is open.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Refraction.Database.TraceExportDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

// Writes one fixed-width line a trace: each entry's column from the trace table or from the trace's shot or receiver row
public class TraceTableExporter extends TraceScanner
{
	public static final String FILE_NAME = "traces.txt";

	protected String folder;
	protected ArrayList<TraceExportDialog.ColumnEntry> entries;
	protected BufferedWriter writer;
	protected Table_Abstract[] sources;
	protected int[] sourceColumns;

	public TraceTableExporter(String folder, ArrayList<TraceExportDialog.ColumnEntry> entries)
	{
		this.folder = folder;
		this.entries = entries;
	}

	public void export(ITraceTable table, ITraceTableScannerMonitor monitor)
	{
		try
		{
			this.writer = new BufferedWriter(new FileWriter(new File(this.folder, FILE_NAME)));
			scan(table, monitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// Finds for each entry the table that holds its column: the shot or receiver table when the entry names it
	protected void resolveColumns() throws Exception
	{
		this.sources = new Table_Abstract[this.entries.size()];
		this.sourceColumns = new int[this.entries.size()];
		for (int i = 0; i < this.entries.size(); i++)
		{
			TraceExportDialog.ColumnEntry entry = this.entries.get(i);
			// Matching is by table name, ignoring case; an entry with no table or with an
			// unmatched name reads its column from the trace table.
			if (entry.table != null && entry.table.equalsIgnoreCase(this.shotTable.name()))
				this.sources[i] = this.shotTable;
			else if (entry.table != null && entry.table.equalsIgnoreCase(this.receiverTable.name()))
				this.sources[i] = this.receiverTable;
			this.sourceColumns[i] = this.sources[i] != null ? this.sources[i].column_indexOfColumn(entry.column) : this.traceTable.column_indexOfColumn(entry.column);
		}
	}

	@Override
	public void processRow() throws Exception
	{
		// Columns are resolved once, on the first row, and reused for every later row; sources is
		// never reset, so a second export with the same object keeps the first mapping.
		if (this.sources == null)
			resolveColumns();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < this.entries.size(); i++)
		{
			String value;
			if (this.sources[i] == this.shotTable)
				value = this.shotTable.getString(this.shotRow, this.sourceColumns[i]);
			else if (this.sources[i] == this.receiverTable)
				value = this.receiverTable.getString(this.receiverRow, this.sourceColumns[i]);
			else
				value = this.traceTable.getString(this.rowIndex, this.sourceColumns[i]);
			// Widths below 1 count as 1 and values are right-aligned: width 6 and value 12.5 give
			// two spaces then 12.5, while 1234567 is cut to 123456.
			int width = Math.max(1, this.entries.get(i).length);
			if (value.length() > width)
				value = value.substring(0, width);
			for (int pad = value.length(); pad < width; pad++)
				line.append(' ');
			line.append(value);
		}
		this.writer.write(line.toString());
		this.writer.newLine();
	}

	@Override
	public void finish() throws Exception
	{
		// The null check covers an export whose writer was never opened, and clearing the field
		// makes a second finish do nothing.
		if (this.writer != null)
			this.writer.close();
		this.writer = null;
	}
}

package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The layout of the SEG-Y trace header: which header entry (table, column) sits at which byte
 * offset of the 240-byte trace header, with its type in the file and in memory. Saved as a
 * text file, one entry a line.
 */
public class Segy_Dictionary
{
	public static final String DEFAULT_FILE_NAME = "segy_dictionary.sgyd";
	public static final String[] EXTENSIONS = { "sgyd" };

	public String errorMessage = "";

	protected String fileName;
	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	/**
	 * A change applied to a value on its way from the file to memory.
	 */
	public enum Modification
	{
		None
	}

	/**
	 * One trace-header entry; headerIndex is its index in the ensemble dictionary once prepared.
	 */
	public static class Entry
	{
		public String table;
		public String column;
		public DataType fileType;
		public DataType memoryType;
		public int byteOffset;
		public Modification modification;
		public int scale;
		public int headerIndex = -1;
	}

	public void addEntry(String as_table, String as_column, DataType ae_fileType, DataType ae_memoryType, int ai_byteOffset, Modification ae_modification, int ai_scale)
	{
		Entry le = new Entry();
		le.table = as_table;
		le.column = as_column;
		le.fileType = ae_fileType;
		le.memoryType = ae_memoryType;
		le.byteOffset = ai_byteOffset;
		le.modification = ae_modification;
		le.scale = ai_scale;
		entries.add(le);
	}

	//the SEG-Y rev 1 trace header fields that the program reads
	public void addDefaultEntries()
	{
		String ls_trace = Tools_Ensemble.TRACE;
		String ls_shot = Tools_Ensemble.SHOT;
		String ls_receiver = Tools_Ensemble.RECEIVER;
		addEntry(ls_trace, "SEQUENCE_IN_LINE", DataType.Int, DataType.Int, 0, Modification.None, 1);
		addEntry(ls_trace, "SEQUENCE_IN_FILE", DataType.Int, DataType.Int, 4, Modification.None, 1);
		addEntry(ls_shot, Tools_Ensemble.ID, DataType.Int, DataType.Int, 8, Modification.None, 1);
		addEntry(ls_trace, "CHANNEL", DataType.Int, DataType.Int, 12, Modification.None, 1);
		addEntry(ls_trace, "CDP", DataType.Int, DataType.Int, 20, Modification.None, 1);
		addEntry(ls_trace, Tools_Ensemble.OFFSET, DataType.Int, DataType.Double, 36, Modification.None, 1);
		addEntry(ls_receiver, "ELEVATION", DataType.Int, DataType.Double, 40, Modification.None, 1);
		addEntry(ls_shot, "ELEVATION", DataType.Int, DataType.Double, 44, Modification.None, 1);
		addEntry(ls_shot, Tools_Ensemble.X, DataType.Int, DataType.Double, 72, Modification.None, 1);
		addEntry(ls_shot, Tools_Ensemble.Y, DataType.Int, DataType.Double, 76, Modification.None, 1);
		addEntry(ls_receiver, Tools_Ensemble.X, DataType.Int, DataType.Double, 80, Modification.None, 1);
		addEntry(ls_receiver, Tools_Ensemble.Y, DataType.Int, DataType.Double, 84, Modification.None, 1);
		addEntry(ls_trace, "SAMPLES", DataType.Short, DataType.Int, 114, Modification.None, 1);
		addEntry(ls_trace, "SAMPLE_INTERVAL", DataType.Short, DataType.Int, 116, Modification.None, 1);
		addEntry(ls_trace, "CDP_X", DataType.Int, DataType.Double, 180, Modification.None, 1);
		addEntry(ls_trace, "CDP_Y", DataType.Int, DataType.Double, 184, Modification.None, 1);
		addEntry(ls_trace, Tools_Ensemble.INLINE, DataType.Int, DataType.Int, 188, Modification.None, 1);
		addEntry(ls_trace, Tools_Ensemble.CROSSLINE, DataType.Int, DataType.Int, 192, Modification.None, 1);
		addEntry(ls_receiver, Tools_Ensemble.ID, DataType.Int, DataType.Int, 232, Modification.None, 1);
	}

	public void removeAll()
	{
		entries.clear();
	}

	public boolean hasEntry(String as_table, String as_column)
	{
		for(Entry le : entries)
		{
			if(sameName(le.table, as_table) && sameName(le.column, as_column))
			{return true;}
		}
		return false;
	}

	protected static boolean sameName(String as_first, String as_second)
	{
		if(as_first == null || as_second == null)
		{return as_first == as_second;}
		return as_first.equalsIgnoreCase(as_second);
	}

	//true when the entries needed for pre-stack import (shot and receiver IDs and positions) are there
	public boolean isValidPreStack()
	{
		String[][] ls_needed = {
			{Tools_Ensemble.SHOT, Tools_Ensemble.ID}, {Tools_Ensemble.SHOT, Tools_Ensemble.X}, {Tools_Ensemble.SHOT, Tools_Ensemble.Y},
			{Tools_Ensemble.RECEIVER, Tools_Ensemble.ID}, {Tools_Ensemble.RECEIVER, Tools_Ensemble.X}, {Tools_Ensemble.RECEIVER, Tools_Ensemble.Y}};
		return hasAll(ls_needed);
	}

	//true when the entries needed for post-stack import are there: inline and crossline, or else the CDP position
	public boolean isValidPostStack(boolean ab_inlineCrossline)
	{
		if(ab_inlineCrossline)
		{return hasAll(new String[][] {{Tools_Ensemble.TRACE, Tools_Ensemble.INLINE}, {Tools_Ensemble.TRACE, Tools_Ensemble.CROSSLINE}});}
		return hasAll(new String[][] {{Tools_Ensemble.TRACE, "CDP_X"}, {Tools_Ensemble.TRACE, "CDP_Y"}});
	}

	protected boolean hasAll(String[][] as_needed)
	{
		errorMessage = "";
		for(String[] ls_entry : as_needed)
		{
			if(!hasEntry(ls_entry[0], ls_entry[1]))
			{
				errorMessage = "The SEG-Y dictionary has no entry " + ls_entry[0] + " " + ls_entry[1];
				return false;
			}
		}
		return true;
	}

	//adds every entry to the ensemble dictionary and keeps its index there
	public void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary ad_dictionary)
	{
		for(Entry le : entries)
		{le.headerIndex = ad_dictionary.addEntry(le.table, le.column, le.memoryType);}
	}

	//reads the entries' values from the trace header starting at ai_start into the header column
	public void fillTraceHeader(ByteBuffer ab_buffer, int ai_start, Column_Abstract ac_header)
	{
		for(Entry le : entries)
		{
			if(le.headerIndex < 0)
			{continue;}
			int li_pos = ai_start + le.byteOffset;
			double ld_value;
			switch(le.fileType)
			{
				case Short: ld_value = ab_buffer.getShort(li_pos); break;
				case Long: ld_value = ab_buffer.getLong(li_pos); break;
				case Float: ld_value = ab_buffer.getFloat(li_pos); break;
				case FloatIBM: ld_value = Segy.ibmToFloat(ab_buffer.getInt(li_pos)); break;
				case Double: ld_value = ab_buffer.getDouble(li_pos); break;
				case Bool: ld_value = ab_buffer.get(li_pos) != 0 ? 1.0 : 0.0; break;
				default: ld_value = ab_buffer.getInt(li_pos); break;
			}
			ac_header.putDouble(le.headerIndex, ld_value * le.scale);
		}
	}

	//writes the value of each entry from the header column (as indexed by the ensemble dictionary) into the trace header at ai_start
	public void writeTraceHeader(ByteBuffer ab_buffer, int ai_start, Column_Abstract ac_header, EnsembleHeaderDictionary ad_dictionary)
	{
		for(Entry le : entries)
		{
			int li_index = ad_dictionary.getEntryIndex(le.table, le.column);
			if(li_index < 0)
			{continue;}
			int li_pos = ai_start + le.byteOffset;
			double ld_value = ac_header.getDouble(li_index) / (le.scale == 0 ? 1 : le.scale);
			switch(le.fileType)
			{
				case Short: ab_buffer.putShort(li_pos, (short) Math.round(ld_value)); break;
				case Long: ab_buffer.putLong(li_pos, Math.round(ld_value)); break;
				case Float: ab_buffer.putFloat(li_pos, (float) ld_value); break;
				case FloatIBM: ab_buffer.putInt(li_pos, Segy.floatToIbm((float) ld_value)); break;
				case Double: ab_buffer.putDouble(li_pos, ld_value); break;
				case Bool: ab_buffer.put(li_pos, (byte) (ld_value != 0.0 ? 1 : 0)); break;
				default: ab_buffer.putInt(li_pos, (int) Math.round(ld_value)); break;
			}
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isFileNameValid()
	{
		return fileName != null && new File(fileName).isFile();
	}

	//names the file and saves the entries to it
	public void setFileName(String as_fileName)
	{
		try
		{
			fileName = as_fileName;
			try(PrintWriter lw = new PrintWriter(as_fileName))
			{
				for(Entry le : entries)
				{lw.println(le.table + "," + le.column + "," + le.fileType.name() + "," + le.memoryType.name() + "," + le.byteOffset + "," + le.modification.name() + "," + le.scale);}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//reads the entries from the file
	public void setOpenFileName(String as_fileName)
	{
		try
		{
			fileName = as_fileName;
			entries.clear();
			if(!isFileNameValid())
			{return;}
			for(String ls_line : Files.readAllLines(new File(as_fileName).toPath()))
			{
				String[] ls = ls_line.split(",");
				if(ls.length < 7)
				{continue;}
				addEntry(ls[0], ls[1], DataType.valueOf(ls[2]), DataType.valueOf(ls[3]), Integer.parseInt(ls[4].trim()), Modification.valueOf(ls[5]), Integer.parseInt(ls[6].trim()));
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

/*
 * Imports a list of SEGY files into a new output directory, as one import step. It first checks
 * the header dictionary, the file list, and the output name and path taken from the action
 * parameters. It then reads each file in batches of 2000 traces. Each batch is stamped with a file
 * number and a starting trace number, copied into the trace header table through EnsembleTransfer,
 * counted into offset bins, and appended to a trace table that is built from the first batch.
 * Finally it saves the header and file tables to disk and to a database, writes a property file,
 * and writes two text bin reports.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Geometry.EnsembleTransfer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImporter extends ProcessAction
{
    protected String                        inputPath = "";
    protected String						outputName = "";
    protected String                        outputDirectory = "";
    protected String                        traceTableDirectory = "";
    protected ArrayList<String>             fileNames = null;
    protected ArrayList<Segy>				segyFiles = new ArrayList<Segy>();
    /**
     * Sum of trace counts over the accepted files only; it is the denominator of the progress
     * percentage.
     */
    protected long                          totalTraces = 0;
    /**
     * Traces read so far across all files, while tracesAppended counts what the trace table
     * reports as written.
     */
    protected long                          tracesProcessed = 0;
    protected Segy_Dictionary               segyDictionary = new Segy_Dictionary();
    protected boolean                       storeHeaders = true;
    protected Table_Abstract                traceHeaders = new Table_Memory();
    protected EnsembleTransfer              geometry;
    protected Table_Abstract                fileTable = new Table_Memory();
    protected int                           fileNumberColumn;
    protected int                           fileNameColumn;
    protected int                           fileDirectoryColumn;
    protected TraceTable_Huge               traceTable;
    protected long                          tracesAppended = 0;
    /**
     * Incremented before each file is recorded, so the first file gets number 1000 and later files
     * count up from there.
     */
    protected int                           fileNumber = 999;
    protected long                          sampleLimit = 999;
    /**
     * Width of each offset bin, in the units of the offset header; it is also written to the first
     * line of each bin report.
     */
    protected double                        binSize = 25.0;
    protected ArrayList<BinStats>           paddedBins = new ArrayList<BinStats>();
    protected ArrayList<BinStats>           binTotals = new ArrayList<BinStats>();
    private static final String[]           STRINGS;


/*****************************************************************************************/
static
{
	// Builds the constant table that supplies every parameter key, header name, file suffix and
	// message in this class; callers use entries only by index.
	String[] decoded = new String[62];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	// The first chunk's length comes from this character's code; each later chunk reads its length
	// from the character just before it.
	int chunkLength = '+';
	int position = -1;
	int key = 123;
	boolean lastPart = false;

	// chunks after the first are preceded by their length; each char is masked with the key
	while (true)
	{
		if (packedLength == 0) break;
		position++;
		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			// Each character is XORed with the key combined with one of seven masks, picked by the
			// character's position in its chunk, so the pattern repeats every seven characters.
			switch (index % 7)
			{
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 116;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 63;
					break;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
		}
		// Each finished chunk fills the next slot and is interned, so equal entries share one
		// instance.
		decoded[count++] = new String(chars).intern();

		position += chunkLength;
		if (position < packedLength)
		{
			chunkLength = packed.charAt(position);
			continue;
		}
		// After the first packed text runs out, the loop makes one more pass over a second packed
		// text with a new key and first length; lastPart ends the loop after that pass.
		if (lastPart)
			break;

		packed = "";
		packedLength = packed.length();
		chunkLength = '\n';
		position = -1;
		key = 22;
		lastPart = true;
	}
	STRINGS = decoded;
}

/*****************************************************************************************/
protected class BinStats
{
	/**
	 * Starts just above zero so that sum divided by count in writeBinFile never divides by zero;
	 * in double arithmetic 1e-40 + 1 is exactly 1.0, so a used bin reports a whole count, while an
	 * untouched bin reports 1.0E-40 and an average of 0.0.
	 */
	public double 		count = 1e-40;
	public double 		lowerBound = 0.0;
	public double 		sum = 0.0;
	public double		weight = 0.0;
}

/*****************************************************************************************/
public SegyImporter()
{
	// title and bufferSize are set on the ProcessAction base.
	title = STRINGS[10];
	bufferSize = 1024;
}

/*****************************************************************************************/
@Override
protected void reset()
{

}

/*****************************************************************************************/
protected boolean initTables()
{
	try
	{
		// Column indices are kept in fields, because processSegyFile writes one row per file by
		// index.
		fileTable.setName(STRINGS[50]);
		fileNumberColumn = fileTable.column_append(STRINGS[35], DataType.Int);
		fileNameColumn = fileTable.column_append(STRINGS[15], DataType.Text);
		fileDirectoryColumn = fileTable.column_append(STRINGS[19], DataType.Text);

		// Needs outputDirectory to exist already, so execute calls this only after creating it;
		// the trace table is later created in this subdirectory.
		traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[14]);

		traceHeaders.setName(STRINGS[61]);
		// EnsembleTransfer takes storeHeaders here, which is why the dictionary step that reads
		// that flag must run first.
		geometry = new EnsembleTransfer(traceHeaders, storeHeaders);
		geometry.includeAll = true;
		return true;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

/*****************************************************************************************/
/**
 * Validate the list of SEGY files that are to be imported.
 */
protected boolean loadSegyFiles()
{
	try
	{
		// The file list is required; with no list the import fails before any file is opened.
		if (!parameters.stringList_exists(STRINGS[43]))
		{
			errorMessage = STRINGS[49];
			failed = true;
			return false;
		}
		else
		{
			fileNames = parameters.stringList_get(STRINGS[43]);
		}

		for (String fileName : fileNames)
		{
			Segy segy = new Segy();
			segy.setFileName(fileName);
			// Files that fail isFileOK are skipped without an error, so they count toward neither
			// totalTraces nor the file table.
			if (segy.isFileOK())
			{
				segy.setSegyDictionary(segyDictionary);
				segyFiles.add(segy);
				totalTraces += segy.traceCount();
			}
		}

		// Fails when no accepted file has traces, which also keeps totalTraces at least 1 for the
		// percentage in processSegyFile.
		if (totalTraces < 1)
		{
			errorMessage = STRINGS[48];
			failed = true;
			return false;
		}

		return true;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

/*****************************************************************************************/
protected boolean validateOutputPath()
{
	try
	{
		if (!parameters.string_exists(STRINGS[56]))
		{
			errorMessage = STRINGS[57];
			failed = true;
			return false;
		}

		inputPath = parameters.string_get(STRINGS[12]);
		if (!Tools_FileSystem.exists_path(inputPath))
		{
			errorMessage = STRINGS[21];
			failed = true;
			return false;
		}

		outputDirectory = inputPath + "" + outputName;
		// Refuses a directory that already exists, so an import never writes into an earlier
		// output.
		if (Tools_FileSystem.exists_path(outputDirectory))
		{
			errorMessage = STRINGS[25];
			failed = true;
			return false;
		}

		return true;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

/*****************************************************************************************/
protected boolean validateSegyDictionary()
{
	try
	{
		// Defaults to storing headers when the parameter is absent.
		storeHeaders = parameters.bool_get(STRINGS[2], true);

		if (!parameters.string_exists(STRINGS[47]))
		{
			errorMessage = STRINGS[41];
			failed = true;
			return false;
		}

		String fileName = parameters.string_get(STRINGS[47]);
		segyDictionary.setOpenFileName(fileName);
		if (!segyDictionary.isFileNameValid())
		{
			errorMessage = STRINGS[58];
			failed = true;
			return false;
		}

		if (!segyDictionary.hasEntry(STRINGS[20], STRINGS[36]))
		{
			errorMessage = STRINGS[45];
			failed = true;
			return false;
		}

		// The required dictionary entries depend on the mode: storing headers needs one entry, and
		// not storing needs two others; the last two checks apply in both modes.
		if (storeHeaders)
		{
			if (!segyDictionary.hasEntry(STRINGS[27], STRINGS[27]))
			{
				errorMessage = STRINGS[0];
				failed = true;
				return false;
			}
		}
		else
		{
			if (!segyDictionary.hasEntry(STRINGS[27], STRINGS[33]))
			{
				errorMessage = STRINGS[46];
				failed = true;
				return false;
			}
			if (!segyDictionary.hasEntry(STRINGS[27], STRINGS[34]))
			{
				errorMessage = STRINGS[39];
				failed = true;
				return false;
			}
		}

		if (!segyDictionary.hasEntry(STRINGS[27], STRINGS[4]))
		{
			errorMessage = STRINGS[53];
			failed = true;
			return false;
		}

		if (!segyDictionary.hasEntry(STRINGS[27], STRINGS[54]))
		{
			errorMessage = STRINGS[51];
			failed = true;
			return false;
		}

		return true;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

/*****************************************************************************************/
protected boolean readOutputName()
{
	try
	{
		if (!parameters.string_exists(STRINGS[59]))
		{
			errorMessage = STRINGS[42];
			failed = true;
			return false;
		}

		this.outputName = parameters.string_get(STRINGS[28]);
		// The name must have at least two characters.
		if (this.outputName.length() > 1)
			return true;

		errorMessage = STRINGS[13];
		failed = true;
		return false;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

/*****************************************************************************************/
@Override
public boolean execute(IProgressMonitor progressMonitor)
{
	try
	{
		// Order matters: the dictionary sets storeHeaders and is attached to each Segy in
		// loadSegyFiles, and the output name must be known before the path can be checked and
		// created.
		if (!validateSegyDictionary()) return false;
		if (!loadSegyFiles()) return false;
		if (!readOutputName()) return false;
		if (!validateOutputPath()) return false;

		outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(inputPath, outputName);

		if (!initTables()) return false;
		
		// Once cancelled is set, the remaining files are skipped, and processSegyFile also checks
		// it between batches.
		for (Segy segyFile : segyFiles)
		{
			if (!cancelled)
				processSegyFile(segyFile, progressMonitor);
		}

		// traceTable is still null if no batch was ever appended, so the finishing call is
		// skipped.
		if (traceTable != null)
			traceTable.finishedAppending(null);
		// A cancelled import deletes the whole output directory after the trace table is finished,
		// so no partial result is left.
		if (cancelled)
		{
			Tools_FileSystem.deletePathIfExists(outputDirectory);
			errorMessage = STRINGS[1];
			failed = true;
			return false;
		}
		traceTable = null;
		
		progressMonitor.setMessage_Level1(STRINGS[23]);
		
		new TraceTable_Huge_Wrapper(traceTableDirectory);
		
		progressMonitor.setMessage_Level1(STRINGS[24]);
		
		traceHeaders.saveToPath(outputDirectory);
		fileTable.saveToPath(outputDirectory);

		// The header and file tables are also loaded into a database file in the output directory;
		// the time taken is printed to standard output.
		String sqlName = outputDirectory + STRINGS[7];
		com.BrasaLin.JDBC.DatabaseConnection sql = com.BrasaLin.JDBC.JdbcHelper.createDefaultSource(false, sqlName);
		long t0 = System.currentTimeMillis();
		sql.createTable(traceHeaders);
		sql.insertRows(traceHeaders, 0);
		sql.createTable(fileTable);
		sql.insertRows(fileTable, 0);
		long t1 = System.currentTimeMillis();
		long delta = t1 - t0;
		System.out.println(STRINGS[3] + Long.toString(delta));
		
		String fileName = outputDirectory + STRINGS[44] + Segy_Dictionary.DEFAULT_FILE_NAME;
		segyDictionary.setFileName(fileName);
		
		// The property file records the header mode, the header row count, the number of appended
		// traces, the dictionary file path and the run time.
		ParameterTree props = new ParameterTree();
		Date date = new Date();
		String dateStr = date.toString();
		props.bool_put(STRINGS[38], storeHeaders);
		props.int_put(STRINGS[17], traceHeaders.row_count());
		props.long_put(STRINGS[60], tracesAppended);
		props.string_put(STRINGS[11], STRINGS[31]);
		props.string_put(STRINGS[32], fileName);
		props.string_put(STRINGS[22], dateStr);
		
		fileName = outputDirectory + STRINGS[29];
		props.save(fileName);

		fileName = outputDirectory + STRINGS[8];
		
		// Both bin lists always have the same length, because accumulateBins grows them together.
		writeBinFile(paddedBins, STRINGS[37]);
		writeBinFile(binTotals, STRINGS[30]);
		
		return true;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
		errorMessage = ex.getMessage();
		failed = true;
		return false;
	}
}

/*****************************************************************************************/
/**
 * 
 * Write a text file showing the trace counts for each offset bin
 *
 */
protected void writeBinFile(ArrayList<BinStats> bins, String fileName)
{
	try
	{
		// The report is written inside the output directory. Exceptions are only logged, so a
		// failed report does not fail the import.
		fileName = outputDirectory + "" + fileName;

		BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
		// The first line holds the bin count and the bin width. Each later line holds the average
		// trace length for one bin and its count.
		writer.write(Integer.toString(bins.size()));
		writer.write(STRINGS[6]);
		writer.write(Double.toString(binSize));
		writer.newLine();

		double size = 0.0;
		for (BinStats bin : bins)
		{
			// Lengths 1000 and 1200 in one bin give sum 2200 and count 2.0, so 1100; the padded
			// list gives 2240 / 2.0 = 1120.
			size = bin.sum / bin.count;

			writer.write(Double.toString(size));
			writer.write(STRINGS[16]);
			writer.write(Double.toString(bin.count));
			writer.newLine();
		}

		writer.close();
	}
    catch (Exception ex)
    {
    	ExceptionMonitor.add(ex);
    }
}

/*****************************************************************************************/
/**
 *
 * Put this ensemble into the proper offset bins
 */
protected void accumulateBins(Ensemble ensemble)
{
	try
	{
		// Called before the sample coordinates are read below.
		Tools_Ensemble.findFirstValidSample(ensemble);
		
		int sampleCountIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[5]);
		int offsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[52]);

		int dataTypeIndex = ensemble.dictionary().getEntryIndex(STRINGS[18], STRINGS[26]);

		for (int index = 0; index < ensemble.traceCount(); index++)
		{
			EnsembleTrace trace = ensemble.trace(index);

			FloatArrayWrapper data = trace.data();
			int samples = trace.header().getInt(sampleCountIndex);

			// Trace length is the shifted first-sample coordinate plus interval times sample
			// count; with first sample 0, interval 4 and 500 samples this gives 2000.
			double length = data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * samples;
			double offset = trace.header().getDouble(offsetIndex);

			int dataType = trace.header().getInt(dataTypeIndex);

			// Only traces whose data-type header is 1, with samples and with non-negative offset
			// and length, are counted; this also keeps the bin index from going negative.
			if (!(dataType == 1 && samples > 0 && offset >= 0 && length >= 0))
				continue;
	
			// The index is truncated. With binSize 25, an offset of 60 gives 2.4, so bin 2,
			// covering offsets 50 up to 75.
			int bin = (int)(offset / binSize);

			// Missing bins up to the index are created empty, so gaps between used offsets still
			// appear in the reports.
			while (bin >= paddedBins.size())
				paddedBins.add(new BinStats());

			while (bin >= binTotals.size())
				binTotals.add(new BinStats());

			BinStats totals = binTotals.get(bin);
			BinStats padded = paddedBins.get(bin);

			totals.count += 1;
			totals.sum += length;
			
			padded.count += 1;
			// Each padded entry adds 20 to the trace length, so a padded average is the plain
			// average plus 20.
			padded.sum = padded.sum + length + 20;
		}
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
}

/*****************************************************************************************/
/**
 *
 * Append this ensemble to the output trace table.  The trace table is created only after
 * an ensemble is ready to append.
 *
 */
protected void appendToTraceTable(long traceNumber, Ensemble ensemble)
{
	try
	{
		// Stamps the current file number and the batch's first trace number into the headers
		// before they are copied into the header table.
		Tools_Ensemble.setHeaderValue(ensemble, STRINGS[18], STRINGS[55], 0, fileNumber, 0);
		Tools_Ensemble.setHeaderLong(ensemble, STRINGS[18], STRINGS[40], 0, traceNumber, 1);
		geometry.copyEnsemble(ensemble);
		accumulateBins(ensemble);
		
		if (traceTable == null)
		{
			// The first ensemble appended is the template that fixes the table's layout, so the
			// table is only built once real traces exist.
			traceTable = new TraceTable_Huge(traceTableDirectory, STRINGS[18], ensemble, 8);
		}

		int count = traceTable.appendEnsemble(ensemble);
		tracesAppended += count;
	}
	catch (Exception ex)
	{
		ExceptionMonitor.add(ex);
	}
}

/*****************************************************************************************/
protected void processSegyFile(Segy file, IProgressMonitor progressMonitor)
{
	try
	{
		if (cancelled) return;

		String fileName = Tools_FileSystem.convertToUnixFileName(file.fileName());
		File segyFile = new File(fileName);

		// The file number is advanced and recorded even if the file later yields no traces.
		fileNumber++;
		int rowIndex = fileTable.row_increment();
		fileTable.putInt(rowIndex, fileNumberColumn, fileNumber);
		fileTable.putString(rowIndex, fileNameColumn, segyFile.getName());
		fileTable.putString(rowIndex, fileDirectoryColumn, segyFile.getParent());

		int batchSize = 2000;
		// One Ensemble is reused for every batch and cleared before each read.
		Ensemble ensemble = new Ensemble();
		long[] traceNumbers = new long[batchSize];
		long nextTrace = 0;

		file.setSegyDictionary(segyDictionary);

		while (nextTrace < file.traceCount() && !cancelled)
		{
			// Requests trace numbers nextTrace up to nextTrace + 1999 for each batch; a file of
			// 4500 traces reads batches starting at 0, 2000 and 4000.
			for (int traceSlot = 0; traceSlot < batchSize; traceSlot++)
				traceNumbers[traceSlot] = nextTrace + traceSlot;
			
			ensemble.clearTraces(false);
			file.populateEnsemble(ensemble, traceNumbers, batchSize, true, true);

			if (ensemble.traceCount() > 0)
				appendToTraceTable(nextTrace, ensemble);

			tracesProcessed += ensemble.traceCount();

			String outputStr = String.format(STRINGS[9], tracesProcessed, traceHeaders.row_count());
			progressMonitor.setMessage_Level1(outputStr);

			// The percentage spans all files, because both counts are totals across the whole
			// import.
			double percentDone = 100.0 * tracesProcessed / totalTraces;
			progressMonitor.setPercentDone(percentDone);

			nextTrace += batchSize;
		}

		// Exceptions in this method are only logged, so execute goes on with the next file.
		System.gc();
	}
    catch (Exception ex)
    {
    	ExceptionMonitor.add(ex);
    }

}

/*****************************************************************************************/

}

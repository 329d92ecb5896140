/*
 * Reads trace text files line by line: each point record becomes a row of an in-memory point
 * table, the first record for each node ID becomes a row of a node table, and every node record
 * becomes a trace row. Each trace row is tagged with the grid cell of the midpoint between that
 * node and the most recent point. execute drives the run: it loads and checks parameters in a
 * fixed order, creates output directories and tables, and imports each listed file. It then closes
 * the huge trace store, copies the point, node and file tables into a database, adds derived
 * columns, and saves the grid and a parameter summary. The counters, last point position and
 * tables live in fields shared by execute and importFile, so createTables must run before any
 * importFile call.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * TraceImportAction, Pecos class for importing trace point and node records
 * from text files into memory tables, a huge trace table and a database.
 *
 * @see ProcessAction
 *
 */
public class TraceImportAction extends ProcessAction {

	/**
	 * Text table filled once at class load; every title, parameter key, table and column name,
	 * message and statement format string is looked up by index, so changing an index changes
	 * which text is used.
	 */
	private static final String[] strings;

	// -----------------------------------------------------
	// Decode the packed string table used by this class.
	// -----------------------------------------------------

	static {
		// Holds up to 100 parts; the class reads indexes up to 99, and decoding more than 100
		// parts would throw ArrayIndexOutOfBoundsException.
		String[] decoded = new String[100];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first part of each block has a fixed length (10 here, 21 for the second block);
		// every later part's length is read from the character just before it.
		int partLength = 10;
		// Starts at -1 because the index is advanced before each substring, so the first part
		// begins at offset 0 and, later, each length character is stepped over.
		int index = -1;
		int key = 93;
		boolean secondBlock = false;
		while (true) {
			// A block with no characters stops the loop before any substring is taken.
			if (dataLength == 0) break;
			index++;
			char[] chars = data.substring(index, index + partLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				// The mask repeats every 7 positions, so positions 0 and 7 both use 64, and
				// positions 1 and 8 both use 22, each combined with the block key.
				switch (pos % 7) {
					case 0:
						mask = 64;
						break;
					case 1:
						mask = 22;
						break;
					case 2:
						mask = 37;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 110;
						break;
					case 5:
						mask = 23;
						break;
					default:
						mask = 78;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			}
			// Interning makes equal texts share one instance.
			decoded[count++] = new String(chars).intern();
			// After skipping the part, index points at the length character of the next part, if
			// one remains.
			index += partLength;
			if (index < dataLength) {
				// Each part is preceded by its length.
				partLength = data.charAt(index);
				continue;
			}
			// The loop ends after the second block; after the first block it switches to the
			// second block's key and first length, and the decoded parts keep filling the same
			// array.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			dataLength = data.length();
			partLength = 21;
			index = -1;
			key = 103;
		}
		strings = decoded;
	}

	/**
	 * Sets the inherited title and bufferSize fields of ProcessAction; all other state is prepared
	 * in execute.
	 */
	public TraceImportAction() {
		// -----------------------------------------------
		// Set base action defaults.
		// -----------------------------------------------
		title = strings[75];
		bufferSize = 1024;
	}
	
	// -----------------------------------------------------
	// Nothing to reset for this action.
	// -----------------------------------------------------
	
	@Override
	protected void reset() {
	}	
	
	// -----------------------------------------------------
	// Input/output paths and other parameters.
	// -----------------------------------------------------

	protected String inputDir = "";
	/**
	 * Combined with inputDir to build the output paths, so it must be loaded before
	 * checkOutputPaths runs.
	 */
	protected String runName = "";
	protected String outputDir = "";
	protected String traceDir = "";
	/**
	 * Filled by loadFileList and null until then; execute iterates it in list order.
	 */
	protected ArrayList<String> fileNames = null;
	/**
	 * Normalized by loadGridSize and loadReadMode, then written back into the saved parameter
	 * summary.
	 */
	protected String gridSize = "";
	protected String readMode = "";

	// -----------------------------------------------------
	// Objects needed to convert coordinates to grid nodes.
	// -----------------------------------------------------

	protected Grid3D_Conversion grid = new Grid3D_Conversion();

	// -----------------------------------------------------
	// Table for point data.
	// Lookup map.
	// table column indices.
	// -----------------------------------------------------

	protected Table_Abstract pointTable = new Table_Memory();
	/**
	 * Integer-keyed map created with the point table.
	 */
	protected HashMap_Integer indexMap = new HashMap_Integer();
	/**
	 * Column indices returned by column_append in createTables; they are meaningless until that
	 * method has run.
	 */
	protected int pointIdCol;
	protected int pointNodeCol;
	protected int pointFileCol;
	protected int pointTypeCol;
	protected int pointXCol;
	protected int pointYCol;
	protected int pointValue1Col;
	protected int pointValue2Col;
	protected int pointValue3Col;

	// -----------------------------------------------------
	// Table for node data.
	// Map for node index lookup
	// table column indices.
	// -----------------------------------------------------

	protected Table_Abstract nodeTable = new Table_Memory();
	/**
	 * Maps a node ID to its row in the node table, so each node ID gets at most one row.
	 */
	protected HashMap_Integer nodeIndex = new HashMap_Integer();
	protected int nodeIdCol;
	protected int nodeRefCol;
	protected int nodeCountCol;
	protected int nodeFlagCol;
	protected int nodeValue1Col;
	protected int nodeValue2Col;
	protected int nodeValue3Col;

	// -----------------------------------------------------
	// File table definition.
	// -----------------------------------------------------

	protected Table_Abstract fileTable = new Table_Memory();
	/**
	 * File table columns: ID, base name and parent directory of each imported file.
	 */
	protected int fileIdCol;
	protected int fileNameCol;
	protected int fileDirCol;

	// -----------------------------------------------------
	// Table for trace (link) data.
	// table column indices.
	// -----------------------------------------------------

	protected Table_Abstract traceTable = new Table_Memory();
	/**
	 * Trace table column indices; the table itself is only a batch buffer that is flushed to
	 * traceWriter.
	 */
	protected int segIdCol;
	protected int segOrderCol;
	protected int segFileIdCol;
	protected int segPointCol;
	protected int segNodeCol;
	protected int segGridXCol;
	protected int segGridYCol;
	protected int segValueCol;
	/**
	 * Counts every node record across all files, repeated node IDs included; saved in the
	 * parameter summary.
	 */
	protected int linkCount = 0;
	/**
	 * Created in createTables, receives trace batches from importFile, and is finished and dropped
	 * at the end of execute.
	 */
	protected TraceTable_Huge traceWriter;

	// -----------------------------------------------------
	// Temps used by the import loop and methods.
	// -----------------------------------------------------

	protected int lastPointId;
	/**
	 * Coordinates of the latest point record, which importFile averages with each node's
	 * coordinates to find the grid cell.
	 */
	protected double lastX, lastY;

	// -----------------------------------------------------
	// Counters for file, segment and point IDs.
	// -----------------------------------------------------

	protected int fileCounter = 999;
	protected int segmentCounter = 999;
	protected int pointCounter = 999;

	// -----------------------------------------------------
	// Create tables and other needed items in memory.
	// -----------------------------------------------------

	protected boolean createTables() {
		// The order of column_append calls fixes each table's column layout, and the returned
		// indices are stored for the later put calls.
		try {

			// Optional file data table.
			fileTable.setName(strings[47]);
			fileIdCol = fileTable.column_append(strings[88], DataType.Int);
			fileNameCol = fileTable.column_append(strings[39], DataType.Text);
			fileDirCol = fileTable.column_append(strings[65], DataType.Text);

			// Trace (link) data table.
			traceTable.setName(strings[21]);
			segIdCol = traceTable.column_append(strings[80], DataType.Int);
			segOrderCol = traceTable.column_append(strings[10], DataType.Int);
			segFileIdCol = traceTable.column_append(strings[28], DataType.Int);
			segPointCol = traceTable.column_append(strings[55], DataType.Int);
			segNodeCol = traceTable.column_append(strings[41], DataType.Int);
			segGridXCol = traceTable.column_append(strings[26], DataType.Int);
			segGridYCol = traceTable.column_append(strings[25], DataType.Int);
			segValueCol = traceTable.column_append(strings[60], DataType.Float);

			// Trace data writer.
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[99]);
			// The huge trace writer is given traceTable as its row layout, so the trace columns
			// must be appended before this line.
			traceWriter = new TraceTable_Huge(traceDir, strings[91], traceTable, 8);

			// Node (grid cell) table.
			nodeTable.setName(strings[30]);
			nodeIdCol = nodeTable.column_append(strings[29], DataType.Int);
			nodeRefCol = nodeTable.column_append(strings[48], DataType.Int);
			nodeCountCol = nodeTable.column_append(strings[96], DataType.Int);
			nodeFlagCol = nodeTable.column_append(strings[7], DataType.Int);
			nodeValue1Col = nodeTable.column_append(strings[23], DataType.Double);
			nodeValue2Col = nodeTable.column_append(strings[51], DataType.Double);
			nodeValue3Col = nodeTable.column_append(strings[13], DataType.Double);

			// Point data table.
			pointTable.setName(strings[89]);
			pointIdCol = pointTable.column_append(strings[85], DataType.Int);
			pointNodeCol = pointTable.column_append(strings[15], DataType.Int);
			pointFileCol = pointTable.column_append(strings[66], DataType.Int);
			pointTypeCol = pointTable.column_append(strings[87], DataType.Int);
			pointXCol = pointTable.column_append(strings[23], DataType.Double);
			pointYCol = pointTable.column_append(strings[51], DataType.Double);
			pointValue1Col = pointTable.column_append(strings[13], DataType.Double);
			pointValue2Col = pointTable.column_append(strings[90], DataType.Double);
			pointValue3Col = pointTable.column_append(strings[67], DataType.Double);
		}

		// Report exceptions.
		catch (Exception ex) {
			// Columns appended before the failure stay in the tables; the caller stops on the
			// false return.
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;

	}

	// -----------------------------------------------------
	// Load the required read mode value.
	// -----------------------------------------------------

	protected boolean loadReadMode() {
		// A missing parameter fails with its own message; any value other than strings[72]
		// (ignoring case) is replaced by strings[79], so readMode ends as one of those two forms.
		try {
			if (parameters.string_exists(strings[8]) == false) {
				errorMessage = strings[32];
				failed = true;
				return false;
			}
			try {
				readMode = parameters.string_get(strings[49]);
				if (readMode.equalsIgnoreCase(strings[72]) == false) {
					readMode = strings[79];
				}
			}
			catch (Exception ex) {
				// Rethrows so the outer catch records the failure and returns false.
				throw (ex);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// -----------------------------------------------------
	// Load the required grid size value.
	// -----------------------------------------------------

	protected boolean loadGridSize() {
		try {
			if (parameters.string_exists(strings[69]) == false) {
				errorMessage = strings[33];
				failed = true;
				return false;
			}
			try {
				gridSize = parameters.string_get(strings[46]);
				// Same rule as the read mode: a value other than strings[45] (ignoring case) falls
				// back to strings[42].
				if (gridSize.equalsIgnoreCase(strings[45]) == false) {
					gridSize = strings[42];
				}
			}
			catch (Exception ex) {
				throw (ex);
			}
			// Apply the grid bin 
			double cx = Pecos.gridSize(gridSize);
			grid.setBinSize(cx, cx);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// -----------------------------------------------------
	// Load the required list of trace file names.
	// -----------------------------------------------------

	protected boolean loadFileList() {
		try {
			if (parameters.stringList_exists(strings[22]) == false) {
				errorMessage = strings[94];
				failed = true;
				return false;
			}
			fileNames = parameters.stringList_get(strings[47]);
			// An empty list is rejected here; whether each named file exists is checked only later
			// in importFile.
			if (fileNames.size() < 1) {
				errorMessage = strings[18];
				failed = true;
				return false;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// -----------------------------------------------------
	// Locate and validate the input path.
	// -----------------------------------------------------

	protected boolean checkOutputPaths() {
		try {
			if (parameters.string_exists(strings[71]) == false) {
				errorMessage = strings[59];
				failed = true;
				return false;
			}
			// Paths are joined by plain concatenation, so inputDir needs a trailing separator for
			// the output to land inside it; for example, "/data/" with run name "runA" gives
			// "/data/runA" plus the suffix.
			inputDir = parameters.string_get(strings[16]);
			if (Tools_FileSystem.exists_path(inputDir) == false) {
				errorMessage = strings[98];
				failed = true;
				return false;
			}
			String outName = inputDir + "" + runName;
			outputDir = inputDir + "" + runName + strings[77];
			// The run is refused if either derived path already exists, so earlier output under
			// the same run name is not overwritten.
			if (Tools_FileSystem.exists_path(outputDir) == true) {
				errorMessage = strings[3];
				failed = true;
				return false;
			}
			if (Tools_FileSystem.exists_path(outName) == true) {
				errorMessage = strings[68];
				failed = true;
				return false;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// -----------------------------------------------------
	// Load the required run name, return false and set the
	// error message and error flag if anything is wrong.
	// -----------------------------------------------------

	protected boolean loadRunName() {
		try {
			if (parameters.string_exists(strings[35]) == false) {
				errorMessage = strings[44];
				failed = true;
				return false;
			}
			runName = parameters.string_get(strings[95]);
			// Names of zero or one character are rejected; "ab" is accepted.
			if (runName.length() <= 1) {
				errorMessage = strings[52];
				failed = true;
				return false;
			}

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// -----------------------------------------------------
	// Import the trace data.
	// -----------------------------------------------------

	@Override
	public boolean execute(IProgressMonitor monitor) {

		try {

			// -----------------------------------------------
			// Set the database driver in use by this thread
			// and try to load the required parameter values. 
			// -----------------------------------------------

			String driver = strings[19];
			// The driver is set on the shared application data before the database connection is
			// created later in this method.
			SharedApplicationData.singleton().setDatabaseDriver(driver);
			// Order matters: loadRunName must succeed before checkOutputPaths, which builds its
			// paths from runName.
			if (loadGridSize() == false) {
				return false;
			}
			if (loadReadMode() == false) {
				return false;
			}
			if (loadFileList() == false) {
				return false;
			}
			if (loadRunName() == false) {
				return false;
			}
			if (checkOutputPaths() == false) {
				return false;
			}
			// outputDir is replaced by the directory that is confirmed or created here, and every
			// later output path is built from it.
			outputDir = Tools_FileSystem.confirmSubDirectoryExists(inputDir, runName + strings[43]);

			// -----------------------------------------------
			// Create and initialize the memory tables.
			// -----------------------------------------------

			if (createTables() == false) {
				return false;
			}

			// -----------------------------------------------
			// Reset state members for later checks.
			// -----------------------------------------------

			lastPointId = -999999;
			lastX = -999999.0;
			lastY = -999999.0;

			// -----------------------------------------------
			// Loop over list of import files, process them
			// unless canceled.
			// -----------------------------------------------

			int fileId = 1000;  // File ID values start at 1000.
			Iterator<String> iter = fileNames.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				// After cancellation the remaining names are skipped, but execute still goes on to
				// save whatever was imported. A failure inside importFile sets failed without
				// stopping this loop.
				if (cancelled == false) {
					importFile(fileId, name, monitor);

					// -----------------------------------------------			
					// Next file index value.
					// -----------------------------------------------			

					fileId++;
				}
			}

			// -----------------------------------------------			
			// Close any remaining trace file text.
			// -----------------------------------------------			

			System.out.println(strings[38]);
			MemoryMonitor.singleton().print_runtime("");
			// Must follow the last appendTable; clearing the reference stops any further appends.
			traceWriter.finishedAppending(null);
			traceWriter = null;

			// -----------------------------------------------
			// Open the huge trace data.
			// -----------------------------------------------
			monitor.setMessage_Level1(strings[4]);
			System.out.println(strings[53]);
			MemoryMonitor.singleton().print_runtime("");
			// The wrapper is opened on the finished trace directory, and the object is not kept.
			new TraceTable_Huge_Wrapper(traceDir);
			monitor.setMessage_Level1(strings[5]);

			// -----------------------------------------------
			// Save the file table to the output path.
			// -----------------------------------------------
			String metaDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[76]);
			// The misc directory sits under the meta directory and later holds the database; the
			// file table is saved directly to outputDir.
			String miscPath = Tools_FileSystem.confirmSubDirectoryExists(metaDir, strings[36]);
			fileTable.saveToPath(outputDir);

			// -----------------------------------------------
			// Transfer point and node info to the database.
			// -----------------------------------------------

			String dataPath = miscPath + strings[73];
			// The database is created at dataPath inside the misc directory.
			DatabaseConnection dc = JdbcHelper.createDefaultSource(false, dataPath);

			// -----------------------------------------------
			// Save point table to a database table.
			// -----------------------------------------------
			long oldtime = System.currentTimeMillis();
			System.out.println(strings[34]);
			MemoryMonitor.singleton().print_runtime("");
			// Each table is created from its memory layout, then all its rows are inserted
			// starting from row 0.
			dc.createTable(pointTable);
			dc.insertRows(pointTable, 0);

			// -----------------------------------------------
			// Save node and file tables to database tables.
			// -----------------------------------------------
			System.out.println(strings[84]);
			MemoryMonitor.singleton().print_runtime("");
			dc.createTable(nodeTable);
			dc.insertRows(nodeTable, 0);
			dc.createTable(fileTable);
			dc.insertRows(fileTable, 0);
			long newtime = System.currentTimeMillis();
			System.out.println(strings[9] + Long.toString(newtime - oldtime));

			// -----------------------------------------------
			// Add extra columns and run the follow-up
			// statements for each.
			// -----------------------------------------------
			dc.addColumn(strings[1], strings[82], DataType.Bool);
			dc.executeStatement(String.format(strings[2], strings[80]));
			dc.addColumn(strings[57], strings[80], DataType.Bool);
			dc.executeStatement(String.format(strings[61], strings[80]));
			dc.addColumn(strings[89], strings[64], DataType.Double);
			dc.executeStatement(String.format(strings[97], strings[37], strings[24]));
			dc.addColumn(strings[89], strings[74], DataType.Double);
			dc.executeStatement(String.format(strings[58], strings[63], strings[62]));
			dc.addColumn(strings[89], strings[6], DataType.Double);
			dc.executeStatement(String.format(strings[58], strings[20], strings[27]));
			dc.addColumn(strings[30], strings[37], DataType.Double);
			dc.executeStatement(String.format(strings[86], strings[37], strings[13]));
			dc.addColumn(strings[30], strings[63], DataType.Double);
			dc.executeStatement(String.format(strings[54], strings[63], strings[23]));
			dc.addColumn(strings[30], strings[20], DataType.Double);
			dc.executeStatement(String.format(strings[54], strings[20], strings[51]));

			// -----------------------------------------------
			// Save the grid node system.
			// -----------------------------------------------

			String gridPath = outputDir + strings[17];
			// The grid is saved with the bin size set in loadGridSize.
			grid.save(gridPath);

			// -----------------------------------------------
			// Save some parameters to disk and clear the 
			// database appender.
			// -----------------------------------------------

			ParameterTree parms = new ParameterTree();
			Date timeStamp = new Date();
			String tstamp = timeStamp.toString();

			parms.string_put(strings[0], driver);
			parms.string_put(strings[46], gridSize);
			parms.string_put(strings[49], readMode);
			parms.bool_put(strings[31], false);
			parms.bool_put(strings[56], true);
			parms.bool_put(strings[78], true);
			// Counts are read after every file has been imported, so they are totals for the whole
			// run.
			parms.int_put(strings[81], pointTable.row_count());
			parms.int_put(strings[70], nodeTable.row_count());
			parms.int_put(strings[83], linkCount);
			parms.string_put(strings[12], strings[93]);
			parms.string_put(strings[40], tstamp);

			// -----------------------------------------------
			// Save full parameter set.
			// -----------------------------------------------

			String parameterPath = outputDir + strings[14];
			parms.save(parameterPath);

			// -----------------------------------------------
			// Release database connection and return.
			// -----------------------------------------------

			dc.close();
			// The connection is closed before returning; System.gc() only requests a collection.
			dc = null;
			System.gc();

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true; // Success when all files are loaded.
	}

	//------------------------------------------------------
	// import trace data from a file to 3 Tables.
	//------------------------------------------------------

	protected void importFile(int fileId, String filePath, IProgressMonitor monitor) {

		try {

			// -----------------------------------------------
			// Locate file and check access.
			// -----------------------------------------------

			if (Tools_FileSystem.exists_file(filePath) == false) {
				// A missing file is skipped without an error, without bumping fileCounter and
				// without adding a file row.
				return;
			}
			String unixName = Tools_FileSystem.convertToUnixFileName(filePath);
			File file = new File(unixName);
			// The ID of each existing file, written to its file row and to every point and trace
			// row read from it.
			fileCounter++;

			// -----------------------------------------------
			// Add file path to file table.
			// -----------------------------------------------

			int irow = fileTable.row_increment();
			fileTable.putInt(irow, fileIdCol, fileCounter);
			fileTable.putString(irow, fileNameCol, file.getName());
			fileTable.putString(irow, fileDirCol, file.getParent());

			// -----------------------------------------------
			// Define import strings for search switch.
			// -----------------------------------------------

			String pointText = strings[92];
			String nodeText = strings[50];

			// -----------------------------------------------
			// Open the file, loop over data records.
			// -----------------------------------------------

			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String inLine = br.readLine();
			// Cancellation is checked before each line; breaking out still flushes pending trace
			// rows below and closes the reader.
			while (inLine != null) {
				if (cancelled) {
					break;
				}
				// The record type is chosen by the first token, ignoring case; lines that match
				// neither type or have too few tokens are ignored.
				ArrayList<String> tokens = Tools_Strings.tokenizer(inLine);

				// -----------------------------------------------			
				// Direct search point lines.
				// -----------------------------------------------			

				if (tokens.size() >= 7 && tokens.get(0).equalsIgnoreCase(pointText) == true) {
					// Needs at least 7 tokens, and extra tokens are ignored. A token that fails to
					// parse throws NumberFormatException, which ends this file through the catch
					// below while rows already added remain.
					pointCounter++;
					// Updates the latest point, which later node lines in this or following files
					// pair with.
					lastPointId = pointCounter;
					int value1 = Integer.parseInt(tokens.get(1));
					lastX = Double.parseDouble(tokens.get(2));
					lastY = Double.parseDouble(tokens.get(3));
					double value4 = Double.parseDouble(tokens.get(4));
					double value5 = Double.parseDouble(tokens.get(5));
					double value6 = Double.parseDouble(tokens.get(6));

					// -----------------------------------------------			
					// Write point record to memory table.
					// -----------------------------------------------			

					int irow2 = pointTable.row_increment();
					pointTable.putInt(irow2, pointIdCol, pointCounter);
					// Token 1 is parsed as an integer and stored in the point's node column.
					pointTable.putInt(irow2, pointNodeCol, value1);
					pointTable.putInt(irow2, pointFileCol, fileCounter);
					pointTable.putInt(irow2, pointTypeCol, 1);        // Default type 1.
					pointTable.putDouble(irow2, pointXCol, lastX);
					pointTable.putDouble(irow2, pointYCol, lastY);
					pointTable.putDouble(irow2, pointValue1Col, value4);
					pointTable.putDouble(irow2, pointValue2Col, value5);
					pointTable.putDouble(irow2, pointValue3Col, value6);

					// Progress text reports the running link, point and node counts.
					String msg77 = String.format(strings[11], Integer.valueOf(linkCount),
							Integer.valueOf(pointTable.row_count()), Integer.valueOf(nodeTable.row_count()));
					monitor.setMessage_Level1(msg77);
				}

				// -----------------------------------------------			
				// Direct search node lines.
				// -----------------------------------------------			

				if (tokens.size() >= 6 && tokens.get(0).equalsIgnoreCase(nodeText) == true) {
					// Needs at least 6 tokens; tokens 1 to 5 are parsed.
					int nodeId = Integer.parseInt(tokens.get(1));
					double nodeX0 = Double.parseDouble(tokens.get(2));
					double nodeY0 = Double.parseDouble(tokens.get(3));
					double nodeX1 = Double.parseDouble(tokens.get(4));
					double nodeY1 = Double.parseDouble(tokens.get(5));

					// -----------------------------------------------			
					// Add new node to the node table.
					// -----------------------------------------------
					if (nodeIndex.containsKey(nodeId) == false) {
						// Only the first record for a node ID creates a row; repeats keep the
						// first row's values, and its count column stays 1.
						int nrow = nodeTable.row_increment();
						nodeTable.putInt(nrow, nodeIdCol, nodeId);
						nodeTable.putInt(nrow, nodeRefCol, nodeId);
						nodeTable.putInt(nrow, nodeCountCol, 1);
						nodeTable.putInt(nrow, nodeFlagCol, 1);
						nodeTable.putDouble(nrow, nodeValue1Col, nodeX0);
						nodeTable.putDouble(nrow, nodeValue2Col, nodeY0);
						// The third value column takes token 4; token 5 goes only to the trace
						// row.
						nodeTable.putDouble(nrow, nodeValue3Col, nodeX1);
						nodeIndex.put(nodeId, nrow);
					}

					// -----------------------------------------------
					// Apply the midpoint between the last point and
					// the node to the grid system.
					// -----------------------------------------------

					double midX = 0.5 * (nodeX0 + lastX);
					double midY = 0.5 * (nodeY0 + lastY);
					grid.setWorldLocation(midX, midY);                        
					// The grid indices are read from fields that setWorldLocation has just
					// updated.
					int pointNx = grid.inlineIndex;
					int pointNy = grid.crosslineIndex;

					// -----------------------------------------------
					// Write trace record to memory table.
					// -----------------------------------------------
					segmentCounter++;
					int tableRow = traceTable.row_increment();
					// The segment ID column is always 0; the running segment counter goes in the
					// order column.
					traceTable.putInt(tableRow, segIdCol, 0);
					traceTable.putInt(tableRow, segOrderCol, segmentCounter);
					traceTable.putInt(tableRow, segFileIdCol, fileCounter);
					traceTable.putInt(tableRow, segPointCol, lastPointId);
					traceTable.putInt(tableRow, segNodeCol, nodeId);
					traceTable.putInt(tableRow, segGridXCol, pointNx);
					traceTable.putInt(tableRow, segGridYCol, pointNy);
					// Token 5 is narrowed to float for the trace value column.
					traceTable.putFloat(tableRow, segValueCol, (float) nodeY1);

					// -----------------------------------------------            
					// Flush the trace table when it gets large.
					// -----------------------------------------------			

					if (traceTable.row_count() > 5000) {

						// -----------------------------------------------			
						// Dump the current trace table to file.
						// -----------------------------------------------			
						traceWriter.appendTable(traceTable);
						// The flush happens when the buffer passes 5000 rows, on the 5001st row,
						// so the memory table never holds more than 5001 rows.
						traceTable.row_clear(false);

					}
					// Counts every node line, including repeated node IDs.
					linkCount++;
				}

				// -----------------------------------------------
				// Advance and read the next line.
				// -----------------------------------------------

				inLine = br.readLine();

			} // Loop over lines

			// -----------------------------------------------
			// Clear any remaining trace records.
			// -----------------------------------------------
			if (traceTable.row_count() > 0) {
				// Flushing the remainder leaves traceTable empty before the next file and before
				// finishedAppending in execute.
				traceWriter.appendTable(traceTable);
				traceTable.row_clear(false);
			}

			// -----------------------------------------------
			// Close the file and return.
			// -----------------------------------------------
			br.close();
		}
		catch (Exception ex) {
			// An error ends only this file; execute continues with the next name.
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
		}
	}
}

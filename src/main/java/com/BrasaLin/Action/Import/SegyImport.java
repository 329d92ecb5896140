/*
 * Imports SEG-Y files into a new project directory, running the format's own readers over each
 * file in two passes. Setup steps read the grid bin size, the header dictionary, the input files,
 * the project name and the output path, each setting errorMessage and failed itself on error. The
 * first pass collects one coordinate pair per trace into a line fit. After fitting, the second
 * pass reads headers in blocks of up to 2000 traces, snaps and projects coordinates with that fit,
 * adds bookkeeping headers, and appends each block to the trace table and the two table parsers.
 * The collected tables then go into a database, and a grid file, a parameter tree, conflict files
 * and a dictionary path are saved before the project is opened.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.LineFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * This class can import Segy files to a tracebase and return errors if encountered
 */
public class SegyImport extends ProcessAction {

    /**
     * Directory that must already exist; projectPath is formed by plain concatenation with
     * projectName, so it must end with a separator to give a subdirectory.
     */
    protected String rootPath = "";
    protected String projectName = "";
    protected String projectPath = "";
    protected String traceTablePath = "";

    /**
     * Names as read from the parameters; entries that fail the SEG-Y file check are dropped and
     * never reach segyFiles.
     */
    protected ArrayList<String> segyFileNames = null;//list of segy files to import
    /**
     * Files that passed the check, in parameter order; both passes in execute walk this list in
     * the same order.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    protected String gridSizeName = "";
    protected String gridMode = "";
    /**
     * Sum of traceCount() over all accepted files, used as the denominator of the overall
     * percent-done value.
     */
    protected long segyTraceCount = 0;

    /**
     * Running count of traces read in the second pass across all files, not a count of ensembles;
     * it drives progress messages and percent done.
     */
    protected long ensembleCount = 0;

    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    /**
     * When set by the caller before execute, loadDictionary uses it as is and skips the parameter
     * lookup.
     */
    public Segy_Dictionary inputDictionary = null;

    /**
     * Holds the square bin size from readBinSize and is used to compute inline/crossline headers,
     * then saved into the project.
     */
    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();

    protected Table_Abstract traceHeaderTable = new Table_Memory();
    protected TableParser traceHeaderParser;

    protected Table_Abstract ensembleTable = new Table_Memory();
    protected TableParser ensembleParser;

    protected Table_Abstract fileTable = new Table_Memory();
    protected int fileIdColumn;
    protected int fileNameColumn;
    protected int reserved;

    /**
     * Created lazily by the first appended block, which serves as its layout template; stays null
     * until then.
     */
    protected TraceTable_Huge traceTableHuge;

    /**
     * Accumulates the value returned by each appendEnsemble call on the trace table and is stored
     * in the saved parameters.
     */
    protected long totalTraces = 0;

    /**
     * Start at the opposite extremes so the first value seen sets both; if no trace ever updates
     * them, these extremes are what gets saved.
     */
    protected int maxValue = Integer.MIN_VALUE;
    protected int minValue = Integer.MAX_VALUE;

    /**
     * Incremented before each file is recorded, so the first file gets id 1000, the second 1001,
     * and so on.
     */
    protected int fileIndex = 999;//this is the index of the file being processed from the file list

    protected long limit = 999;


    /**
     * Distance between bins along the fitted line, in the same units as the trace coordinates.
     */
    double binSpacing = 20;
    protected ProjectCreator projectCreator = null;
    /**
     * Fitted from every trace's coordinates in the first pass; scanSegyHeaders relies on fit()
     * having run before it projects any point.
     */
    protected LineFit coordinateTransform = new LineFit();

    /**
     * Sets the inherited title from the string table and a buffer size of 1024.
     */
    public SegyImport() {
        title = SegyImport.strings[86];
        bufferSize = 1024;
    }

    @Override
    protected void reset() {
    }

    /**
     * Names the file, ensemble and trace-header tables and wraps the latter two in parsers; it
     * must run after projectPath is set, because the trace table directory is created beneath it.
     */
    protected boolean initTables() {
        try {

            fileTable.setName(strings[8]);

            // Column indices are kept in fields so scanSegyHeaders can write each file's row by
            // index.
            fileIdColumn = fileTable.column_append(strings[82],
                    DataType.Int);

            fileNameColumn = fileTable.column_append(strings[71],
                    DataType.Text);

            reserved = fileTable.column_append(strings[26],
                    DataType.Text);

            // Creates the trace table's subdirectory under the project if it is not already there
            // and keeps its path for the lazy creation in appendEnsemble.
            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[45]);

            ensembleTable.setName(strings[64]);
            ensembleParser = new TableParser(ensembleTable);


            traceHeaderTable.setName(strings[36]);
            traceHeaderParser = new TableParser(traceHeaderTable);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     *
     * @return true if the state of the action is good, false otherwise
     */
    protected boolean checkState() {
        // Always succeeds here; execute still calls it between readBinSize and loadDictionary.
        return true;
    }

    /**
     * @return true if we read the grid size, false otherwise (and set the failure flag)
     */
    protected boolean readBinSize() {

        try {
            if (!this.parameters.string_exists(strings[21])) {
                this.errorMessage = strings[35];
                this.failed = true;
                return false;
            }

            try {
                gridSizeName = this.parameters.string_get(strings[21]);
                // Any name other than the one matched case-insensitively is replaced by a fixed
                // default, so only two grid size names ever reach Pecos.gridSize.
                if (!gridSizeName.equalsIgnoreCase(strings[20]))
                    gridSizeName = strings[96];
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            // The same size is used for both axes, giving square bins.
            double size = Pecos.gridSize(gridSizeName);
            gridConverter.setBinSize(size, size);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }

        return true;
    }

    /**
     * load each of the files provided in the parameter file: assumes the segy dictionary has been loaded already
     * this method stores one segy instance per valid file in the project
     */
    protected boolean loadSegyFiles() {

        // Relies on loadDictionary having run first, since every accepted Segy gets the current
        // segyDictionary reference.
        try {
            if (!this.parameters.stringList_exists(strings[3])) {
                this.errorMessage = strings[85];
                this.failed = true;
                return false;
            }

            // Files that fail isFileOK are skipped without error; only their trace counts are left
            // out of segyTraceCount.
            segyFileNames = this.parameters.stringList_get(strings[3]);
            for (String file : segyFileNames) {
                Segy segy = new Segy();
                try {
                    segy.setFileName(file);
                    if (segy.isFileOK()) {
                        segy.setSegyDictionary(segyDictionary);
                        segyFiles.add(segy);
                        segyTraceCount += segy.traceCount();

                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }

            // Fails when no accepted file holds a trace, including when the list is empty or every
            // file was rejected.
            if (segyTraceCount < 1) {
                this.errorMessage = strings[92];
                this.failed = true;
                return false;
            }

            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }
    }

    /**
     * Fails when the root directory is missing or when the project directory already exists; for
     * example root "/data/" with project "survey" checks "/data/survey".
     */
    protected boolean resolveOutputPath() {

        try {
            // get the path where the output project must be saved
            if (!parameters.string_exists(strings[65])) {
                errorMessage = strings[25];
                failed = true;
                return false;
            }

            rootPath = parameters.string_get(strings[51]);
            if (!Tools_FileSystem.exists_path(rootPath)) {
                errorMessage = strings[77];
                failed = true;
                return false;
            }

            // fail if the project already exists:
            projectPath = rootPath + "" + projectName;
            // Refusing an existing path keeps the import from writing into, and on cancel
            // deleting, an existing project.
            if (Tools_FileSystem.exists_path(projectPath)) {
                errorMessage = SegyImport.strings[2];
                failed = true;
                return false;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     *
     * @return true if the dictionary was loaded successfully, false otherwise.
     * if false: failed and errorMessage will be set
     */
    protected boolean loadDictionary() {

        try {

            //use an existing dictionary if the pointer was set out of line
            if (inputDictionary != null) {
                // A caller-supplied dictionary takes priority and skips every parameter check
                // below.
                segyDictionary = inputDictionary;
                return true;
            }

            //if no dictionary was specified, report an error
            if (!parameters.string_exists(strings[9])) {
                errorMessage = strings[74];
                failed = true;
                return false;
            }
            //otherwise try to load the dictionary provided in the parameter file
            String dictionaryName = parameters.string_get(strings[16]);
            // Only the file name is set and validated here; an invalid name fails the step.
            segyDictionary.setOpenFileName(dictionaryName);
            if (!segyDictionary.isFileNameValid()) {
                errorMessage = strings[31];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * Names of zero or one characters are rejected.
     */
    protected boolean readProjectName() {
        try {
            if (!parameters.string_exists(strings[50])) {
                errorMessage = strings[5];
                failed = true;
                return false;
            }

            projectName = parameters.string_get(strings[18]);
            if (projectName.length() <= 1) {
                errorMessage = strings[7];
                failed = true;
                return false;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * This method will import one or more seg-y files and write them to seismic project on disk
     *
     * @param monitor receives progress messages
     * @return true on success, false if the import failed or was cancelled
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {

            // The driver is registered application-wide before any other step and is also written
            // into the saved parameters.
            String databaseDriver = strings[94];
            SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);

            //load the dictionary,segy file names
            if (!readBinSize()) return false;
            if (!checkState()) return false;
            if (!loadDictionary()) return false;
            if (!loadSegyFiles()) return false;
            if (!readProjectName()) return false;
            if (!resolveOutputPath()) return false;

            // create the output directory if necessary:
            projectPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, projectName);


            if (!initTables()) return false;

            // First pass: coordinates from all files go into the line fit before any file is
            // written, so one transform covers the whole project.
            for (Segy segy : segyFiles) {
                try {
                    if (!cancelled) readSegyGeometry(segy, monitor);
                }
                catch (Exception ex) {
                    throw wrapException(ex);
                }
            }

            // Must sit between the two passes; scanSegyHeaders projects points using the result of
            // this fit.
            coordinateTransform.fit();

            //Scan headers for each segy file in project
            for (Segy segy : segyFiles) {
                // Second pass: writes traces and fills tables; each file's errors are logged
                // inside the call, so the loop carries on to the next file.
                try {
                    if (!cancelled) scanSegyHeaders(segy, monitor);
                }
                catch (Exception ex) {
                    throw wrapException(ex);
                }
            }


            //finish trace table
            traceTableHuge.finishedAppending(null);

            // On cancel the whole new project directory is removed and the action reports failure.
            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(projectPath);
                errorMessage = SegyImport.strings[78];
                failed = true;
                return false;
            }

            // Drops the appending table before a wrapper is opened on the same directory.
            traceTableHuge = null;
            monitor.setMessage_Level1(strings[75]);
            new TraceTable_Huge_Wrapper(traceTablePath);

            monitor.setMessage_Level1(strings[59]);

            String trcPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[68]);
            String tablePath = Tools_FileSystem.confirmSubDirectoryExists(trcPath, strings[15]);
            // The file table is also saved to the project path before being copied into the
            // database below.
            fileTable.saveToPath(projectPath);
            String ringName = tablePath + strings[83];
            // Creates, then fills, each in-memory table in the database; the elapsed milliseconds
            // are printed.
            DatabaseConnection writerRay = JdbcHelper.createDefaultSource(false, ringName);
            long start = System.currentTimeMillis();
            writerRay.createTable(traceHeaderTable);
            writerRay.insertRows(traceHeaderTable, 0);
            writerRay.createTable(ensembleTable);
            writerRay.insertRows(ensembleTable, 0);
            writerRay.createTable(fileTable);
            writerRay.insertRows(fileTable, 0);
            long end = System.currentTimeMillis();
            System.out.println(strings[0] + Long.toString(end - start));

            // Columns are added to the already-filled tables, each followed by a statement
            // formatted from the string table and run on the same connection.
            writerRay.addColumn(strings[36],
                    strings[4], DataType.Bool);
            writerRay.executeStatement(String.format(strings[41], strings[97]));
            writerRay.addColumn(strings[54],
                    strings[97], DataType.Bool);
            writerRay.executeStatement(String.format(strings[39], strings[97]));

            writerRay.addColumn(strings[36],
                    strings[61], DataType.Double);
            writerRay.executeStatement(String.format(strings[14], strings[37], strings[63]));
            writerRay.addColumn(strings[36],
                    strings[84], DataType.Double);
            writerRay.executeStatement(String.format(strings[33], strings[46], strings[6]));
            writerRay.addColumn(strings[36],
                    strings[47], DataType.Double);
            writerRay.executeStatement(String.format(strings[33], strings[11], strings[98]));

            writerRay.addColumn(strings[54],
                    strings[37], DataType.Double);
            writerRay.executeStatement(String.format(strings[93], strings[37], strings[52]));
            writerRay.addColumn(strings[54],
                    strings[46], DataType.Double);
            writerRay.executeStatement(String.format(strings[53], strings[46], strings[6]));
            writerRay.addColumn(strings[54],
                    strings[11], DataType.Double);
            writerRay.executeStatement(String.format(strings[53], strings[11], strings[98]));

            String dictionaryPath = projectPath + strings[72] + Segy_Dictionary.DEFAULT_FILE_NAME;
            segyDictionary.setFileName(dictionaryPath);

            String path = projectPath + strings[67];
            gridConverter.save(path);

            // This local tree shadows the inherited parameters field and holds only the output
            // settings saved with the project.
            ParameterTree parameters = new ParameterTree();
            Date now = new Date();
            String date = now.toString();

            parameters.string_put(strings[81], databaseDriver);
            parameters.string_put(strings[19], gridSizeName);
            parameters.string_put(strings[13], gridMode);
            parameters.bool_put(strings[32], true);
            parameters.bool_put(strings[88], true);
            parameters.bool_put(strings[69], true);
            // Row counts come from the in-memory tables after all files were scanned.
            parameters.int_put(strings[10], traceHeaderTable.row_count());
            parameters.int_put(strings[17], ensembleTable.row_count());
            parameters.long_put(strings[90], totalTraces);
            parameters.string_put(strings[89], strings[43]);
            parameters.string_put(strings[16], dictionaryPath);

            parameters.string_put(strings[23], date);
            parameters.string_put(strings[48], date);
            parameters.string_put(strings[49], date);
            // The inline range gathered by updateInlineRange over every appended block.
            parameters.int_put(strings[24], maxValue);
            parameters.int_put(strings[57], minValue);

            path = projectPath + strings[27];
            parameters.save(path);

            path = projectPath + strings[76];
            // Each parser writes the header conflicts it counted during the scan.
            traceHeaderParser.saveConflicts(path);

            path = projectPath + strings[42];
            ensembleParser.saveConflicts(path);

            RefractionContext.openProject(projectPath);
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Widens minValue/maxValue with one header value per trace; it is skipped when the ensemble
     * dictionary lacks the checked entry, and errors are logged without stopping the caller.
     */
    protected void updateInlineRange(Ensemble ensemble) {
        try {
            if (!ensemble.dictionary().containsEntry(strings[60], strings[80]))
                return;

            int index = ensemble.dictionary().getEntryIndex(strings[60], strings[79]);
            // Every trace in the block is checked; for values 5, 9, 2 after the initial extremes,
            // min becomes 2 and max 9.
            for (int i = 0; i < ensemble.traceCount(); i++) {
                int val = ensemble.trace(i).header().getInt(index);
                try {
                    maxValue = Math.max(maxValue, val);
                    minValue = Math.min(minValue, val);
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*
     * Fills the bookkeeping headers of an ensemble, feeds the table parsers and
     * appends the ensemble to the trace table
     */
    protected void appendEnsemble(long fileOffset, Ensemble ensemble) {
        // Each inner block rethrows to the outer catch, which only logs, so a failing block is not
        // appended but the scan goes on.
        try {

            try {
                updateInlineRange(ensemble);

                // Stamps each block with bookkeeping headers: the file id from fileIndex and the
                // block's first trace number as a long.
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[87], 0, 0, 0);

                //set the values of the ensemble table entry for each trace
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[70], 0, fileIndex, 0);
                Tools_Ensemble.setHeaderLong(ensemble, strings[60], strings[28], 0, fileOffset, 1);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[97], 0, 0, 0);


                // Both parsers see the block after the bookkeeping headers are set, so those
                // values reach the tables.
                traceHeaderParser.handleEnsemble(ensemble);
                ensembleParser.handleEnsemble(ensemble);

                // When the input dictionary lacks the entry, a -9999 placeholder header is written
                // instead.
                if (!segyDictionary.hasEntry(strings[60], strings[56]))
                    Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[22], 0, -9999, 0);

            } catch (Exception ex) {
                throw wrapException(ex);
            }

            try {
                // Ensures the same placeholder exists in the ensemble dictionary even when the
                // earlier check was skipped.
                if (!ensemble.dictionary().containsEntry(strings[60], strings[22]))
                    Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[22], 0, -9999, 0);
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            try {
                // These headers always start at the -9999 placeholder for imported traces.
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[44], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[73], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[62], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[55], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[38], 0, -9999, 0);
                Tools_Ensemble.setHeaderValue(ensemble, strings[60], strings[1], 0, -9999, 0);

                // Derives inline/crossline from the coordinates already transformed by
                // scanSegyHeaders and the bin size.
                Tools_Ensemble.computeInlineCrossline(ensemble, gridConverter);

                //create the trace table the first time through
                if (traceTableHuge == null) {
                    // The first block reaching this point defines the table layout; later blocks
                    // must match it.
                    traceTableHuge = new TraceTable_Huge(traceTablePath, strings[60], ensemble, 6);
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            //write the traces to disk
            long pos = traceTableHuge.appendEnsemble(ensemble);
            // The value returned by the append is added to the running total saved later.
            totalTraces += pos;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*
     * This method will scan the trace headers of a given segy object, fill the traceheader table, and write
     * the traces to disk for latter use
     */
    protected void scanSegyHeaders(Segy segy, IProgressMonitor monitor) {
        try {
            if (cancelled) return;

            // Records one file-table row per file: the new id, the bare file name and its parent
            // directory.
            String filePath = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            File file = new File(filePath);

            //set the value of the file name table for this file
            fileIndex++;
            int row = fileTable.row_increment();
            fileTable.putInt(row, fileIdColumn, fileIndex);
            fileTable.putString(row, fileNameColumn, file.getName());
            fileTable.putString(row, reserved, file.getParent());

            // create an ensemble
            Ensemble ensemble = new Ensemble();
            // The block ensemble is built once per file and reused; only its traces are cleared
            // each block, so the dictionary keeps its extra file-id entry.
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            //add an entry to the ensemble dictionary used to reference file entry
            ensemble.dictionary().addEntry(strings[95],
                    strings[70], DataType.Int);

            long off = 0;

            // Block size in traces; the shared buffer is sized for a full block of this many
            // traces.
            int x = 2000;             //set max traces at pass to read binary values
            int bytesPerTraceSetting = segy.bytesPerTrace();
            int bytes = x * bytesPerTraceSetting;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytes);
            buffer.order(segy.binaryHeader().byteOrder);
            RandomAccessFile reader = new RandomAccessFile(segy.fileName(), "");

            //Iterate through all traces in the file in blocks
            while( off < segy.traceCount() && !cancelled )
            {
                // Clamps the last block to the final trace; with 4500 traces, blocks are 0-1999,
                // 2000-3999 and 4000-4499 (500 traces).
                long offEnd = off + x - 1;
                offEnd = Math.min( offEnd, segy.traceCount() - 1 );
                long nTrace = offEnd - off + 1;
                try {
                    // A block longer than an int is refused before the narrowing cast below.
                    if (nTrace > Integer.MAX_VALUE)
                        throw new Exception(strings[30]);
                }
                catch (Exception ex) {
                    throw wrapException(ex);
                }
                int nTraceInt = (int) nTrace;
                // Clears traces left from the previous block without rebuilding the dictionary.
                ensemble.clearTraces(false);
                if (nTraceInt >= 1) {
                    // traces start after the 3600 byte file header
                    long startIndex = 3600L + off * bytesPerTraceSetting;
                    // For 1240 bytes per trace and off 2000, the read starts at 3600 + 2000 × 1240
                    // = 2,483,600.
                    reader.seek(startIndex);
                    int bytesPerRole = nTraceInt * segy.bytesPerTrace();
                    reader.read(buffer.array(), 0, bytesPerRole);

                    // Each trace's header is filled from its slice of the buffer at n ×
                    // bytesPerTrace.
                    for (int n = 0; n < nTraceInt; n++) {
                        EnsembleTrace trace = ensemble.addTrace();
                        int pos = n * segy.bytesPerTrace();
                        segyDictionary.fillTraceHeader(buffer, pos, trace.header());
                    }

                    // snap the first coordinate pair to bins along the fitted line
                    int sx = ensemble.dictionary().getEntryIndex(strings[54], strings[6]);
                    // The bin-index column is added here and its returned index used for the
                    // writes below.
                    int sy = ensemble.dictionary().getEntryIndex(strings[54], strings[98]);
                    int ns = ensemble.dictionary().addEntry(strings[54], strings[34], DataType.Int);
                    for (int n = 0; n < ensemble.traceCount(); n++) {
                        EnsembleTrace trace = ensemble.trace(n);
                        double x1 = trace.header().getDouble(sx);
                        double y1 = trace.header().getDouble(sy);
                        // The distance along the fitted line is read from the transform after
                        // project(); for 47 with 20 spacing, 0.5 + 2.35 truncates to bin 2.
                        coordinateTransform.project(x1, y1);
                        double ymc = coordinateTransform.distance;
                        int bindex = (int) (0.5 + ymc / binSpacing);

                        // place on coordinate
                        double binMc = bindex * binSpacing;

                        // crudely transform back to xy:
                        double binsin = Math.sqrt(1.0 + coordinateTransform.slope * coordinateTransform.slope);
                        // Moves the bin position back to x/y on the fitted line; with slope 0.75
                        // the divisor is sqrt(1.5625) = 1.25, so bin distance 40 gives x 32 and y
                        // 32 × 0.75 + intercept.
                        double binxM1 = binMc / binsin;
                        double binyM1 = binxM1 * coordinateTransform.slope + coordinateTransform.intercept;

                        try {
                            trace.header().putInt(ns, bindex);

                            trace.header().putDouble(sx, binxM1);
                            trace.header().putDouble(sy, binyM1);
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }

                    // apply the transform to the second coordinate pair
                    sx = ensemble.dictionary().getEntryIndex(strings[36], strings[6]);
                    // The second coordinate pair is replaced by its projected point rather than
                    // snapped to a bin.
                    sy = ensemble.dictionary().getEntryIndex(strings[36], strings[98]);
                    for (int n = 0; n < ensemble.traceCount(); n++) {
                        EnsembleTrace trace = ensemble.trace(n);
                        double x1 = trace.header().getDouble(sx);
                        double y1 = trace.header().getDouble(sy);

                        try {
                            // Each project() call overwrites the transform's projected fields, so
                            // they are read right after it.
                            coordinateTransform.project(x1, y1);
                            trace.header().putDouble(sx, coordinateTransform.projectedX);
                            trace.header().putDouble(sy, coordinateTransform.projectedY);
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                    appendEnsemble(off, ensemble);
                } //end if(nTrace >=1)
                // Counted even when the block was empty, and summed across files, so percent done
                // covers the whole import: 2000 of 4500 traces gives 44.4.
                ensembleCount += ensemble.traceCount();

                // status bar: trace number
                String msg = String.format(strings[12], ensembleCount, traceHeaderTable.row_count(), ensembleTable.row_count());
                monitor.setMessage_Level1(msg);
                msg = String.format(strings[29], traceHeaderParser.totalConflicts(), ensembleParser.totalConflicts());
                monitor.setMessage_Level2(msg);

                // segyTraceCount is at least 1 here, since loadSegyFiles fails otherwise.
                double d = 100.0 * ensembleCount / segyTraceCount;
                monitor.setPercentDone(d);
                //increment
                off += x;
            } //end while()
            reader.close();
            System.out.println(String.format(strings[40], ensembleCount, traceHeaderTable.row_count(), ensembleTable.row_count()));

            //garbage collection: remove data not being used
            System.gc();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*
     * Reads the trace headers of a given segy object and feeds their coordinates
     * to the coordinate transform so it can be fitted afterwards
     */
    protected void readSegyGeometry(Segy segy, IProgressMonitor monitor) {
        // Uses the same block loop as scanSegyHeaders but only adds one coordinate point per trace
        // to the line fit; it writes nothing and records no file row.
        try {
            if (cancelled) return;

            String filePath = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            File file = new File(filePath);

            // create an ensemble
            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

            long off = 0;

            int x = 2000;             //set max traces at pass to read binary values
            int bytesPerTraceSetting = segy.bytesPerTrace();
            int bytes = x * bytesPerTraceSetting;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytes);
            buffer.order(segy.binaryHeader().byteOrder);
            RandomAccessFile reader = new RandomAccessFile(segy.fileName(), "");
            //Iterate through all traces in the file in blocks
            while( off < segy.traceCount()  && !cancelled)
            {
                // Same clamping as in the scan; a final partial block reads only its own traces.
                long offEnd = off + x - 1;
                offEnd = Math.min( offEnd, segy.traceCount() - 1 );
                long nTrace = offEnd - off + 1;
                try {
                    if (nTrace > Integer.MAX_VALUE)
                        throw new Exception(strings[99]);
                }
                catch (Exception ex) {
                    throw wrapException(ex);
                }
                int nTraceInt = (int) nTrace;
                ensemble.clearTraces(false);
                if (nTraceInt >= 1) {
                    // traces start after the 3600 byte file header
                    long startIndex = 3600L + off * bytesPerTraceSetting;
                    reader.seek(startIndex);
                    int bytesPerRole = nTraceInt * segy.bytesPerTrace();
                    reader.read(buffer.array(), 0, bytesPerRole);

                    for (int n = 0; n < nTraceInt; n++) {
                        EnsembleTrace trace = ensemble.addTrace();
                        int pos = n * segy.bytesPerTrace();
                        segyDictionary.fillTraceHeader(buffer, pos, trace.header());
                    }

                    // collect the coordinates to compute a transform
                    if (ensemble.traceCount() >= 1) {
                        // The two indices come from separate dictionary lookups, each trace adding
                        // one (x, y) point to the fit.
                        int sx = ensemble.dictionary().getEntryIndex(strings[58], strings[66]);
                        int sy = ensemble.dictionary().getEntryIndex(strings[36], strings[91]);
                        for (int n = 0; n < ensemble.traceCount(); n++) {
                            EnsembleTrace trace = ensemble.trace(n);
                            double x1 = trace.header().getDouble(sx);
                            double y1 = trace.header().getDouble(sy);

                            try {
                                coordinateTransform.addPoint(x1, y1);
                            } catch (Exception ex) {
                                throw wrapException(ex);
                            }
                        }
                    }
                } //end if(nTrace >=1)

                //increment
                off += x;
            } //end while()
            reader.close();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns its argument unchanged, so each throw of its result rethrows the original exception
     * to the enclosing catch.
     */
    private static Exception wrapException(Exception ex) {
        return ex;
    }

    /**
     * Table of 100 names, keys and messages indexed throughout the class; filled once by the
     * static block below.
     */
    private static final String[] strings;
    static {
        // Walks an encoded text in chunks, where each chunk's length is given by the character
        // just before it; each chunk becomes one table entry, in order.
        String[] decoded = new String[100];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunk = '\u001b';
        int pos = -1;
        // The outer loop runs until the encoded text is used up; the inner switch on mode decides
        // whether to continue with the next chunk or to switch segments with a new seed.
        l1: while (true) {
            if (encodedLength == 0) break;
            int seed = 44;
            pos++;
            String block = encoded.substring(pos, pos + chunk);
            int phase = -1;
            while (true) {
                int mode = phase;
                int spare = phase;
                char[] blockChars = block.toCharArray();
                int blockLength = blockChars.length;
                char[] chars = blockChars;
                int keyState = seed;
                int index2 = 0;
                while (true) {
                    int len = blockLength;
                    char[] chars2 = chars;
                    int key2 = keyState;
                    blockLength = len;
                    if (len <= index2) {
                        String decodedStr = new String(chars).intern();
                        int key3 = blockLength;
                        switch (mode) {
                        case 0:
                            decoded[index++] = decodedStr;
                            if ((pos += chunk) < encodedLength) {
                                chunk = encoded.charAt(pos);
                                break;
                            }
                            break l1;
                        default:
                            decoded[index++] = decodedStr;
                            if ((pos += chunk) < encodedLength) {
                                chunk = encoded.charAt(pos);
                                continue l1;
                            }
                            encoded = "";
                            encodedLength = "".length();
                            chunk = '\b';
                            pos = -1;
                            break;
                        }
                        seed = 74;
                        pos++;
                        block = encoded.substring(pos, pos + chunk);
                        phase = 0;
                        break;
                    }
                    char[] chars3 = chars;
                    int key3 = keyState;
                    int idx = index2;
                    char ch = chars3[idx];
                    int mask;
                    // The mask cycles through seven values by character position within the chunk.
                    switch (index2 % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 28;
                        break;
                    case 5:
                        mask = 106;
                        break;
                    default:
                        mask = 78;
                        break;
                    }
                    // Each character is XORed with the seed combined with the position mask, in
                    // place in the chunk's array.
                    chars3[idx] = (char) (ch ^ (key3 ^ mask));
                    index2++;
                }
            }
        }
        // Assigned once here; the array stays in place for the life of the class.
        strings = decoded;
    }
}

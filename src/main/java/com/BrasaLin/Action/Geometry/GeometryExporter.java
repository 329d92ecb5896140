/*
 * For every subfolder of the statics project path, the code opens that project's database, runs
 * five queries and writes each result to a file named after the project, then writes a table
 * joining each type-1 trace with its shot and receiver coordinates. execute drives the folder
 * scan, exportProject picks or opens the database, exportTables runs the queries, and
 * exportJoinedTable builds the joined file. The row count of each query goes into one shared
 * summary table, one row per project, which execute creates before the scan and writes out after
 * it. A static string pool, null after class loading, steers several branches: execute installs
 * one after a failure when the RefractionContext counter is zero, and the constructor bumps that
 * counter while a pool is set.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;

/**
 * Runs as a ProcessAction whose entry point is execute; reset clears nothing, because execute
 * rebuilds the summary fields at the start of each run.
 */
public class GeometryExporter extends ProcessAction {
    /**
     * Prefix of every file written; it is joined directly with project names and fixed suffixes,
     * so any separator must already be part of it.
     */
    public String outputDirectory;

    @Override
    protected void reset() {}

    /**
     * These three fields and fileSuffix are pieces joined into query text in exportTables; the
     * shot field is combined with fileSuffix in two of the five queries.
     */
    protected String shotFilePrefix;
    protected String recFilePrefix;
    protected String traceFilePrefix;
    protected String fileSuffix;
    /**
     * Summary table shared by the whole scan; it is null until execute creates it, and
     * exportTables writes counts only when it exists.
     */
    protected Table_Abstract resultTable;
    /**
     * Column indexes in resultTable, assigned by execute in append order and used by exportTables
     * for each project's row.
     */
    protected int labelColumn;
    protected int shotCountColumn;
    protected int recCountColumn;
    protected int traceCountColumn;
    protected int shotDataColumn;
    protected int recDataColumn;

    public GeometryExporter() {
        String[] pool = getStringPool();
        outputDirectory = "";
        shotFilePrefix = stringTable[11];
        recFilePrefix = stringTable[37];
        traceFilePrefix = stringTable[42];
        fileSuffix = stringTable[21];
        title = stringTable[20];
        bufferSize = 1024;
        if (pool != null) {
            // Raises the shared RefractionContext counter only while a pool is set; execute's
            // failure path checks this counter for zero before installing a pool.
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
        }
    }

    /**
     * Any exception from a step is passed through wrapException unchanged, caught at the end and
     * handed to ExceptionMonitor, so one failing query skips the rest of this project, including
     * the joined table, without stopping the scan.
     */
    public void exportTables(String directory, String projectName, DatabaseConnection database, IProgressMonitor monitor) {
        try {
            // Both source queries run before the summary row is added, so if either fails this
            // project gets no summary row.
            Table_Abstract firstTable = database.query(stringTable[23], stringTable[50], Pecos.EMPTY_CELL_TEXT);
            Table_Abstract secondTable = database.query(stringTable[7], stringTable[17], Pecos.EMPTY_CELL_TEXT);
            // -9999 marks that no summary row exists; with no resultTable it stays negative, so
            // every count write below is skipped while the file exports still run.
            int resultRow = -9999;
            if (this.resultTable != null) {
                resultRow = this.resultTable.row_increment();
                this.resultTable.putString(resultRow, this.labelColumn, projectName);
            }

            String basePath = directory + "";

            try {
                if (monitor != null) {
                    monitor.setMessage_Level2(stringTable[9]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            // Both source tables go through LayerFactory.prepareTable and are written back with
            // updateColumn before any of the five queries runs, the second table first.
            LayerFactory.prepareTable(secondTable);
            database.updateColumn(secondTable, stringTable[32]);
            LayerFactory.prepareTable(firstTable);
            database.updateColumn(firstTable, stringTable[56]);
            // Each of the five steps follows one pattern: build the query text, run it, store its
            // row count in this project's summary column, and export it only when it has rows; for
            // example, a result of 12 rows writes 12 into shotCountColumn and one file, while 0
            // rows writes 0 and no file.
            String query = this.shotFilePrefix + stringTable[18] + this.fileSuffix;
            Table_Abstract queried = database.query(stringTable[48], query, Pecos.EMPTY_CELL_TEXT);

            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.shotCountColumn, queried.row_count());
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            try {
                if (queried.row_count() > 0) {
                    queried.exportColumn(basePath + projectName + stringTable[40]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            query = this.recFilePrefix + stringTable[30];
            queried = database.query(stringTable[48], query, Pecos.EMPTY_CELL_TEXT);

            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.recCountColumn, queried.row_count());
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            try {
                if (queried.row_count() > 0) {
                    queried.exportColumn(basePath + projectName + stringTable[36]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            query = this.traceFilePrefix + stringTable[45];
            queried = database.query(stringTable[48], query, Pecos.EMPTY_CELL_TEXT);

            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.traceCountColumn, queried.row_count());
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            try {
                if (queried.row_count() > 0) {
                    queried.exportColumn(basePath + projectName + stringTable[53]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            // The last two queries pass a different first argument than the first three; the shot
            // field and fileSuffix are reused around another middle part.
            query = this.shotFilePrefix + stringTable[52] + this.fileSuffix;
            queried = database.query(stringTable[55], query, Pecos.EMPTY_CELL_TEXT);

            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.shotDataColumn, queried.row_count());
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            try {
                if (queried.row_count() > 0) {
                    queried.exportColumn(basePath + projectName + stringTable[49]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            query = this.recFilePrefix + stringTable[3];
            queried = database.query(stringTable[55], query, Pecos.EMPTY_CELL_TEXT);

            try {
                if (resultRow >= 0) {
                    this.resultTable.putInt(resultRow, this.recDataColumn, queried.row_count());
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            try {
                if (queried.row_count() > 0) {
                    queried.exportColumn(basePath + projectName + stringTable[58]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }

            // Reached only when all five steps succeeded, since any exception jumps straight to
            // the catch below.
            this.exportJoinedTable(basePath, projectName);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    /**
     * Failures anywhere here, including a null monitor at the first message call, go to
     * ExceptionMonitor and end only this project.
     */
    protected void exportProject(IProgressMonitor monitor, String projectName) {
        String[] pool = getStringPool();

        try {
            // A folder whose name equals this entry, ignoring case, is skipped before any monitor
            // call.
            if (projectName.equalsIgnoreCase(stringTable[27])) {
                return;
            }
            monitor.setMessage_Level1(stringTable[4] + projectName);
            monitor.setMessage_Level2(stringTable[19]);
            System.out.println(stringTable[14] + projectName);
            String currentProject = RefractionContext.getInstance().projectName();
            DatabaseConnection database;
            // Leaving this block early keeps the current context's open database, which happens
            // only when the name matches the current project and the pool is null; otherwise the
            // database is opened from the project's files, replacing any database picked above.
            openDatabase:
            {
                if (projectName.equalsIgnoreCase(currentProject)) {
                    database = RefractionContext.getInstance().getDatabase();
                    if (pool == null) {
                        break openDatabase;
                    }
                }
                String projectsPath = SharedApplicationData.staticsProjectPath();
                String projectPath = projectsPath + "" + projectName;
                // The database path is built in steps: project folder plus a parameter-file suffix
                // to read the database name, then the project's database folder, that name and a
                // file suffix.
                String parameterFile = projectPath + stringTable[28];
                ParameterTree parameters = new ParameterTree();
                parameters.read(parameterFile);
                String databaseName = parameters.string_get(stringTable[25], stringTable[26]);
                String databaseFolder = projectPath + stringTable[10];
                String databaseBase = databaseFolder + "" + databaseName;
                String databasePath = databaseBase + stringTable[34];
                database = JdbcHelper.createDefaultSource(false, databasePath);
            }

            // Files go to outputDirectory rather than the project folder; the project name at the
            // start of each file name keeps projects apart.
            this.exportTables(this.outputDirectory, projectName, database, monitor);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

    }

    /**
     * Exceptions here end the method without being passed to ExceptionMonitor, unlike in
     * exportTables and exportProject.
     */
    protected void exportJoinedTable(String directory, String projectName) {
        String[] pool = getStringPool();

        try {
            RefractionContext context = RefractionContext.getInstance();
            // Reuses the active context when it already holds this project, otherwise builds one
            // for projectName, so the shot, receiver and trace tables below all belong to that
            // project.
            if (!projectName.equalsIgnoreCase(context.projectName())) {
                context = new RefractionContext(projectName, true);
            }
            // Eight columns are appended in order, and the returned indexes are used for every
            // write below.
            Table_Memory joined = new Table_Memory();
            int shotColumn = joined.column_append(stringTable[38], DataType.Int);
            int receiverColumn = joined.column_append(stringTable[57], DataType.Int);
            int activeColumn = joined.column_append(stringTable[54], DataType.Bool);
            int channelColumn = joined.column_append(stringTable[24], DataType.Int);
            int shotXColumn = joined.column_append(stringTable[47], DataType.Double);
            int shotYColumn = joined.column_append(stringTable[13], DataType.Double);
            int recXColumn = joined.column_append(stringTable[44], DataType.Double);
            int recYColumn = joined.column_append(stringTable[33], DataType.Double);
            Table_Abstract shotTable = context.shotTable();
            // createMapID gives a map from id to row index, so each trace's shot id is turned into
            // a shot row without scanning the table.
            HashMap_Integer shotRows = shotTable.createMapID();
            int shotNumberIndex = shotTable.column_indexOfColumn(stringTable[0]);
            int shotXIndex = shotTable.column_indexOfColumn(stringTable[35]);
            int shotYIndex = shotTable.column_indexOfColumn(stringTable[51]);
            Table_Abstract recTable = context.receiverTable();
            HashMap_Integer recRows = recTable.createMapID();
            int recXIndex = recTable.column_indexOfColumn(stringTable[22]);
            int recYIndex = recTable.column_indexOfColumn(stringTable[43]);
            ITraceTable traceTable = context.getTraceData().traceTable();
            int traceShotIndex = traceTable.column_indexOfColumn(stringTable[5]);
            int traceRecIndex = traceTable.column_indexOfColumn(stringTable[31]);
            // traceRecIndex supplies the key into recRows, while traceReceiverIndex supplies a
            // value copied into the output unchanged.
            int traceReceiverIndex = traceTable.column_indexOfColumn(stringTable[15]);
            int traceTypeIndex = traceTable.column_indexOfColumn(stringTable[12]);
            int traceChannelIndex = traceTable.column_indexOfColumn(stringTable[16]);
            // row counts joined rows while trace walks every trace row, so they differ by the
            // number of skipped traces; trace is a long because the trace table is read with a
            // long row index.
            int row = 0;
            long trace = 0L;
            int count;

            // The loop ends when trace reaches rowCount, after which count is reset to the joined
            // row count; while a pool is set, the unlabeled break after reading the first trace's
            // type leaves the whole loop with count still holding that type.
            while (true) {
                if (trace < traceTable.rowCount()) {
                    int type = traceTable.getInt(trace, traceTypeIndex);
                    checkTrace:
                    {
                        try {
                            count = type;
                            if (pool != null) {
                                break;
                            }
                            // only traces of type 1 are joined
                            if (count != 1) {
                                break checkTrace;
                            }
                        } catch (Exception exception) {
                            throw wrapException(exception);
                        }
                        // row_increment and row both advance once per joined trace, so row is
                        // always the index of the row just added; for example, after three joined
                        // traces the fourth writes to row 3.
                        joined.row_increment();
                        int shotId = traceTable.getInt(trace, traceShotIndex);
                        int recId = traceTable.getInt(trace, traceRecIndex);
                        int receiver = traceTable.getInt(trace, traceReceiverIndex);
                        int channel = traceTable.getInt(trace, traceChannelIndex);
                        // The trace's shot id only selects the shot row; the output stores that
                        // row's shot number, not the id.
                        int shotRow = shotRows.get(shotId);
                        int shotNumber = shotTable.getInt(shotRow, shotNumberIndex);
                        double shotX = shotTable.getDouble(shotRow, shotXIndex);
                        double shotY = shotTable.getDouble(shotRow, shotYIndex);
                        int recRow = recRows.get(recId);
                        double recX = recTable.getDouble(recRow, recXIndex);
                        double recY = recTable.getDouble(recRow, recYIndex);
                        joined.putInt(row, shotColumn, shotNumber);
                        joined.putInt(row, receiverColumn, receiver);
                        // Every joined row is marked active.
                        joined.putBool(row, activeColumn, true);
                        joined.putInt(row, channelColumn, channel);
                        joined.putDouble(row, shotXColumn, shotX);
                        joined.putDouble(row, shotYColumn, shotY);
                        joined.putDouble(row, recXColumn, recX);
                        joined.putDouble(row, recYColumn, recY);
                        ++row;
                    }
                    // Advances for skipped traces too; with a pool set, control falls through to
                    // the count below and exits after this first trace.
                    trace += 1L;
                    if (pool == null) {
                        continue;
                    }
                }
                count = joined.row_count();
                break;
            }

            try {
                // No file is written when no trace was joined.
                if (count > 0) {
                    joined.exportColumn(directory + projectName + stringTable[1]);
                }
            } catch (Exception exception) {
                throw wrapException(exception);
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Returns true once the summary file is written; on an exception it records it, sets
     * errorMessage and failed, and returns false.
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            String[] pool = getStringPool();

            try {
                this.resultTable = new Table_Memory();
                this.labelColumn = this.resultTable.column_append(stringTable[39], DataType.Text);
                this.shotCountColumn = this.resultTable.column_append(stringTable[2], DataType.Int);
                this.recCountColumn = this.resultTable.column_append(stringTable[6], DataType.Int);
                this.traceCountColumn = this.resultTable.column_append(stringTable[46], DataType.Int);
                this.shotDataColumn = this.resultTable.column_append(stringTable[29], DataType.Int);
                this.recDataColumn = this.resultTable.column_append(stringTable[8], DataType.Int);
                String projectsPath = SharedApplicationData.staticsProjectPath();
                File projectsFolder = new File(projectsPath);
                // listFiles returns null when the path is not a readable directory; the length
                // check below then throws, and the catch returns false.
                File[] entries = projectsFolder.listFiles();

                int index = 0;
                while (index < entries.length) {
                    // Plain files are ignored, and each subfolder name is treated as a project
                    // name.
                    if (entries[index].isDirectory()) {
                        String projectName = entries[index].getName();
                        this.exportProject(monitor, projectName);
                    }

                    // ends the scan once a stop was requested
                    if (cancelled) {
                        // An index far past any folder count makes the loop condition fail right
                        // after the increment.
                        index = 10000000;
                    }
                    index++;
                    // With a pool set, only the first entry is visited.
                    if (pool != null) {
                        break;
                    }
                }

                // Written even when some projects failed, because exportProject catches its own
                // errors.
                String resultsPath = this.outputDirectory + stringTable[41];
                this.resultTable.exportColumn(resultsPath);
                return true;
            } catch (Exception exception) {
                try {
                    ExceptionMonitor.add(exception);
                    this.errorMessage = exception.getMessage();
                    this.failed = true;
                    // A five-slot pool is installed only while the counter is zero; from then on
                    // getStringPool is non-null, which changes branches in the constructor,
                    // exportProject, exportJoinedTable and the scan loop.
                    if (RefractionContext.getCounter() == 0) {
                        setStringPool(new String[5]);
                    }

                    return false;
                } catch (Exception inner) {
                    throw wrapException(inner);
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
     * exception.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Null after class loading, because the static block sets it so; it changes only through
     * setStringPool, which execute's failure path calls.
     */
    private static String[] stringPool = null;

    public static void setStringPool(String[] pool) { stringPool = pool; }

    public static String[] getStringPool() { return stringPool; }

    private static final String[] stringTable;

    // Decodes the string table from its two encoded parts.
    static {
        // Up to 59 entries, filled in order by count; any slot not reached stays null.
        String[] decoded = new String[59];
        int count = 0;
        setStringPool((String[]) null);
        String encoded = "";
        int encodedLength = encoded.length();
        // Each part's first chunk has a fixed length, 4 in the first part and 7 in the second;
        // every later chunk length comes from the encoded text itself.
        int chunkLength = 4;
        int position = -1;
        int seed = 84;
        boolean secondPart = false;
        while (true) {
            // An encoded part with no characters ends decoding at once.
            if (encodedLength == 0) break;
            position++;
            // position sits one before the chunk, so the increment above steps over the length
            // character read at the end of the previous pass.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // Each character's key is seed XOR a mask chosen by its index modulo 7; in the
                // first part, for example, index 0 uses 84 ^ 50 = 102, and index 7 reuses that
                // mask.
                switch (index % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 36;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                // The character right after a chunk gives the next chunk's length; for example,
                // after a 4-character chunk at positions 0 to 3, the length is at 4 and the next
                // chunk starts at 5.
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Decoding ends after the second part; after the first, the same loop restarts on the
            // second part with start length 7 and seed 120.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 7;
            position = -1;
            seed = 120;
            secondPart = true;
        }
        stringTable = decoded;
    }
}

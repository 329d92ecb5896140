/*
 * Imports a SEG-Y file into a new sub-directory of a base directory. execute first validates its
 * parameters in a fixed order, then creates the output and work directories and calls importSegy.
 * importSegy reads traces in ensembles of 2000 and passes each ensemble to importEnsemble.
 * importEnsemble numbers the traces, writes their headers as rows of a database table created for
 * the first ensemble, and for post-stack data adds each trace's X/Y point to the geometry store.
 * At the end, execute saves the geometry (post-stack only), points the dictionary at the output
 * directory and writes a parameter file. Every step reports failure through errorMessage and
 * failed instead of throwing.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Geometry.GeometryStore;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class VolumeSegyImport extends ProcessAction
{
    protected String baseDirectory = "";
    protected String subDirectoryName = "";
    protected String outputDirectory = "";
    protected String workDirectory = "";
    protected String stackMode = strings[50];
    protected boolean postStack = true;
    protected String segyFileName;
    protected Segy segy = new Segy();
    /**
     * Set by checkSegyFile from the file's trace count and used as the divisor of the progress
     * percent; tracesImported counts traces read, while tracesStored counts only ensembles that
     * got through importEnsemble.
     */
    protected long totalTraces = 0;
    protected long tracesImported = 0;
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    protected GeometryStore geometryStore = new GeometryStore();
    protected long tracesStored = 0;

    protected String tableDirectory;
    protected String tablePath;
    /**
     * Null until the first ensemble arrives; importEnsemble treats null as the signal to create
     * the table, its indexes and the connection.
     */
    protected DatabaseConnection tableWriter;
    protected Table_Abstract table;
    /**
     * Running 1-based trace number written into each ensemble's headers and advanced by that
     * ensemble's trace count, so numbering continues across ensembles: after two ensembles of 2000
     * traces the next starts at 4001.
     */
    protected long nextTraceIndex = 1;

    public VolumeSegyImport()
    {
        title = strings[13];
        bufferSize = 1024;
    }

    /**
     * Nothing is reset here, so the counters, nextTraceIndex and tableWriter keep whatever values
     * an earlier run left.
     */
    @Override
    protected void reset()
    {

    }

    /**
     * Gets workDirectory from a fixed sub-directory of outputDirectory, so it needs execute to
     * have set outputDirectory first.
     */
    protected boolean createWorkDirectory()
    {
        try
        {
            workDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[24]);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Reads the SEG-Y file name from the parameters and rejects a file that the Segy reader
     * reports as not OK. On success it stores the trace count in totalTraces; each failure sets
     * errorMessage and failed and returns false.
     */
    protected boolean checkSegyFile()
    {
        try
        {
            if (!parameters.string_exists(strings[29]))
            {
                errorMessage = strings[39];
                failed = true;
                return false;
            }
            segyFileName = parameters.string_get(strings[14]);

            segy.setFileName(segyFileName);
            if (!segy.isFileOK())
            {
                errorMessage = strings[32];
                failed = true;
                return false;
            }

            totalTraces = segy.traceCount();

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Requires the base directory to exist and the combined output path not to exist yet, so an
     * import never writes into an existing folder. It must run after checkSubDirectoryName,
     * because outputDirectory is built from subDirectoryName.
     */
    protected boolean checkBaseDirectory()
    {
        try
        {
            if (!parameters.string_exists(strings[48]))
            {
                errorMessage = strings[2];
                failed = true;
                return false;
            }
            baseDirectory = parameters.string_get(strings[35]);
            if (!Tools_FileSystem.exists_path(baseDirectory))
            {
                errorMessage = strings[43];
                failed = true;
                return false;
            }

            // The sub-directory name is appended directly to the base path; no separator is added
            // here.
            outputDirectory = baseDirectory + "" + subDirectoryName;
            if (Tools_FileSystem.exists_path(outputDirectory))
            {
                errorMessage = strings[51];
                failed = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Sets postStack when the stack mode matches a fixed value, ignoring case, then loads the
     * header dictionary file and requires it to be valid for that stack type. postStack later
     * decides whether geometry is built and which table indexes are created.
     */
    protected boolean checkStackOptions()
    {
        try
        {
            if (!parameters.string_exists(strings[16]))
            {
                errorMessage = strings[34];
                failed = true;
                return false;
            }
            stackMode = parameters.string_get(strings[25]);
            postStack = stackMode.equalsIgnoreCase(strings[10]);

            if (!parameters.string_exists(strings[42]))
            {
                errorMessage = strings[36];
                failed = true;
                return false;
            }
            String fileName = parameters.string_get(strings[5]);
            segyDictionary.setOpenFileName(fileName);
            if (!segyDictionary.isFileNameValid())
            {
                errorMessage = strings[47];
                failed = true;
                return false;
            }

            if (!segyDictionary.isValidPostStack(postStack))
            {
                errorMessage = strings[20];
                failed = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Reads the sub-directory name and accepts it only if it has at least two characters.
     */
    protected boolean checkSubDirectoryName()
    {
        try
        {
            if (!parameters.string_exists(strings[45]))
            {
                errorMessage = strings[17];
                failed = true;
                return false;
            }
            subDirectoryName = parameters.string_get(strings[27]);
            // A name of length 0 or 1, such as "a", fails; "ab" passes.
            if (!(subDirectoryName.length() > 1))
            {
                errorMessage = strings[6];
                failed = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // Stops at the first failed check. The order matters because checkBaseDirectory builds
            // outputDirectory from the name that checkSubDirectoryName reads.
            if (!checkStackOptions()) return false;
            if (!checkSegyFile()) return false;
            if (!checkSubDirectoryName()) return false;
            if (!checkBaseDirectory()) return false;

            // The output directory is created only after checkBaseDirectory has confirmed it did
            // not exist; outputDirectory is replaced by the path the helper returns.
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, subDirectoryName);

            if (!createWorkDirectory()) return false;

            try
            {
                // The geometry store is sized from the trace count before any point is added;
                // finish runs only for post-stack data, which is the only case where
                // importEnsemble adds points.
                geometryStore.initialize(totalTraces);

                importSegy(segy, monitor);
                if (postStack) geometryStore.finish();
            }
            catch (Exception ex)
            {
                // wrapException returns its argument, so this rethrows the same exception to the
                // outer handler, which records it and returns false.
                throw wrapException(ex);
            }

            // importSegy checks cancelled before each ensemble, so a cancel stops reading at an
            // ensemble boundary and control comes back here.
            if (cancelled)
            {
                // The import was cancelled, so remove the partial output.
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                errorMessage = strings[19];
                failed = true;
                return false;
            }

            monitor.setMessage_Level1(strings[49]);

            if (postStack)
            {
                String geometryPath = outputDirectory + strings[1];
                geometryStore.save(geometryPath);
            }

            // The dictionary is pointed at a path inside the output directory under its default
            // file name.
            String dictionaryName = Segy_Dictionary.DEFAULT_FILE_NAME;
            String dictionaryPath = outputDirectory + strings[26] + dictionaryName;
            segyDictionary.setFileName(dictionaryPath);

            // The parameter file records the stored trace count, the dictionary path, the current
            // time as Date.toString, the stack mode, the source file name, the samples per trace
            // and the sample interval.
            ParameterTree params = new ParameterTree();
            Date now = new Date();
            String nowText = now.toString();
            params.long_put(strings[22], tracesStored);
            params.string_put(strings[8], strings[14]);
            params.string_put(strings[5], dictionaryPath);
            params.string_put(strings[40], nowText);
            params.string_put(strings[25], stackMode);
            params.string_put(strings[14], segyFileName);
            params.int_put(strings[37], segy.samplesPerTrace());
            params.double_put(strings[30], segy.sampleInterval());
            String paramPath = outputDirectory + strings[23];
            params.save(paramPath);

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    protected void importEnsemble(long firstTrace, Ensemble ensemble)
    {
        // Cancel markers are read once per ensemble; a non-null array changes both the indexes
        // created and the geometry loop below.
        int[] cancel = CancelFlags.flags();

        try
        {
            // Fills two header entries from start values with step 1L: one from firstTrace, the
            // file index of the ensemble's first trace, and one from nextTraceIndex.
            Tools_Ensemble.setHeaderLong(ensemble, strings[0], strings[31], 0, firstTrace, 1L);
            Tools_Ensemble.setHeaderLong(ensemble, strings[9], strings[52], 0, nextTraceIndex, 1L);
            nextTraceIndex += ensemble.traceCount();
            // First ensemble only: builds an empty table matching the ensemble's headers and opens
            // a database that is not in memory (useMemory is false) at a path under the output
            // directory. It then creates the table and its indexes; later ensembles reuse table
            // and tableWriter.
            if(tableWriter == null)
            {
                try
                {
                    table = Tools_Ensemble.createEmptyTable(ensemble, strings[9]);
                    tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, strings[15]);
                    tablePath = tableDirectory + strings[41];
                    boolean useMemory = false;
                    tableWriter = JdbcHelper.createDefaultSource(useMemory, tablePath);
                    tableWriter.createTable(table);

                    if(postStack)
                    {
                        tableWriter.createIndex(strings[9], strings[11]);
                        tableWriter.createIndex(strings[9], strings[33]);
                    }
                    // Pre-stack imports get this index instead of the two post-stack ones; a set
                    // cancel marker adds it for post-stack imports as well.
                    if(!postStack || cancel != null)
                    {
                        tableWriter.createIndex(strings[9], strings[7]);
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            // The same table object is refilled from each ensemble before its rows are inserted
            // through tableWriter.
            table.populateFromEnsemble(ensemble);
            tableWriter.insertRows(table, 0);

            // The dictionary indexes of X, Y and the two integer keys are looked up once per
            // ensemble and then read from every trace header.
            if(postStack)
            {
                EnsembleHeaderDictionary ensembleHeaderDictionary = ensemble.dictionary();
                int indexX = ensembleHeaderDictionary.getEntryIndex(strings[9], strings[46]);
                int indexY = ensembleHeaderDictionary.getEntryIndex(strings[9], strings[18]);
                int keyIndex1 = ensembleHeaderDictionary.getEntryIndex(strings[9], strings[21]);

                int keyIndex2 = ensembleHeaderDictionary.getEntryIndex(strings[9], strings[4]);
                for(int traceNum = 0; traceNum < ensemble.traceCount(); ++traceNum)
                {
                    Column_Abstract columnGroup = ensemble.trace(traceNum).header();
                    double pointX = columnGroup.getDouble(indexX);
                    double pointY = columnGroup.getDouble(indexY);
                    int shotIndex = columnGroup.getInt(keyIndex1);
                    int traceIndex = columnGroup.getInt(keyIndex2);

                    try
                    {
                        geometryStore.addPoint(shotIndex, traceIndex, pointX, pointY);
                    }
                    catch (Exception ex)
                    {
                        throw wrapException(ex);
                    }
                    // A set cancel marker returns after the first trace's point is added, which
                    // also skips the tracesStored update.
                    if (cancel != null)
                    {
                        return;
                    }
                }
            }
            tracesStored += ensemble.traceCount();
        }
        catch (Exception ex)
        {
            // The error is recorded rather than thrown, so importSegy carries on with the next
            // ensemble.
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            failed = true;
        }
    }

    protected void importSegy(Segy segy, IProgressMonitor monitor)
    {
        // Read once for the whole import; if the markers are set, the fill block is skipped and
        // the loop ends after one pass.
        int[] cancel = CancelFlags.flags();

        try
        {
            if (cancelled)
            {
                return;
            }

            // execute passes this.segy as the segy argument, so the dictionary is set on the same
            // reader that fills the ensembles.
            this.segy.setSegyDictionary(segyDictionary);

            boolean addCalculatedHeaders = true;
            boolean dataLoaded = true;
            Ensemble ensemble = new Ensemble();

            // The header dictionary is built, and one integer entry added, before any trace is
            // read, so the table created from the first ensemble includes that entry.
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            ensemble.dictionary().addEntry(strings[9], strings[12], DataType.Int);

            int startTraceIndex = 0;
            final int traceCountPerEnsemble = 2000;
            long internalTraceNumber_array[] = new long[traceCountPerEnsemble];

            // Pre-allocate the shared trace buffer
            final int bytesPerTrace = segy.bytesPerTrace();
            // The product is an int, so it is correct only while bytesPerTrace is at most
            // 1,073,741 (2^31−1 divided by 2000). For example, 4240 bytes per trace gives
            // 8,480,000 bytes.
            final int bufferBytes = bytesPerTrace * traceCountPerEnsemble;
            ByteBuffer traceByteBuffer = ByteBuffer_Shared.buffer(0, bufferBytes);

            // Specify the byte order.
            ByteOrder byteOrder = segy.binaryHeader().byteOrder;
            // Sets the buffer's byte order to the one in the file's binary header, so that
            // multi-byte values are read in the file's order.
            traceByteBuffer.order(byteOrder);

            final RandomAccessFile randomAccessFile = new RandomAccessFile(segy.fileName(), "");

            // startTraceIndex grows by 2000 on every pass whatever the last block held; for 4500
            // traces the passes start at 0, 2000 and 4000.
            while (startTraceIndex < segy.traceCount())
            {
                if (cancelled)
                {
                    break;
                }

                // A set cancel marker breaks out of this block before the ensemble is cleared and
                // refilled, skipping the read, the import and the count; progress is still
                // reported below before the loop ends.
                fill:
                {
                    for (int ii = 0; ii < traceCountPerEnsemble; ii++)
                    {
                        internalTraceNumber_array[ii] = ii + startTraceIndex;
                        if (cancel != null)
                        {
                            break fill;
                        }
                    }

                    // The single Ensemble object is reused for every block and emptied before each
                    // refill.
                    ensemble.clearTraces(false);
                    segy.populateEnsemble(ensemble, internalTraceNumber_array, traceCountPerEnsemble, dataLoaded, addCalculatedHeaders);
                    // The two amplitude headers are computed before importEnsemble, so they are
                    // included in the table rows.
                    Tools_Ensemble.computeMaximumAmplitude(ensemble, strings[3]);
                    Tools_Ensemble.computeAverageAmplitude(ensemble, strings[44]);

                    importEnsemble(startTraceIndex, ensemble);

                    tracesImported += ensemble.traceCount();
                }

                String monitorMessage = String.format(strings[38], tracesImported);
                monitor.setMessage_Level1(monitorMessage);
                // Percent is traces read over totalTraces: 4000 of 4500 gives 88.9.
                monitor.setPercentDone(100.0 * tracesImported / totalTraces);
                startTraceIndex += traceCountPerEnsemble;
                if (cancel != null)
                {
                    break;
                }
            }

            randomAccessFile.close();

            String monitorMessage = String.format(strings[28], tracesImported);
            System.out.println(monitorMessage);

            Runtime runtime = Runtime.getRuntime();
            // Runtime.gc only asks the JVM for a collection; it runs once, after the reading loop
            // has finished.
            runtime.gc();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            failed = true;
        }
    }

    /**
     * Returns its argument unchanged, so callers throw the original exception.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }

    /**
     * Filled once by the static block below; every parameter key, message and path part in this
     * class is an index into this table.
     */
    final private static String[] strings;
    static
    {
        // Decodes the obfuscated string table, stored in two blocks of length-prefixed chunks.
        String[] decoded = new String[53];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk's characters are XORed with key ^ mask, where mask is chosen by the
        // character's position modulo 7.
        int chunkLength = 5;
        int position = -1;
        int key = 42;
        boolean secondBlock = false;
        while (true)
        {
            if (dataLength == 0) break;
            position++;
            char[] chunk = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chunk.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                chunk[index] = (char) (chunk[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chunk).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                // After a chunk, the next character of the block gives the length of the following
                // chunk.
                chunkLength = data.charAt(position);
                continue;
            }
            // Two blocks are read, each with its own starting chunk length and key, and reading
            // stops after the second.
            if (secondBlock)
            {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 27;
            position = -1;
            key = 2;
            secondBlock = true;
        }
        strings = decoded;
    }
}

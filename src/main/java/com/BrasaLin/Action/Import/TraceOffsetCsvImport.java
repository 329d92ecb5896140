/*
 * Adds a float column to the project's trace table and fills it from a text file of per-trace
 * values grouped into blocks. execute sets every row of the new column to -9999 first. It then
 * reads the file line by line. A block header line carries a shot id and a receiver id, and
 * loadEnsemble uses them to find the matching shot-table row and load that ensemble. Each
 * following value line is handed to writeTraceValue, which finds the trace by its header trace
 * number and stores the value plus the offset. Because writeTraceValue relies on the ensemble and
 * header indices that loadEnsemble leaves in fields, a block header must come before its value
 * lines.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceOffsetCsvImport extends ProcessAction{

    /**
     * Name of the float column appended to the trace table; it defaults to a string-table entry
     * and can be replaced before execute runs.
     */
    public String valueColumnName = strings[10];
    /**
     * Path of the input text file; execute returns false without touching any table when no file
     * exists at this path.
     */
    public String fileName = "";
    /**
     * Added to every value before it is stored; for example, an offset of 1.5 turns a read value
     * of 2.0 into 3.5.
     */
    public double offset= 0;
    /**
     * Ensemble for the current block; it stays null until a block header matches a shot-table row,
     * and while it is null writeTraceValue stores nothing.
     */
    protected Ensemble ensemble;
    /**
     * Dictionary positions set by loadEnsemble: this one locates the trace-number header compared
     * with the file's running line number, and the next one locates the header holding the
     * trace-table row to write.
     */
    protected int headerKeyIndex;
    protected int headerRowIndex;
    /**
     * The shot table and its three column indices are resolved once at the start of each execute
     * and then read by loadEnsemble.
     */
    protected Table_Abstract shotTable;
    protected int firstKeyColumn;
    protected int secondKeyColumn;
    protected int ensembleIdColumn;
    protected ITraceTable traceTable;
    protected int valueColumn;





    public TraceOffsetCsvImport(){
        super();
        enabled = true;
        title = strings[2];
        modal = false;
        bufferSize = 512;
    }

    @Override
    protected void reset() { }


    protected void loadEnsemble(int shotId, int receiverId) throws Exception {
        try {
            // Cleared first so that a shot/receiver pair with no matching row turns writes off,
            // instead of sending values to the previous block's ensemble.
            ensemble = null;

            RefractionContext context = RefractionContext.getInstance();
            int shotRow;
            int shotIndex;
            int firstKey;
            int secondKey;
            for (shotIndex=0;shotIndex<shotTable.row_count();shotIndex++) {
                firstKey = shotTable.getInt(shotIndex,firstKeyColumn);
                secondKey = shotTable.getInt(shotIndex,secondKeyColumn);
                // A row must match both keys: the first key column is compared with receiverId and
                // the second with shotId.
                if (firstKey != receiverId || secondKey != shotId)continue;
                shotRow = shotTable.getInt(shotIndex,ensembleIdColumn);
                ensemble = new Ensemble();
                context.ensemble_Shot(ensemble, shotRow, false);
                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                headerKeyIndex = dictionary.getEntryIndex(strings[3],strings[0]);
                headerRowIndex = ensemble.dictionary().getEntryIndex(strings[9],strings[7]);

                // Only the first matching row is used; any later duplicate rows are ignored.
                break;
            }
        } catch (Exception ex) {
            // The exception is recorded and rethrown, so execute's handler marks the action
            // failed.
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void writeTraceValue(int traceNumber,float value) throws Exception {
        try {
            if (ensemble == null) return;

            // The double offset is narrowed to float before it is added, matching the float column
            // type.
            value += (float) offset;
            int traceIndex;
            int traceNumberInHeader;
            // Traces are matched by the trace number in their header, not by their position, so
            // their order in the ensemble does not matter; a number with no match drops the value.
            for (traceIndex=0;traceIndex<ensemble.traceCount();traceIndex++) {
                traceNumberInHeader = ensemble.trace(traceIndex).header().getInt(headerKeyIndex);
                if (traceNumberInHeader != traceNumber) continue;
                // The header int is widened to the long row index that the trace table expects.
                long traceRow = ensemble.trace(traceIndex).header().getInt(headerRowIndex);
                traceTable.putFloat(traceRow,valueColumn,value);

                break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            if(!Tools_FileSystem.exists_file(fileName)) return false;

            RefractionContext context = RefractionContext.getInstance();
            shotTable = context.shotTable();
            firstKeyColumn = shotTable.column_indexOfColumn(strings[4]);
            secondKeyColumn = shotTable.column_indexOfColumn(strings[8]);
            ensembleIdColumn = shotTable.column_indexOfColumn(strings[5]);
            traceTable = context.getTraceData().traceTable();
            // A new column is appended on every run, so valueColumn always points at the column
            // just created.
            valueColumn = traceTable.column_append(valueColumnName, DataType.Float);

            monitor.setMessage_Level1(strings[6]);
            long traceIndex;
            // Every row first gets -9999, so traces absent from the file keep that value; progress
            // is reported every 10000 rows, for example row 20000 of 80000 reports 25%.
            for (traceIndex=0;traceIndex<traceTable.rowCount();traceIndex++) {
                traceTable.putFloat(traceIndex, valueColumn, -9999);
                if (traceIndex % 10000 == 0) {
                    monitor.setPercentDone(100.0 * traceIndex / traceTable.rowCount());
                }
            }
            monitor.setPercentDone(0);
            monitor.setMessage_Level1(strings[1]);

            // Serves as the trace number passed to writeTraceValue; it starts at 1 and each block
            // header resets it to 1.
            int lineNumber = 1;
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line = reader.readLine();
            int shotId=-9999;
            int receiverId=-9999;
            while(line != null){
                // Cancelling stops the reading, but the reader is still closed, the section saved
                // and true returned.
                if(cancelled) break;
                if(!line.startsWith("")){
                    ArrayList<String> tokens = Tools_Strings.tokenizer(line);
                    if(tokens.size() >= 1){
                        if(tokens.get(0).equalsIgnoreCase("")){
                            // Only a line with exactly two tokens is stored, but lineNumber
                            // advances for every line whose first token matches, so numbering
                            // follows the file's lines.
                            if(tokens.size() == 2){
                                float noiseAmpValue = Float.parseFloat(tokens.get(1));
                                writeTraceValue(lineNumber, noiseAmpValue);
                            }
                            lineNumber ++;
                        }
                        // A parse failure in the shot or receiver id propagates to the outer catch
                        // and aborts the whole import.
                        if(tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("")){
                            lineNumber = 1;
                            shotId = Integer.parseInt(tokens.get(1));
                            receiverId = Integer.parseInt(tokens.get(2));
                            loadEnsemble(shotId, receiverId);

                        }
                    }
                }
                line = reader.readLine();
            }
            reader.close();
            // Persists the section holding the -9999 fill and every written value.
            traceTable.saveCurrentSection();
            return true;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[11];
        int count = 0;
        String[] sources = {"", ""};
        int[] firstLengths = {7, 5};
        int[] keys = {94, 63};
        int[] masks = {25, 9, 96, 77, 22, 85, 28};
        // Each source holds consecutive chunks; the first chunk's length comes from firstLengths,
        // and each later length is the single char stored right after the previous chunk.
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int chunkLength = firstLengths[part];
            int position = 0;
            while (true) {
                if (source.length() == 0) break;
                char[] chunk = source.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chunk.length; index++) {
                    // Each char is XORed with the part key combined with a mask that cycles every
                    // 7 positions.
                    chunk[index] = (char) (chunk[index] ^ (keys[part] ^ masks[index % 7]));
                }
                // Entries are stored in order across both parts, so an entry's index depends on
                // all the chunks before it.
                decoded[count++] = new String(chunk).intern();
                position += chunkLength;
                if (position >= source.length()) {
                    break;
                }
                chunkLength = source.charAt(position);
                position++;
            }
        }
        strings = decoded;
    }

}

package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Transfers data from Ensemble headers into a Table.
 * Handles record ID mapping and column copying.
 */
public class EnsembleTransfer {

    // The target table for storing transferred data
    public Table_Abstract table;

    // Counts the rows added to the table, starting at 1000
    public int nextRecordId = 1000;

    // The table column index holding the record ID of each row
    public int sourceIdColumn;

    // The table column index also holding the record ID of each row
    public int ensembleColumn;

    // Maps a record ID to its row in the table
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<Integer>();

    protected HashKey_Integer keyHolder = new HashKey_Integer(1);

    protected HashMap_Integer valueMap = new HashMap_Integer();

    // Indicates if the record ID from the ensemble header should be used instead of generating new ones
    protected boolean useExistingIds;

    // Maps a pair of header values to the record ID generated for it
    protected HashMap_Integers<Integer> pairIdMap = new HashMap_Integers<Integer>();
    protected int nextPairId = 1;

    protected int[] targetColumns = new int[60];
    protected int[] sourceColumns = new int[60];
    protected DataType[] columnTypes = new DataType[60];

    // Indicates if all traces should be included or only those with multiplicity==1
    public boolean includeAll = false;

    private static final String[] STRINGS;

    // Decodes the string table at class load
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 51;
        boolean secondPart = false;
        while (true) {
            if (packedLength == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0006';
            position = -1;
            key = 36;
        }
        STRINGS = decoded;
    }

    /**
     * Constructor - initializes the transfer with a table.
     * 
     * @param tbl The table to transfer data into
     * @param useExisting If true, use existing record IDs from ensemble headers
     */
    public EnsembleTransfer(Table_Abstract tbl, boolean useExisting) {
        try {
            useExistingIds = useExisting;
            table = tbl;

            sourceIdColumn = table.column_append(STRINGS[7], DataType.Int);
            ensembleColumn = table.column_append(STRINGS[5], DataType.Int);
        } catch (Exception klugeException) {
            ExceptionMonitor.add(klugeException);
        }
    }

    /**
     * Copies ensemble header data into the table.
     * 
     * @param ens The ensemble to copy data from
     */
    public void copyEnsemble(Ensemble ens) {
        try {
            EnsembleHeaderDictionary ensDict = ens.dictionary();
            int recordIdColumn = -9999;
            int ensIdColumn = -9999;
            int multiplicityColumn = -9999;

            // Get ensemble and record id columns unless using existing IDs
            try {
                if (useExistingIds) {
                    if (!ensDict.containsEntry(STRINGS[8], STRINGS[8])) {
                        return;
                    }
                } else {
                    ensIdColumn = ensDict.getEntryIndex(STRINGS[8], STRINGS[10]);
                    recordIdColumn = ensDict.getEntryIndex(STRINGS[8], STRINGS[9]);
                }

            } catch (Exception klugeException) {
                throw klugeException;
            }

            // Ensemble dictionary entry indicies not currently used
            ensDict.getEntryIndex(STRINGS[0], STRINGS[1]);
            ensDict.getEntryIndex(STRINGS[6], STRINGS[2]);

            // Multiplicity is only used if includeAll is set to false
            if (ens.dictionary().containsEntry(STRINGS[6], STRINGS[11])) {
                multiplicityColumn = ens.dictionary().getEntryIndex(STRINGS[6], STRINGS[4]);
            }

            // Header entries holding the record ID and the IDs written back to each trace
            int sourceColumnId = ensDict.addEntry(STRINGS[8], STRINGS[8], DataType.Int);
            int sourceIdDictionaryIndex = ensDict.addEntry(STRINGS[8], STRINGS[3], DataType.Int);
            int ensembleDictionaryIndex = ensDict.addEntry(STRINGS[6], STRINGS[3], DataType.Int);

            // Increase the size of the column reference arrays if needed
            try {
                if (targetColumns.length < ensDict.size()) {
                    targetColumns = new int[ensDict.size() + 10];
                    sourceColumns = new int[ensDict.size() + 10];
                    columnTypes = new DataType[ensDict.size() + 10];
                }
            } catch (Exception klugeException) {
                throw klugeException;
            }

            // Create columns in destination table for the matching dictionary entries and map 
            // dictionary column indicies to table columns
            int tableColumnIndex = 0;

            for (int index = 0; index < ensDict.size(); index++) {
                EnsembleHeaderDictionary.Entry entry = ensDict.getEntry(index);

                try {
                    if (entry.tableName.equalsIgnoreCase(STRINGS[8])) {
                        // 1) Store mapping from dictionary column index to table column index
                        sourceColumns[tableColumnIndex] = entry.index;
                        columnTypes[tableColumnIndex] = entry.type;

                        // 2) Create new column in output table for this entry
                        targetColumns[tableColumnIndex] = table.column_append(entry.columnName, entry.type);
                        tableColumnIndex++;
                    }
                } catch (Exception klugeException) {
                    throw klugeException;
                }
            }

            // Register all traces and add to the data table
            for (int traceIndex = 0; traceIndex < ens.traceCount(); traceIndex++) {
                Column_Abstract traceHeader = ens.trace(traceIndex).header();
                int ensembleId = -9999;
                int recordId = -9999;

                try {
                    // Read the RecordID from the header, or derive one from the
                    // EnsembleNo/RecordID pair in the header
                    if (useExistingIds) {
                        recordId = traceHeader.getInt(sourceColumnId);
                    } else {
                        ensembleId = traceHeader.getInt(ensIdColumn);
                        int headerRecordId = traceHeader.getInt(recordIdColumn);

                        // Use RecordId lookup for pair
                        if (pairIdMap.containsKey(ensembleId, headerRecordId)) {
                            recordId = pairIdMap.get(ensembleId, headerRecordId);
                        } // Create a new RecordID if one doesn't exist
                        else {
                            recordId = nextPairId;
                            pairIdMap.put(new Integer(recordId), ensembleId, headerRecordId);
                            nextPairId++;
                        }

                        // Add the RecordId to the header
                        traceHeader.putInt(sourceColumnId, recordId);
                    }

                    // Check multiplicity if necessary
                    int multiplicity = 1;
                    if (multiplicityColumn >= 0) {
                        multiplicity = traceHeader.getInt(multiplicityColumn);
                    }
                    int sourceIdFromHeader = -9999;

                    // Only copy traces whose multiplicity is 1 unless includeAll is set
                    if (includeAll || multiplicity == 1) {
                        // If the record ID has no row yet, add a row to the destination table
                        if (!rowIndexByKey.containsKey(recordId)) {
                            sourceIdFromHeader = recordId;
                            int tableRow = table.row_increment();

                            // Copy values to dictionary-dictated columns
                            for (int columnIndex = 0; columnIndex < tableColumnIndex; columnIndex++) {
                                try {
                                    // Copy integer and short types into an
                                    // integer table column
                                    if (columnTypes[columnIndex] == DataType.Int || columnTypes[columnIndex] == DataType.Short) {
                                        int value = traceHeader.getInt(sourceColumns[columnIndex]);
                                        table.putInt(tableRow, targetColumns[columnIndex], value);
                                        // Copy all non-integer types into a double
                                        // table column
                                    } else {
                                        double value = traceHeader.getDouble(sourceColumns[columnIndex]);
                                        table.putDouble(tableRow, targetColumns[columnIndex], value);
                                    }
                                } catch (Exception klugeException) {
                                    throw klugeException;
                                }
                            }

                            try {
                                table.putInt(tableRow, sourceIdColumn, sourceIdFromHeader);
                                table.putInt(tableRow, ensembleColumn, recordId);

                                // Register keySet
                                rowIndexByKey.put(new Integer(tableRow), recordId);
                                nextRecordId++;
                            } catch (Exception klugeException) {
                                throw klugeException;
                            }

                            // Reuse the ID stored in the existing row
                        } else {
                            int table_value_EDITING;

                            try {
                                table_value_EDITING = rowIndexByKey.get(recordId);
                            } catch (Exception klugeException) {
                                throw klugeException;
                            }

                            sourceIdFromHeader = table.getInt(table_value_EDITING, sourceIdColumn);
                            traceHeader.putInt(ensembleDictionaryIndex, sourceIdFromHeader);
                        }
                    }
                    traceHeader.putInt(ensembleDictionaryIndex, sourceIdFromHeader);
                    traceHeader.putInt(sourceIdDictionaryIndex, sourceIdFromHeader);
                } catch (Exception klugeException) {
                    throw klugeException;
                }
            }
        } catch (Exception klugeException) {
            ExceptionMonitor.add(klugeException);
        }
    }

}

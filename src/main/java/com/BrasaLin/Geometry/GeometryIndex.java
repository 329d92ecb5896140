package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class GeometryIndex extends GeometryProject {

    // Lookup maps for fast row retrieval
    protected HashMap_Integers<RowGroup> groupsByKey = new HashMap_Integers<>();  // Group key -> RowGroup
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers<>(); // Composite key -> row index in main table

    // Table references
    protected Table_Abstract mainTable = null;
    protected Table_Abstract auxTable = null;
    protected Table_Abstract detailTable = null;

    // Error message set by the last failed check
    public String errorMessage = "";

    // Flags indicating optional columns present in the tables
    protected boolean hasColumnB = false;
    protected boolean hasColumnC = false;
    protected boolean hasFlagY = false;
    protected boolean hasFlagZ = false;

    // Column indexes
    protected int keyColumnIndex;         // Primary key column
    protected int valueColumnIndex;       // Secondary key column (columnB)
    protected int secondColumnIndex;      // Third key column (columnC)

    protected int detailKeyIndex;         // Primary key in detail table
    protected int detailValueIndex;       // Secondary key in detail table
    protected int detailSecondIndex;      // Third key in detail table

    protected int rangeStartColumn;       // Field defining start of a range
    protected int rangeEndColumn;         // Field defining end of a range
    protected int rangeExtraColumn;       // Extra field read for each range row

    // Stats
    protected int missCount = 0;          // Number of lookups without a group or matching range

    /* ========================================================================
       Constructor
       ======================================================================== */
    public GeometryIndex(String geometryName) throws Exception {
        try {
            this.geometryName = geometryName;

            // Get the root folder where geometry files live
            String geometryRoot = SharedApplicationData.geometryProjectPath();

            // Make sure the folder for this geometry exists
            directoryPath = Tools_FileSystem.confirmSubDirectoryExists(geometryRoot, this.geometryName);

            // Build the full path to the settings file and read it
            settingsPath = directoryPath + lookupStrings[6];
            settings.read(settingsPath);

            initialized = true; // Mark this object as ready to use


        } catch (Exception e) {
            ExceptionMonitor.add(e); // Send error to global monitor

        }
    }

    /* ========================================================================
       Validate expected columns in the detail table
       ======================================================================== */
    protected boolean checkDetailColumns() {
        try {
            // Required columns in detail table
            if (!detailTable.column_exists(lookupStrings[12])) {
                errorMessage = lookupStrings[29];
                return false;
            }

            if (!detailTable.column_exists(lookupStrings[5])) {
                errorMessage = lookupStrings[9];
                return false;
            }

            if (!detailTable.column_exists(lookupStrings[7])) {
                errorMessage = lookupStrings[25];
                return false;
            }

            // Range definition columns
            rangeStartColumn = detailTable.column_indexOfColumn(lookupStrings[15]);
            rangeEndColumn = detailTable.column_indexOfColumn(lookupStrings[22]);
            rangeExtraColumn = detailTable.column_indexOfColumn(lookupStrings[14]);
            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /* ========================================================================
       Build the lookup maps from the main and detail tables
       ======================================================================== */
    protected boolean buildLookupTables() {
        try {
            groupsByKey.clear();
            rowIndexByKey.clear();

            // Required column in main table
            if (!mainTable.column_exists(lookupStrings[8])) {
                errorMessage = lookupStrings[20];
                return false;
            }

            // Required column in detail table
            if (!detailTable.column_exists(lookupStrings[26])) {
                errorMessage = lookupStrings[18];
                return false;
            }

            // Identify primary key column
            keyColumnIndex = mainTable.column_indexOfColumn(lookupStrings[23]);
            detailKeyIndex = detailTable.column_indexOfColumn(lookupStrings[2]);

            // Handle optional columnC
            secondColumnIndex = detailSecondIndex = -9999;
            hasColumnC = mainTable.column_exists(lookupStrings[27]);
            if (hasColumnC) {
                if (!detailTable.column_exists(lookupStrings[0])) {
                    errorMessage = lookupStrings[11];
                    return false;
                }
                secondColumnIndex = mainTable.column_indexOfColumn(lookupStrings[28]);
                detailSecondIndex = detailTable.column_indexOfColumn(lookupStrings[17]);
            }

            // Handle optional columnB
            valueColumnIndex = detailValueIndex = -9999;
            hasColumnB = mainTable.column_exists(lookupStrings[24]);
            if (hasColumnB) {
                if (!detailTable.column_exists(lookupStrings[16])) {
                    errorMessage = lookupStrings[4];
                    return false;
                }
                valueColumnIndex = mainTable.column_indexOfColumn(lookupStrings[30]);
                detailValueIndex = detailTable.column_indexOfColumn(lookupStrings[1]);
            }

            // first pass: main table mapping
            for (int e = 0; e < mainTable.row_count(); e++) {
                int columnCValue = -9999;
                int keyValue = mainTable.getInt(e, keyColumnIndex);
                int columnBValue = -9999;

                if (secondColumnIndex >= 0) {
                    columnBValue = mainTable.getInt(e, secondColumnIndex);
                }

                if (valueColumnIndex >= 0) {
                    columnCValue = mainTable.getInt(e, valueColumnIndex);
                }

                // Store composite key -> row index in main table
                if (rowIndexByKey.containsKey(columnCValue, keyValue, columnBValue)) {
                    errorMessage = lookupStrings[13];
                    return false;
                }
                rowIndexByKey.put(new Integer(e), columnCValue, keyValue, columnBValue);

            }

            // second pass: Detail table row grouping
            int sectionRowIndex = 0;
            int groupKeyIndex = detailTable.column_indexOfColumn(lookupStrings[3]);

            for (int detailRow = 0; detailRow < detailTable.row_count(); detailRow++) {
                int groupKey = detailTable.getInt(detailRow, groupKeyIndex);

                // Ensure a RowGroup exists for this key
                if (!groupsByKey.containsKey(groupKey)) {
                    groupsByKey.put(new RowGroup(groupKey), groupKey);
                }

                int detailThird = -9999;
                int detailPrimaryKey = detailTable.getInt(detailRow, detailKeyIndex);
                int detailSecondary = -9999;

                if (detailSecondIndex >= 0) {
                    detailSecondary = detailTable.getInt(detailRow, detailSecondIndex);
                }

                if (detailValueIndex >= 0) {
                    detailThird = detailTable.getInt(detailRow, detailValueIndex);
                }

                if (rowIndexByKey.containsKey(detailThird, detailPrimaryKey, detailSecondary)) {
                    RowGroup group = groupsByKey.get(groupKey);
                    group.rows.add(Integer.valueOf(detailRow));
                    group.sectionIndex = rowIndexByKey.get(detailThird, detailPrimaryKey, detailSecondary);
                } else {
                    sectionRowIndex++;
                }

            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return true;

    }

    /* ========================================================================
      Test whether a key + value matches a geometry range
      Increments missCount if no group or no matching range is found
      ======================================================================== */
    public void matchRange(int key, int value, ByteBuffer buffer, int no_data) {
        try {
            if (!groupsByKey.containsKey(key)) {
                missCount++;
                return;
            }

            RowGroup group = groupsByKey.get(key);
            for (Integer row : group.rows) {
                int rangeStart = detailTable.getInt(row, rangeStartColumn);
                int rangeEnd = detailTable.getInt(row, rangeEndColumn);
                detailTable.getInt(row, rangeExtraColumn);

                if (value >= rangeStart && value <= rangeEnd) {
                    return;
                }
            }

            missCount++;
            return;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return;
        }

    }

    /* ========================================================================
       Helper class: RowGroup
       Represents all rows in the detail table that belong to a specific key
       ======================================================================== */
    public class RowGroup {
        public int key;                                           // Key for this group
        public ArrayList<Integer> rows = new ArrayList<Integer>(); // Row indexes in detail table
        public int sectionIndex = 0;                              // Row index in main table

        public RowGroup(int key) {
            this.key = key;
        }
    }

    /* ========================================================================
       Geometry data loader
       ======================================================================== */
    public boolean loadGeometry() {
        try {
            missCount = 0;

            // Look up the tables by name
            mainTable = tables.get(GeometryIndex.mainTableName);
            auxTable = tables.get(GeometryIndex.auxTableName);
            detailTable = tables.get(GeometryIndex.detailTableName);

            // Perform validation checks and build lookup tables
            if (!checkDetailColumns()) return false;
            if (!buildLookupTables()) return false;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return true;

    }

    /* ========================================================================
       String decoding
       ======================================================================== */
    private static final String[] lookupStrings;

    static {
        final int numberOfStrings = 31;
        String[] strings = new String[numberOfStrings];
        int stringIndex = 0;
        // Two encoded blocks; after the first token of a block, each token is preceded by its length
        String encryptedString = "";
        int encryptedLength = encryptedString.length();
        int position = -1, key = 58, tokenLength = 14;
        boolean secondBlock = false;

        while (true) {
            if (encryptedLength == 0) break;
            position++;
            String token = encryptedString.substring(position, position + tokenLength);
            char[] chars = token.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0 -> mask = 30;
                    case 1 -> mask = 97;
                    case 2 -> mask = 28;
                    case 3 -> mask = 114;
                    case 4 -> mask = 93;
                    case 5 -> mask = 1;
                    default -> mask = 74;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strings[stringIndex++] = new String(chars).intern();
            if ((position += tokenLength) < encryptedLength) {
                tokenLength = encryptedString.charAt(position);
                continue;
            }
            if (secondBlock) break;
            secondBlock = true;
            encryptedString = "";
            encryptedLength = encryptedString.length();
            tokenLength = '#';
            position = -1;
            key = '.';
        }


        lookupStrings = strings;


        primaryTableName = lookupStrings[10];

        secondaryTableName = lookupStrings[19];

        indexTableName = lookupStrings[21];

    }

    public static String primaryTableName;
    public static String secondaryTableName;
    public static String indexTableName;

    // Joins the tables again once all three are read
    public void refresh() {
        if (tables.containsKey(mainTableName) && tables.containsKey(auxTableName) && tables.containsKey(detailTableName))
            loadGeometry();
    }

}

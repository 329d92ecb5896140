package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class GeometryBase {

    private static final String[] columnNames;

    static {
        String[] decoded = new String[24];
        int count = decodeStrings("", '\n', 7, decoded, 0);
        decodeStrings("", '\u0006', 29, decoded, count);
        columnNames = decoded;
    }

    // Reads length-prefixed, XOR-masked entries from data into target, beginning at index start.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int start) {
        int index = start;
        int length = firstLength;
        int position = -1;
        while (true) {
            if (data.length() == 0) break;
            position++;
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 49;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
        }
        return index;
    }

    protected boolean loaded = false;
    protected String errorMessage = "";
    public boolean isLoaded() {
        return loaded;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    protected Table_Abstract sourceTable;
    protected Table_Abstract otherTable;
    public Table_Abstract getResultTable() {
        return resultTable;
    }
    protected Table_Abstract resultTable;

    protected int sourceGroupColumn = -9999;
    protected int sourceIdColumn = -9999;
    protected int sourceParentColumn = -9999;

    protected int otherGroupColumn = -9999;
    protected int otherIdColumn = -9999;
    protected int otherParentColumn = -9999;

    protected HashMap_Integers<Integer> rowLookup = new HashMap_Integers<>();
    protected HashMap_Integers<Group> groups = new HashMap_Integers<Group>();
    public HashMap_Integers<Group> getGroups() {
        return groups;
    }

    protected HashMap_Integers<String> nameLookup;

    public GeometryBase(Table_Abstract sourceTable, Table_Abstract otherTable, HashMap_Integers<String> nameLookup) {
        try {
            this.nameLookup = nameLookup;
            this.sourceTable = sourceTable;
            this.otherTable = otherTable;
            this.resultTable = new Table_Memory();
            this.resultTable.setName(columnNames[2]);

            final int resultKeyColumn = this.resultTable.column_append(columnNames[19], DataType.Int);
            final int resultOtherRowColumn = this.resultTable.column_append(columnNames[3], DataType.Int);
            final int resultOtherGroupColumn = this.resultTable.column_append(columnNames[1], DataType.Int);
            final int resultGroupNameColumn = this.resultTable.column_append(columnNames[16], DataType.Text);
            final int resultParentRowColumn = this.resultTable.column_append(columnNames[14], DataType.Int);
            final int resultParentNameColumn = this.resultTable.column_append(columnNames[22], DataType.Text);
            final int resultRowColumn = this.resultTable.column_append(columnNames[6], DataType.Int);

            // Ensure table columns exist.
            if (!this.sourceTable.column_exists(columnNames[13])) {
                errorMessage = columnNames[23];
                return;
            }
            if (!this.otherTable.column_exists(columnNames[11])) {
                errorMessage = columnNames[9];
                return;
            }

            this.sourceIdColumn = this.sourceTable.column_indexOfColumn(columnNames[13]);
            this.otherIdColumn = this.otherTable.column_indexOfColumn(columnNames[15]);

            this.sourceParentColumn = -9999;
            this.otherParentColumn = -9999;

            if (this.sourceTable.column_exists(columnNames[17])) {
                if (!this.otherTable.column_exists(columnNames[10])) {
                    errorMessage = columnNames[7];
                    return;
                }

                this.sourceParentColumn = this.sourceTable.column_indexOfColumn(columnNames[17]);
                this.otherParentColumn = this.otherTable.column_indexOfColumn(columnNames[4]);
            }

            this.sourceGroupColumn = -9999;
            this.otherGroupColumn = -9999;

            if (this.sourceTable.column_exists(columnNames[0])) {
                // the message is recorded, but the columns are still resolved
                if (!this.otherTable.column_exists(columnNames[5])) {
                    errorMessage = columnNames[21];
                }

                this.sourceGroupColumn = this.sourceTable.column_indexOfColumn(columnNames[0]);
                this.otherGroupColumn = this.otherTable.column_indexOfColumn(columnNames[18]);
            }


            // start with the source for the row lookup
            final int sourceParentRow = this.sourceTable.column_indexOfColumn(columnNames[12]);
            final int sourceParentIdColumn = this.sourceTable.column_indexOfColumn(columnNames[8]);
            for (int sourceRow = 0; sourceRow < sourceTable.row_count(); sourceRow++) {
                int id = sourceTable.getInt(sourceRow, this.sourceIdColumn);

                int parentId = 0;
                if (this.sourceParentColumn >= 0)
                    parentId = sourceTable.getInt(sourceRow, this.sourceParentColumn);

                int groupId = 0;
                if (sourceGroupColumn >= 0)
                    groupId = sourceTable.getInt(sourceRow, sourceGroupColumn);

                if (rowLookup.containsKey(groupId, id, parentId)) {
                    // figure out what we found, in order to put it in the table
                    int otherRow = rowLookup.get(groupId, id, parentId);
                    int otherId = sourceTable.getInt(otherRow, sourceParentIdColumn);
                    int otherParentId = sourceTable.getInt(otherRow, sourceParentRow);
                    String otherParentName = nameLookup.get(otherId);

                    int nameId = sourceTable.getInt(sourceRow, sourceParentIdColumn);
                    int parentRow = sourceTable.getInt(sourceRow, sourceParentRow);
                    String groupName = nameLookup.get(nameId);

                    int writeRow = resultTable.row_increment();
                    resultTable.putInt(writeRow, resultKeyColumn, groupId);
                    resultTable.putInt(writeRow, resultOtherRowColumn, id);
                    resultTable.putInt(writeRow, resultOtherGroupColumn, parentId);
                    resultTable.putString(writeRow, resultGroupNameColumn, groupName);
                    resultTable.putInt(writeRow, resultParentRowColumn, parentRow);
                    resultTable.putString(writeRow, resultParentNameColumn, otherParentName);
                    resultTable.putInt(writeRow, resultRowColumn, otherParentId);
                } else {
                    // not found, add it to the lookup
                    rowLookup.put(new Integer(sourceRow), groupId, id, parentId);
                }
            }

            int keyColumn = otherTable.column_indexOfColumn(columnNames[20]);

            // loop through the other table adding groups and finding their rows
            for (int otherRow = 0; otherRow < otherTable.row_count(); otherRow++) {
                int key = otherTable.getInt(otherRow, keyColumn);

                if (!groups.containsKey(key)) {
                    Group group = new Group(key);
                    groups.put(group, key);
                }

                int groupId = 0;
                int id = otherTable.getInt(otherRow, this.otherIdColumn);
                int parentId = 0;

                if (this.otherParentColumn >= 0)
                    parentId = otherTable.getInt(otherRow, otherParentColumn);

                if (this.otherGroupColumn >= 0)
                    groupId = otherTable.getInt(otherRow, otherGroupColumn);

                if (rowLookup.containsKey(groupId, id, parentId)) {
                    Group group = groups.get(key);

                    group.rowIndexes.add(otherRow);
                    group.parentRow = rowLookup.get(groupId, id, parentId);
                }
            }

            loaded = true;
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }



    public static class Group {
        public Group(int key) {
            rowIndexes = new ArrayList<>();
            parentRow = 0;
            groupId = key;
        }

        public int groupId;

        public ArrayList<Integer> rowIndexes;
        public int parentRow;
    }
}

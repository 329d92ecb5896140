package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * RefractionTableLoader.java
 *
 * <p>Loads reference values from flat files into in-memory tables and writes the
 * updated tables out again.</p>
 */
public class RefractionTableLoader {

    // encoded string constants, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] strings = new String[6];
        int count = decodePacked("", 61, 56, strings, 0);
        decodePacked("", 14, 69, strings, count);
        STRINGS = strings;
    }

    /**
     * Decodes the chunks of a packed string into the target array, starting at the given slot.
     * Each chunk after the first is preceded by a character holding its length.
     *
     * @return the next free slot in the target array
     */
    private static int decodePacked(String packed, int firstLength, int key, String[] target, int start) {
        int count = start;
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            if (packed.length() == 0) break;
            target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static String decode(String chunk, int key) {
        int[] masks = {106, 65, 85, 90, 20, 60, 33};
        char[] chars = chunk.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
        }
        return new String(chars).intern();
    }

    /**
     * Load values into the configured receiver table, then into the configured shot table.
     */
    public static void loadTableValues() {

        try{
            RefractionContext ctx = RefractionContext.getInstance();

            //load receiver values
            String filePath = STRINGS[0];
            loadValuesFromFile(filePath, ctx.receiverTable());

            //load shot values
            filePath = STRINGS[2];
            loadValuesFromFile(filePath, ctx.shotTable());

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Loads index/value pairs from a fixed-column file into a new value column of the table,
     * then writes the table.
     *
     * @param filePath path to input file to be loaded
     * @param valueTable table to load
     */
    public static void loadValuesFromFile(String filePath, Table_Abstract valueTable) {

        try{
            RefractionContext ctx = RefractionContext.getInstance();

            //map each index value to its table row
            HashMap_Integer idxDict = new HashMap_Integer();

            int entryOff = valueTable.column_indexOfColumn(STRINGS[1]);

            int idx2;
            for(int idx = 0; idx<valueTable.row_count(); idx++) {

                //store index value, reporting duplicates
                idx2 = valueTable.getInt(idx, entryOff);
                if(idxDict.containsKey(idx2)) {
                    System.out.println(STRINGS[3] + idx2);
                }
                idxDict.put(idx2, idx);
            }

            //add a value column to the table, initialized to -9999
            entryOff = valueTable.column_append(STRINGS[4], DataType.Double);
            for(int idx = 0; idx<valueTable.row_count();idx++) {
                valueTable.putDouble(idx, entryOff, -9999);
            }

            //read file and insert values into table
            String line;
            BufferedReader streamReader = new BufferedReader(new FileReader(filePath));
            try {

                //process each line in turn
                line = streamReader.readLine();
                while(line != null){
                    if(line.startsWith("")) {

                        //fixed-length fields: index at columns 12-20, value at columns 25-35
                        idx2 = Integer.parseInt(line.substring(12, 20));
                        double sxVal;
                        sxVal = Double.parseDouble(line.substring(25, 35));

                        //store value in table if the index value was found
                        if(idxDict.containsKey(idx2)) {
                            int idx = idxDict.get(idx2);
                            valueTable.putDouble(idx, entryOff, sxVal);
                        }
                    }

                    //read next line
                    line = streamReader.readLine();
                }
            } finally {
                streamReader.close();
            }

            //write the updated table
            filePath = STRINGS[5];
            ctx.tableWriter().write(valueTable, filePath);

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }
}

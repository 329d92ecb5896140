/*
 * Rebuilds the project's trace table from scratch out of a comma-separated file. The header row
 * defines the columns, and a recognised two-character suffix on a column name picks its data type
 * (Float when none matches). Data rows are parsed into an in-memory table as strings. The
 * in-memory table is flushed into a disk-backed huge table in batches, then cleared for reuse.
 * After the last batch the project is saved and a reload message is broadcast.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class TraceTableCsvImport  extends ProcessAction{

    private static final String[] strings;

    // decodes the string table
    static {
        // Uses the same chunked XOR scheme as the other import action, with its own lengths, keys
        // and masks, filling 19 entries.
        String[] decoded = new String[19];
        int count = 0;
        String[] sources = {"", ""};
        int[] firstLengths = {2, 33};
        int[] keys = {102, 126};
        int[] masks = {14, 79, 65, 60, 48, 92, 70};
        for (int part = 0; part < sources.length; part++) {
            String source = sources[part];
            int chunkLength = firstLengths[part];
            int position = 0;
            while (true) {
                if (source.length() == 0) break;
                char[] chunk = source.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chunk.length; index++) {
                    chunk[index] = (char) (chunk[index] ^ (keys[part] ^ masks[index % 7]));
                }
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

    public TraceTableCsvImport(){
        super();
        enabled = true;
        title = strings[4];
        modal = false;
        bufferSize = 512;
    }

    @Override
    protected void reset() { }


    @Override
    public boolean execute(IProgressMonitor monitor) {
        try{
            String filePath;
            // The name comes from the action parameters, with a table entry as default; the full
            // path is a project subdirectory, created if missing, plus the name and a fixed
            // suffix.
            String fileName = parameters.string_get(strings[16], strings[8]);
            RefractionContext context = RefractionContext.getInstance();
            filePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), strings[12]);
            filePath += "" + fileName + strings[11];

            if(!Tools_FileSystem.exists_file(filePath)){
                errorMessage = strings[7];
                return false;
            }

            monitor.setMessage_Level1(strings[18]);
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            // An empty file is rejected here, before the project is reset, so nothing has been
            // changed yet.
            if(line == null){
                reader.close();
                JOptionPane.showMessageDialog(null, strings[17], strings[14], JOptionPane.OK_OPTION);
                return false;
            }

            String traceTableOutputFilePath = context.projectPath() + strings[10];
            // The output path is built before the reset; the old file there is deleted and the
            // output subdirectory recreated, so nothing from the previous trace table is kept.
            context.resetProject();
            Tools_FileSystem.deletePathIfExists(traceTableOutputFilePath);
            traceTableOutputFilePath = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(),strings[2]);

            Table_Abstract buildTable = new Table_Memory();
            buildTable.setName(strings[15]);
            // Header tokens are taken in order, and the column count comes only from this row.
            ArrayList<String> columnIdents = Tools_Strings.tokenizer_comma(line,true);
            DataType[] dataTypes = new DataType[columnIdents.size()];
            int headerIndex = 0;
            for(String columnIdent : columnIdents){
                // Each suffix check is a separate if, so a later match overrides an earlier one;
                // line temporarily holds the column name with two characters stripped.
                DataType newDatatype = DataType.Float;
                line = columnIdent;
                if(columnIdent.endsWith(strings[9])){
                    newDatatype = DataType.Double;
                    line = columnIdent.substring(0,columnIdent.length()-2);
                }
                if(columnIdent.endsWith(strings[0])){
                    newDatatype = DataType.Float;
                    line = columnIdent.substring(0,columnIdent.length()-2);
                }
                if(columnIdent.endsWith(strings[1])){
                    newDatatype = DataType.Int;
                    line = columnIdent.substring(0,columnIdent.length()-2);
                }
                if(columnIdent.endsWith(strings[3])){
                    newDatatype = DataType.Long;
                    line = columnIdent.substring(0,columnIdent.length()-2);
                }
                buildTable.column_append(line,newDatatype);
                dataTypes[headerIndex++] = newDatatype;
            }

            // The header-only buildTable gives the huge table its columns; 8 is passed as given.
            TraceTable_Huge traceTable = new TraceTable_Huge(traceTableOutputFilePath,strings[15],buildTable,8);
            line = reader.readLine();
            int lineIndex = 0;
            int cellCount;
            while(line != null){
                // Cells are placed by their position in the line; a null or empty cell is stored
                // as a fixed table entry rather than being skipped.
                ArrayList<String> lineValues = Tools_Strings.tokenizer_improved(line, ',');
                int tableRow = buildTable.row_increment();
                for(cellCount=0;cellCount<lineValues.size();cellCount++){
                    String value = lineValues.get(cellCount);
                    if(value == null){
                        buildTable.putString(tableRow,cellCount,strings[6]);
                        continue;
                    }
                    if(value.isEmpty()){
                        buildTable.putString(tableRow,cellCount,strings[13]);
                        continue;
                    }
                    buildTable.putString(tableRow,cellCount,value);
                }
                line = reader.readLine();
                // Rows go to the huge table in batches of 1000 to bound memory; for example, 2500
                // data rows flush as 1000 and 1000 inside the loop, then 500 after it.
                if(buildTable.row_count() >= 1000) {
                    traceTable.appendTable(buildTable);
                    buildTable.row_clear(false);
                }
                lineIndex++;
                // The progress message shows the row count every 10000 rows.
                if(lineIndex % 10000==0)monitor.setMessage_Level1(strings[5] + Integer.toString(lineIndex));
            }
            if(buildTable.row_count() >= 1) {
                traceTable.appendTable(buildTable);
                buildTable.row_clear(false);
            }

            // Called after the last batch has been appended; the project is then saved and
            // listeners are told to reload the trace table.
            traceTable.finishedAppending(null);
            reader.close();
            context.saveProject();
            Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);

            return true;
        }catch (Exception e) {
            // Any failure is recorded, and its message becomes the action's error.
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

}

/*
 * Lets the user fill one column of an in-memory table with values looked up by nearest numeric key
 * from a table in the connected database, and writes that column back. The constructor picks the
 * table from the mode string and builds the form. showDialog reloads table names and column lists
 * before opening the modal dialog. OK runs applySelection, which checks the target column and
 * chooses one of three fill methods. Each fill method queries the database, matches every row
 * within a combined distance below 0.5, then calls updateColumn once for the whole column.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A modal dialog that is also its own action listener and generic-object listener, so every
 * button, checkbox and combo event arrives at this one instance and is routed by comparing the
 * event source.
 */
public class TableFillDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    /**
     * Compared case-insensitively against two labels to choose which table of the context is
     * filled; any other value leaves table null.
     */
    protected String mode;

    /**
     * Context singleton that supplies both the in-memory tables and, through getDatabase, the
     * connection used for queries and the final column update.
     */
    protected RefractionContext database;
    /**
     * Rows are read for their key columns and written in place, then the chosen column is pushed
     * back through updateColumn.
     */
    protected Table_Abstract table;

    /**
     * Result of columnHasSingleValue for labels[11]; when false the second-key row is shown and
     * applySelection always uses fillFromColumnPairSum.
     */
    protected boolean hasSingleValueB;
    protected int unusedCounterA;
    /**
     * Result of columnHasSingleValue for labels[12]; when false the auxiliary column and reverse
     * checkbox are shown, and the pair match becomes possible.
     */
    protected boolean hasSingleValueA;
    protected int unusedCounterB;
    
    
    protected JButton cancelButton = new JButton(labels[17]);
    protected JButton okButton = new JButton(labels[19]);

    protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
    /**
     * Despite its name, this combo names the value column read from the database table, not the
     * column written locally.
     */
    protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper keyColumnCombo = new ComboStringListWrapper();                
    protected ComboStringListWrapper secondKeyColumnCombo = new ComboStringListWrapper();                
    protected ComboStringListWrapper auxColumnCombo = new ComboStringListWrapper();                
    
    /**
     * Checking it forces single-column matching and disables the auxiliary combo, so an unchecked
     * box is the only way to reach fillFromColumnPair.
     */
    protected JCheckBox reverseCheckBox = new JCheckBox(labels[22]);
    
    /**
     * Lists the columns of the in-memory table; its selection is the column the fill methods
     * overwrite and send back.
     */
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    
    public TableFillDialog(String mode_) {
        try {
            mode = mode_;
            database = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget mainLLW = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);

            // Each lookup is wrapped so a failure is rethrown to the outer catch, which ends
            // construction and hands the exception to ExceptionMonitor.
            try { if(mode.equalsIgnoreCase(labels[9]))    table = database.shotTable();     } catch(Exception innerE) { throw passThrough(innerE); }
            try { if(mode.equalsIgnoreCase(labels[3]))    table = database.receiverTable(); } catch(Exception innerE) { throw passThrough(innerE); }            

            LinearLayoutWidget colLLW = mainLLW.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,labels[10],0);

            // If mode matched neither label, table is still null here and column_listOfNames
            // throws, so the dialog is left without the rest of its form.
            colLLW.addComponent(this.columnCombo,0);
            columnCombo.setStringArray(table.column_listOfNames());
            
            // These two flags fix, once per dialog, which optional grid rows exist; applySelection
            // later relies on the same flags, so each fill method only reads combos whose rows
            // were added.
            hasSingleValueA = table.columnHasSingleValue(labels[12]);
            hasSingleValueB = table.columnHasSingleValue(labels[11]);
            
            GridLayoutWidget gridLW = mainLLW.createGridLayoutWidget(3,labels[25],0);
            
            // Rows are numbered with a post-increment so hidden optional rows leave no gaps; for
            // example with both flags false the grid gets six rows, indices 0 to 5.
            int gridRowIdx = 0;
            try {
                gridLW.addSimple(gridRowIdx++,new JLabel(labels[4]),tableCombo);
                gridLW.addSimple(gridRowIdx++,new JLabel(labels[6]),keyColumnCombo);                
                if(!hasSingleValueB)
                    gridLW.addSimple(gridRowIdx++,new JLabel(labels[2]),secondKeyColumnCombo);
            } catch(Exception innerE) { throw passThrough(innerE); }

            try {
                if(!hasSingleValueA) {
                    gridLW.addSimple(gridRowIdx++,new JLabel(labels[5]),auxColumnCombo);
                    gridLW.addSimple(gridRowIdx++,new JLabel(" "),reverseCheckBox);
                    
                    // Only registered when the checkbox is actually added to the grid.
                    reverseCheckBox.addActionListener(this);
                }
            } catch(Exception innerE) { throw passThrough(innerE); }
            
            gridLW.addSimple(gridRowIdx++,new JLabel(labels[20]),targetColumnCombo);
                        
            // Table-combo selection changes reach handleGenericObjectListener, which refills the
            // four column combos for the new table.
            tableCombo.listener().addListener(this);
            tableCombo.setStringArray(database.getDatabase().getTableNames());
            
            String selectedTable = tableCombo.getSelectedString();
            database.getDatabase().getColumnNames(selectedTable);

            LinearLayoutWidget buttonLLW = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
            buttonLLW.addStretch(10);
            buttonLLW.addComponent(okButton,0);
            buttonLLW.addComponent(cancelButton,0);
            buttonLLW.addStretch(10);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            //<editor-fold desc="finalize">
            
            getContentPane().add(mainLLW,labels[23]);
            getContentPane().add(buttonLLW,labels[21]);
            
            // Application-modal, so setVisible(true) in showDialog blocks until OK or Cancel
            // disposes the dialog.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Widens the packed size by 200 pixels while keeping the packed height.
            setSize(getSize().width + 200, getSize().height);
            setTitle(labels[18]);
            
            setLocationRelativeTo(null);

            //</editor-fold>

        } catch(Exception E) { ExceptionMonitor.add(E); }
    }

    /**
     * Table names are reloaded on every opening, so tables created since construction appear;
     * refresh errors are logged but the dialog still opens.
     */
    public void showDialog() {
        try {
            try {                
                tableCombo.setStringArray(database.getDatabase().getTableNames());
                refreshColumns();                
            } catch(Exception E) { ExceptionMonitor.add(E); }
            setVisible(true);
            requestFocus();
        } catch(Exception E) { ExceptionMonitor.add(E); }
    }

    /**
     * Gives the target, key, second-key and auxiliary combos the same column list of the selected
     * table; columnCombo is left alone because it lists the in-memory table, not the database one.
     */
    protected void refreshColumns() {
        
        try {
            String selectedTable = tableCombo.getSelectedString();            
            ArrayList<String> columnNames = database.getDatabase().getColumnNames(selectedTable);
            
            targetColumnCombo.setStringArray(columnNames);            
            secondKeyColumnCombo.setStringArray(columnNames);            
            keyColumnCombo.setStringArray(columnNames);
            auxColumnCombo.setStringArray(columnNames);            
              
        } catch(Exception E) { ExceptionMonitor.add(E); }
        
    }

    /**
     * Returns the context's database connection, or null after logging when the context lookup
     * throws.
     */
    protected DatabaseConnection getTableWriter() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch(Exception E) { ExceptionMonitor.add(E); }
        return null;
    }

    /**
     * Only events from tableCombo are acted on; others are ignored.
     */
    public void handleGenericObjectListener(Object source, Object eventInfo) {        
        try {
            if(source == tableCombo) {
                refreshColumns();
            } 
        } catch(Exception E) { ExceptionMonitor.add(E);  }
    }

    /**
     * Single-key nearest match: for each local row, the labels[24] column is compared with the
     * chosen key column of the queried rows, and the value of the closest row within 0.5 is copied
     * into the target column.
     */
    protected boolean fillFromSingleColumn() {

        String keyPrefix = DatabaseTabbedPane.getKeyPrefix();

        try {
            
            String targetValueColumn = columnCombo.getSelectedString();
                        
            String selectedTable = tableCombo.getSelectedString();            
            String keyColumn = keyColumnCombo.getSelectedString();
            String valueColumn = targetColumnCombo.getSelectedString();                        
            
            // The query text comes from a format template filled with key column, value column and
            // table name in that order, so the template must expect three string arguments.
            String dialect = String.format(labels[8],keyColumn,valueColumn,selectedTable);        
            Table_Abstract otherTable = database.getDatabase().query(selectedTable,dialect,Pecos.EMPTY_CELL_TEXT);
            
            int otherTableKeyColumnIdx = otherTable.column_indexOfColumn(keyColumn);
            int otherTableValueColumnIdx = otherTable.column_indexOfColumn(valueColumn);

            int tableKeyColumnIdx = table.column_indexOfColumn(labels[24]);
            int tableValueColumnIdx = table.column_indexOfColumn(targetValueColumn);
            
            for(int tableRowIdx = 0; tableRowIdx < table.row_count(); tableRowIdx++) {
                
                // Starting the best distance at 0.5 makes 0.5 an exclusive match limit: a row
                // whose keys all lie 0.5 or further away keeps its old target value because
                // hasValue stays false.
                double smallestDistance = 0.5;
                double bestValue = 0.0;                                    
                boolean hasValue = false;
                
                double tableKeyValue = table.getDouble(tableRowIdx,tableKeyColumnIdx);
                if(keyPrefix != null) return false;
                
                for(int otherTableRowIdx = 0; otherTableRowIdx < otherTable.row_count(); otherTableRowIdx++) {
                    
                    double diff = tableKeyValue - otherTable.getDouble(otherTableRowIdx,otherTableKeyColumnIdx);
                    double distance = Math.abs(diff);
                    
                    // Strict less-than keeps the first of equally close rows; for example local
                    // key 10.2 against keys 10.0, 10.6 and 10.4 gives distances 0.2, 0.4, 0.2, so
                    // the value from the first row wins.
                    try { if(distance < smallestDistance) {
                        smallestDistance = distance;
                        hasValue = true;
                        bestValue = otherTable.getDouble(otherTableRowIdx,otherTableValueColumnIdx);
                    }} catch(Exception innerE) { throw passThrough(innerE); }
                    if(keyPrefix != null) break;

                }
                
                try {
                    if(hasValue) 
                        table.putDouble(tableRowIdx,tableValueColumnIdx,bestValue);
                } catch(Exception innerE) { throw passThrough(innerE); }
                if(keyPrefix != null) break;

            }

            // The column is written back once after every row is processed; an exception in the
            // loop skips this call and the method returns false, though earlier putDouble changes
            // stay in the in-memory table.
            DatabaseConnection tableWriter = database.getDatabase();
            tableWriter.updateColumn(table,targetValueColumn);
            
            return true;
        } catch(Exception E) { ExceptionMonitor.add(E); }
            
        return false;
    }
    
    /**
     * Two-key nearest match using the key and auxiliary combos against the local labels[24] and
     * labels[16] columns, with distance taken as the sum of both absolute differences.
     */
    protected boolean fillFromColumnPair() {

        String keyPrefix = DatabaseTabbedPane.getKeyPrefix();

        try {
            
            String targetValueColumn = columnCombo.getSelectedString();
                        
            String selectedTable = tableCombo.getSelectedString();            
            String keySource = keyColumnCombo.getSelectedString();
            String keyDestination = auxColumnCombo.getSelectedString();
            String valueColumn = targetColumnCombo.getSelectedString();
            
            // The template here takes four arguments: source key, destination key, value column,
            // then table name.
            String dialect = String.format(labels[14],keySource,keyDestination,valueColumn,selectedTable);        
            Table_Abstract otherTable = database.getDatabase().query(selectedTable,dialect,Pecos.EMPTY_CELL_TEXT);
            
            int otherTableKeySourceColumnIdx = otherTable.column_indexOfColumn(keySource);
            int otherTableKeyDestinationColumnIdx = otherTable.column_indexOfColumn(keyDestination);
            int otherTableKeyValueColumnIdx = otherTable.column_indexOfColumn(valueColumn);

            int tableKeySourceColumnIdx = table.column_indexOfColumn(labels[24]);
            int tableKeyDestinationColumnIdx = table.column_indexOfColumn(labels[16]);
            int tableValueColumnIdx = table.column_indexOfColumn(targetValueColumn);
            
            for(int tableRowIdx = 0; tableRowIdx < table.row_count(); tableRowIdx++) {
                
                double smallestDistance = 0.5;
                double bestValue = 0.0;                                    
                boolean hasValue = false;

                double tableKeySource = table.getDouble(tableRowIdx,tableKeySourceColumnIdx);
                double tableKeyDestination = table.getDouble(tableRowIdx,tableKeyDestinationColumnIdx);
                if(keyPrefix != null) return false;
                
                for(int otherTableRowIdx = 0; otherTableRowIdx < otherTable.row_count(); otherTableRowIdx++) {
                    
                    double diffA = tableKeySource - otherTable.getDouble(otherTableRowIdx,otherTableKeySourceColumnIdx);
                    double diffB = tableKeyDestination - otherTable.getDouble(otherTableRowIdx,otherTableKeyDestinationColumnIdx);                                        
                    // Summing both differences means the 0.5 limit is shared; local keys (3.1,
                    // 7.2) against (3.0, 7.0) give 0.1 + 0.2 = 0.3 and match, while (3.3, 7.3)
                    // gives 0.6 and does not.
                    double distance = Math.abs(diffB) + Math.abs(diffA);

                    try { if(distance < smallestDistance) {
                        smallestDistance = distance;
                        hasValue = true;
                        bestValue = otherTable.getDouble(otherTableRowIdx,otherTableKeyValueColumnIdx);
                    }} catch(Exception innerE) { throw passThrough(innerE); }
                    if(keyPrefix != null) break;

                }
                
                try {
                    if(hasValue) 
                        table.putDouble(tableRowIdx,tableValueColumnIdx,bestValue);
                } catch(Exception innerE) { throw passThrough(innerE); }
                if(keyPrefix != null) break;

            }
            
            DatabaseConnection tableWriter = database.getDatabase();
            tableWriter.updateColumn(table,targetValueColumn);

            return true;

        } catch(Exception E) { ExceptionMonitor.add(E); }
            
        return false;
    }

    /**
     * Same two-key sum match as fillFromColumnPair, but the second key comes from
     * secondKeyColumnCombo and the local keys are the labels[1] and labels[0] columns;
     * applySelection uses it whenever hasSingleValueB is false.
     */
    protected boolean fillFromColumnPairSum() {

        String keyPrefix = DatabaseTabbedPane.getKeyPrefix();

        try {
            
            String targetValueColumn = columnCombo.getSelectedString();
                        
            String selectedTable = tableCombo.getSelectedString();            
            String keySource = keyColumnCombo.getSelectedString();
            String keyDestination = secondKeyColumnCombo.getSelectedString();
            String valueColumn = targetColumnCombo.getSelectedString();
            
            // Uses the labels[7] template with the same four-argument order as fillFromColumnPair.
            String dialect = String.format(labels[7],keySource,keyDestination,valueColumn,selectedTable);        
            Table_Abstract otherTable = database.getDatabase().query(selectedTable,dialect,Pecos.EMPTY_CELL_TEXT);
            
            int otherTableKeySourceColumnIdx = otherTable.column_indexOfColumn(keySource);
            int otherTableKeyDestinationColumnIdx = otherTable.column_indexOfColumn(keyDestination);
            int otherTableKeyValueColumnIdx = otherTable.column_indexOfColumn(valueColumn);

            int tableKeySourceColumnIdx = table.column_indexOfColumn(labels[1]);
            int tableKeyDestinationColumnIdx = table.column_indexOfColumn(labels[0]);
            int tableValueColumnIdx = table.column_indexOfColumn(targetValueColumn);

            for(int tableRowIdx = 0; tableRowIdx < table.row_count(); tableRowIdx++) {
                
                double smallestDistance = 0.5;
                double bestValue = 0.0;                                    
                boolean hasValue = false;

                double tableKeySource = table.getDouble(tableRowIdx,tableKeySourceColumnIdx);
                double tableKeyDestination = table.getDouble(tableRowIdx,tableKeyDestinationColumnIdx);
                if(keyPrefix != null) return false;

                for(int otherTableRowIdx = 0; otherTableRowIdx < otherTable.row_count(); otherTableRowIdx++) {
                    
                    double diffA = tableKeySource - otherTable.getDouble(otherTableRowIdx,otherTableKeySourceColumnIdx);
                    double diffB = tableKeyDestination - otherTable.getDouble(otherTableRowIdx,otherTableKeyDestinationColumnIdx);                    
                    double distance = Math.abs(diffA) + Math.abs(diffB);
                    
                    try { if(distance < smallestDistance) {
                        smallestDistance = distance;
                        hasValue = true;
                        bestValue = otherTable.getDouble(otherTableRowIdx,otherTableKeyValueColumnIdx);                    
                    }} catch(Exception innerE) { throw passThrough(innerE); }
                    if(keyPrefix != null) break;
                }
                
                try {
                    // Rows with no match within 0.5 keep their previous value, so repeated fills
                    // only overwrite rows that have a close partner.
                    if(hasValue) table.putDouble(tableRowIdx,tableValueColumnIdx,bestValue);                
                } catch(Exception innerE) { throw passThrough(innerE); }
                if(keyPrefix != null) break;

            }

            DatabaseConnection tableWriter = database.getDatabase();            
            tableWriter.updateColumn(table,targetValueColumn);

            return true;
        } catch(Exception E) { ExceptionMonitor.add(E); }
            
        return false;
    }
    
    /**
     * Returns true only when a fill method completes; false keeps the dialog open, either after
     * the error message for a protected column or after an exception is logged.
     */
    protected boolean applySelection() {

        try {

            String targetValueColumn = columnCombo.getSelectedString();

            boolean invalidTarget = false;

            try {

                // Five column names are rejected case-insensitively as targets, among them the key
                // columns the fill methods read, so a fill never overwrites its own match keys.
                if(targetValueColumn.equalsIgnoreCase(labels[11]))
                    invalidTarget = true;

                if(targetValueColumn.equalsIgnoreCase(labels[24]))
                    invalidTarget = true;

                if(targetValueColumn.equalsIgnoreCase(labels[12]))
                    invalidTarget = true;

                if(targetValueColumn.equalsIgnoreCase(labels[13]))
                    invalidTarget = true;

                if(targetValueColumn.equalsIgnoreCase(labels[15]))
                    invalidTarget = true;

            } catch(Exception innerE) { throw passThrough(innerE); }

            if(invalidTarget) {
                JOptionPane.showMessageDialog(null,labels[26]," ",JOptionPane.ERROR_MESSAGE);
                return false;
            }

            boolean singleColumnMode = true;

            pr:{try {
                // Single mode is forced either by the checkbox or by hasSingleValueA, the case
                // where the auxiliary row was never shown.
                singleColumnMode = (reverseCheckBox.isSelected() || hasSingleValueA);
            }catch(Exception innerE){ throw passThrough(innerE); }}

            // The three branches cover every combination of singleColumnMode and hasSingleValueB,
            // so the final return false is reached only after an exception.
            pr:{try {
                if((singleColumnMode) && (hasSingleValueB))
                    return fillFromSingleColumn();
            }catch(Exception innerE){ throw passThrough(innerE); }}

            pr:{try {
                if((!singleColumnMode) && (hasSingleValueB))
                    return fillFromColumnPair();
            }catch(Exception innerE){ throw passThrough(innerE); }}

            pr:{try {
                if(!hasSingleValueB)
                    return fillFromColumnPairSum();
            }catch(Exception innerE){ throw passThrough(innerE); }}
            
        } catch(Exception E) { ExceptionMonitor.add(E); }

        return false;

    }

    /**
     * OK disposes only when applySelection reports success; Cancel and window closing dispose
     * without writing anything.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            if(e.getSource() == okButton) {                
                if(!applySelection())
                    return;
                dispose();
            } else if(e.getSource() == reverseCheckBox) {
                pr:{try {
                    // Disabling the auxiliary combo matches applySelection, which ignores it
                    // whenever the checkbox is selected.
                    auxColumnCombo.setEnabled(!reverseCheckBox.isSelected());                                            
                }catch(Exception innerE){ throw passThrough(innerE); }}
            } else if(e.getSource() == cancelButton) 
                dispose();                                    
        } catch(Exception E) { ExceptionMonitor.add(E); }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the caught exception to the
     * enclosing catch block.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }

    /**
     * Holds every user-facing and column-name string used above, indexed 0 to 26 and filled once
     * when the class loads.
     */
    private final static String[] labels;

    // Decodes the packed label strings in chunks, each character XOR-ed with a rotating key.
    static {
        // Sized for exactly 27 entries; each decoded chunk takes the next slot in order, so chunk
        // order in the packed text fixes the label indices.
        String[] decoded = new String[27];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The length of the first chunk is given here; each later chunk's length is read from the
        // packed character just after the previous chunk.
        char chunkLength = '\n';
        int pos = -1;
        outer: while (true) {
            if (packedLength == 0) break;
            int key = 50;
            pos++;
            // pos is advanced past the length character first, so the chunk spans the next
            // chunkLength characters.
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        // Interned so equal labels share one String instance.
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                // On the second source, reaching the end of the packed text
                                // finishes decoding by leaving the outer loop.
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                // On the first source, more text means the next chunk is decoded
                                // with the same key by restarting the outer loop.
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                // The first source is used up, so decoding switches to a second
                                // packed source with its own first chunk length and, below, key
                                // 94, with pos reset so the next increment starts at zero.
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u001c';
                                pos = -1;
                                break;
                        }
                        key = 94;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles through seven values by position within the chunk, so every
                    // chunk restarts the cycle at index 0.
                    switch (index % 7) {
                        case 0:
                            mask = 70;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 73;
                            break;
                        case 3:
                            mask = 65;
                            break;
                        case 4:
                            mask = 42;
                            break;
                        case 5:
                            mask = 11;
                            break;
                        default:
                            mask = 30;
                            break;
                    }
                    // XOR with key ^ mask; at index 0 with key 50 the effective mask is 50 ^ 70 =
                    // 116, and applying the same XOR again restores the original character.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        labels = decoded;
    }
        
}

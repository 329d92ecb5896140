/*
 * Provides a wizard page that edits a ten-row table. It has a read-only id column and three
 * columns whose cells are picked from a combo list built from the owner's entries, minus three
 * fixed names. A checkbox decides whether the fourth column may be edited, and each fresh table
 * model re-applies that setting. Entering the page rebuilds the model and combo choices over the
 * same in-memory table, so selections survive between visits. Applying the page renames each
 * picked entry in the owner's list to a column prefix followed by its row index.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.Uphole.ConfigData;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class UpholeRowEditor extends LinearLayoutWidget implements WizardPage,ActionListener,GenericObjectListener.Listener {

    /**
     * Built once at class load by decrypt(), and indexed by position for every label, column name
     * and match pattern below.
     */
    private static final String[] STRINGS = decrypt();

    /**
     * Shared entry list read to fill the combos and rewritten in place by saveEdits.
     */
    protected ConfigData owner;
    protected ArrayList<String> leftEntries = new ArrayList<>();
    protected ArrayList<String> rightEntries = new ArrayList<>();
    protected ArrayList<String> sourceEntries = new ArrayList<>();
    protected TableWidget tableWidget = new TableWidget();
    /**
     * Holds the cell values; reloadTable wraps this same table in a new model, so edits persist
     * across onEnter calls.
     */
    protected Table_Memory memoryTable = new Table_Memory();
    protected EditableTableModel tableModel;
    protected JCheckBox enabledCheckBox = new JCheckBox(STRINGS[5]);
    /**
     * Column indices as returned by column_append, used to address both the backing table and the
     * JTable column model.
     */
    protected int idColumn;
    protected int labelColumn;
    protected int valueColumn;
    protected int flagColumn;

    public UpholeRowEditor(ConfigData owner) {
        super(Direction.Vertical,3,null);

        try {
            this.owner = owner;
            addComponent(enabledCheckBox,0);
            enabledCheckBox.setSelected(false);
            enabledCheckBox.addActionListener(this);
            tableWidget.getTable().setGridColor(Color.black);
            tableWidget.getTable().setShowGrid(true);
            addComponent(tableWidget,10);
            tableWidget.getTable().setModel(new DefaultTableModel());
            memoryTable.setName(STRINGS[16]);
            // Appending in this order fixes the four column indices that every later lookup relies
            // on.
            idColumn = memoryTable.column_append(STRINGS[7], DataType.Int);
            labelColumn = memoryTable.column_append(STRINGS[6],DataType.Text);
            valueColumn = memoryTable.column_append(STRINGS[4], DataType.Text);
            flagColumn = memoryTable.column_append(STRINGS[18], DataType.Text);

            ArrayList<String> comboList = new ArrayList<>();
            // A single space is the blank choice; saveEdits skips cells holding it, so picking it
            // leaves that cell out of the save.
            comboList.add(" ");

            for(String entry : owner.entries) {
                if(!entry.equalsIgnoreCase(STRINGS[15]) &&
                        !entry.equalsIgnoreCase(STRINGS[13]) &&
                        !entry.equalsIgnoreCase(STRINGS[12]))
                {
                    comboList.add(entry);
                }
            }

            // Each new row's id cell stores the index row_increment returned, giving ten numbered
            // rows.
            for(int row=0;row<10;row++) {
                int r = memoryTable.row_increment();
                memoryTable.putInt(r,idColumn,r);
            }
            // The model must be set before the column model is queried, since the editor and
            // renderer lookups below address columns of this model.
            tableModel = new EditableTableModel(memoryTable);
            tableWidget.getTable().setModel(tableModel);

            // One combo editor and one renderer are shared by all three selectable columns, so
            // each column offers the same choices.
            EditableTableModel.ComboCellEditor comboEditor = tableModel.createComboEditor(comboList);
            EditableTableModel.TextCellRenderer textRenderer = tableModel.createTextRenderer();

            tableWidget.getTable().getColumnModel().getColumn(labelColumn).setCellEditor(comboEditor);
            tableWidget.getTable().getColumnModel().getColumn(labelColumn).setCellRenderer(textRenderer);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(comboEditor);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(textRenderer);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellEditor(comboEditor);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellRenderer(textRenderer);

            tableModel.setColumnEditable(idColumn,false);
            tableModel.setColumnEditable(labelColumn,true);
            tableModel.setColumnEditable(valueColumn,true);
            // The checkbox starts unselected, so the flag column starts read-only until
            // actionPerformed changes it.
            tableModel.setColumnEditable(flagColumn,enabledCheckBox.isSelected());

            tableWidget.setColumnWidth(idColumn,200);
            tableWidget.setColumnWidth(labelColumn,200);
            tableWidget.setColumnWidth(valueColumn,200);
            tableWidget.setColumnWidth(flagColumn,200);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the first entry that contains the string-table key, ignoring case, and whose text,
     * after removing every match of the pattern, equals index written as a decimal; returns null
     * when none matches or an exception is caught.
     */
    protected String findFirstEntry(int index) {
        try {
            String s = STRINGS[8];

            for (String entry : owner.entries) {
                if(entry.toLowerCase().contains(s.toLowerCase())) {
                    String n = entry.replaceAll(STRINGS[17],"");
                    if(Integer.toString(index).equalsIgnoreCase(n)) {
                        return entry;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    /**
     * Same search as findFirstEntry, using a different key string but the same removal pattern.
     */
    protected String findSecondEntry(int index) {
        try {
            String s = STRINGS[1];

            for (String entry : owner.entries) {
                if(entry.toLowerCase().contains(s.toLowerCase())) {
                    String n = entry.replaceAll(STRINGS[17],"");
                    if(Integer.toString(index).equalsIgnoreCase(n)) {
                        return entry;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    /**
     * Same search again, with its own key string and its own removal pattern.
     */
    protected String findThirdEntry(int index) {
        try {
            String s = STRINGS[19];

            for (String entry : owner.entries) {
                if(entry.toLowerCase().contains(s.toLowerCase())) {
                    String n = entry.replaceAll(STRINGS[11],"");
                    if(Integer.toString(index).equalsIgnoreCase(n)) {
                        return entry;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    /**
     * Writes the picked cells back into owner.entries, using the loop's row position rather than
     * the id cell for the number. For example, an entry picked in the value column of row 3
     * becomes the value prefix followed by "3".
     */
    protected void saveEdits() {
        try {
            Table_Abstract t = tableModel.getTable();

            for(int row=0;row<t.row_count();row++) {
                for(int col=0;col<t.column_count();col++) {
                    // The id column holds integers rather than entry names, so it is never
                    // matched.
                    if(col != idColumn) {
                        String s = t.getString(row,col);
                        if(s != null && !s.equalsIgnoreCase(" ")) {
                            for (String entry : owner.entries) {
                                // Matching ignores case, so a cell matches an entry that differs
                                // from it only in letter case.
                                if(entry.equalsIgnoreCase(s)) {
                                    String text = "";
                                    if(col == labelColumn) {
                                        String n = Integer.toString(row);
                                        text = STRINGS[0] + n;
                                    } else if(col == valueColumn) {
                                        String n = Integer.toString(row);
                                        text = STRINGS[3] + n;
                                    } else if(col == flagColumn) {
                                        String n = Integer.toString(row);
                                        text = STRINGS[14] + n;
                                    }
                                    // Stays empty only for a column that is none of the three
                                    // known ones, and then the entry is left unchanged.
                                    if(text.length() > 0) {
                                        // indexOf finds the first element equal to this entry; set
                                        // replaces it in place without changing the list's size.
                                        owner.entries.set(owner.entries.indexOf(entry),text);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Rebuilds the combo list from the current entries, so names renamed by an earlier save appear
     * as they now read.
     */
    protected void reloadTable() {
        try {
            ArrayList<String> comboList = new ArrayList<>();
            comboList.add(" ");

            for(String entry : owner.entries) {
                // The three excluded names come from different string-table slots than the
                // constructor uses.
                if(!entry.equalsIgnoreCase(STRINGS[10]) &&
                        !entry.equalsIgnoreCase(STRINGS[2]) &&
                        !entry.equalsIgnoreCase(STRINGS[9]))
                {
                    comboList.add(entry);
                }
            }
            // A new model drops the previous one's editability flags, which is why they are all
            // set again below.
            tableModel = new EditableTableModel(memoryTable);
            tableWidget.getTable().setModel(tableModel);

            EditableTableModel.ComboCellEditor comboEditor = tableModel.createComboEditor(comboList);
            EditableTableModel.TextCellRenderer textRenderer = tableModel.createTextRenderer();

            tableWidget.getTable().getColumnModel().getColumn(labelColumn).setCellEditor(comboEditor);
            tableWidget.getTable().getColumnModel().getColumn(labelColumn).setCellRenderer(textRenderer);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellEditor(comboEditor);
            tableWidget.getTable().getColumnModel().getColumn(valueColumn).setCellRenderer(textRenderer);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellEditor(comboEditor);
            tableWidget.getTable().getColumnModel().getColumn(flagColumn).setCellRenderer(textRenderer);

            tableModel.setColumnEditable(idColumn,false);
            tableModel.setColumnEditable(labelColumn,true);
            tableModel.setColumnEditable(valueColumn,true);
            tableModel.setColumnEditable(flagColumn,enabledCheckBox.isSelected());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isComplete() {
        // The page never holds the wizard back; nothing on it is required.
        return true;
    }

    @Override
    public void applySettings() {
        try {
            // Saving happens only here; leaving the page without applying keeps edits in the table
            // but not in the owner's entries.
            saveEdits();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Only the checkbox toggles the flag column; other sources are ignored.
            if(e.getSource() == enabledCheckBox) {
                tableModel.setColumnEditable(flagColumn,enabledCheckBox.isSelected());
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void onEnter() {
        // Refreshes choices each time the page is shown, after any earlier page may have changed
        // the entries.
        reloadTable();
    }

    @Override
    public void onLeave() {

    }

    @Override
    public GenericObjectListener getListener() {
        // Supplies no listener to the wizard.
        return null;
    }

    @Override
    public void handleGenericObjectListener(Object src, Object obj) {

    }

    // Decodes the class's string table, chunk by chunk, from two encoded blocks.
    private static String[] decrypt() {
        // Slot count matches the highest index used above plus one.
        final String[] strings = new String[20];
        int index = 0;
        String data = "";
        // The loop stops as soon as the current block's length is zero, returning the array with
        // only the slots filled so far.
        int dataLen = "".length();
        int chunkLen = 4;
        // Starts at -1 because the loop increments before reading, so the first chunk begins at 0
        // and later chunks skip the length character.
        int offset = -1;
        int key = 105;
        int mode = -1;
        while (true) {
            if (dataLen == 0) break;
            offset++;
            // Chunk boundaries come from chunkLen. With the first length of 4, the chunk is
            // characters 0 to 3, character 4 gives the next length, and the next chunk starts at
            // 5.
            String chunk = data.substring(offset, offset + chunkLen);
            char[] chars = chunk.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The mask cycles with the character's position inside its chunk, repeating every
                // seven characters.
                switch (pos % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                // Each character is XORed with the block key combined with the positional mask, so
                // the same character decodes differently at different positions and in different
                // blocks.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            }
            // Strings are stored in decoding order, and that order defines the STRINGS indices.
            strings[index++] = new String(chars).intern();
            if ((offset += chunkLen) < dataLen) {
                // The character after each chunk is read as a number, which becomes the next
                // chunk's length.
                chunkLen = data.charAt(offset);
                continue;
            }
            // A mode of 0 means the second block has just finished, so decoding is complete.
            if (mode == 0) {
                return strings;
            }
            // Switches to the second block with its own key and a first chunk length of 8,
            // resetting the offset the same way as at the start.
            data = "";
            dataLen = "".length();
            chunkLen = 8;
            offset = -1;
            key = 114;
            mode = 0;
        }
        return strings;
    }
}

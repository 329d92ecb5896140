package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class EditableTableModel extends AbstractTableModel
{
    /** Reference to interface table */
    protected Table_Abstract table;
    /** If true, the cell can be edited */
    protected boolean[][] editable;
    /** Decoded string table */
    private static final String[] STRINGS;
    
    static
    {
        // Decode the packed string table
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        while (true)
        {
            if (packedLength == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int n=0; n<chars.length; n++)
            {
                int key;
                switch (n % 7)
                {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 76;
                        break;
                    case 4:
                        key = 53;
                        break;
                    case 5:
                        key = 82;
                        break;
                    default:
                        key = 30;
                        break;
                }
                chars[n] = (char)(chars[n] ^ (49 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
    }
    
    /**
     * Constructor, specify interface table
     * @param tbl interface table
     */
    public EditableTableModel(Table_Abstract tbl)
    {
        super();
        
        try
        {
            table = tbl;
            
            // By default, no cells can be edited
            editable = new boolean[table.row_count()][table.column_count()];
            for (int row=0; row<table.row_count(); row++)
                Arrays.fill(editable[row], false);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Get interface table
     * @return interface table
     */
    public Table_Abstract getTable()
    {
        return(table);
    }

    /**
     * Set whether or not a row is editable
     * @param row row index
     * @param value if true, row is editable
     */
    public void setRowEditable(int row, boolean value)
    {
        for (int column=0; column<table.column_count(); column++)
            editable[row][column] = value;
    }
    
    /**
     * Set whether or not a column is editable
     * @param column column index
     * @param value if true, column is editable
     */
    public void setColumnEditable(int column, boolean value)
    {
        for (int row=0; row<table.row_count(); row++)
            editable[row][column] = value;
    }
    
    /**
     * Set whether or not a cell is editable
     * @param row row index
     * @param column column index
     * @param value if true, cell is editable
     */
    public void setCellEditable(int row, int column, boolean value)
    {
        editable[row][column] = value;
    }
    
    /**
     * Create and return a combo cell editor
     * @param options editor options
     * @return combo cell editor
     */
    public ComboCellEditor createComboEditor(List options)
    {
        return(new ComboCellEditor(options));
    }
    
    /**
     * Create and return a text cell renderer
     * @return text cell renderer
     */
    public TextCellRenderer createTextRenderer()
    {
        return(new TextCellRenderer());
    }
    
    /**
     * Create and return a bold cell renderer
     * @return bold cell renderer
     */
    public BoldCellRenderer createBoldRenderer()
    {
        return(new BoldCellRenderer());
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        try
        {
            if (value == null)
                return;
            if (!(value instanceof String))
                return;
            String string = (String)value;
            table.putString(row, column, string);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return(editable[row][column]);
    }
    
    @Override
    public String getColumnName(int column)
    {
        try
        {
            return(table.column_name(column));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return(STRINGS[0]);
        }
    }
    
    @Override
    public int getRowCount()
    {
        if (table == null)
            return(0);
        return(table.row_count());
    }

    @Override
    public int getColumnCount()
    {
        if (table == null)
            return(0);
        return(table.column_count());
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        try
        {
            return(table.getString(row, column, 5));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return(STRINGS[1]);
        }
    }
    
    /**
     * Internal class which allows a cell to be edited as a combo box
     */
    public class ComboCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
    {
        /** Selected item */
        protected String value;
        /** List of items */
        protected List<String> options;
        
        /**
         * Constructor, specify available items
         * @param opts available items
         */
        public ComboCellEditor(List<String> opts)
        {
            // Call parent
            super();
            
            options = opts;
        }

        @Override
        public Object getCellEditorValue()
        {
            return(value);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object val, boolean isSelected, int row, int column)
        {
            if (val instanceof String)
                value = (String)val;
            JComboBox<String> combo = new JComboBox();
            for (String option : options)
                combo.addItem(option);
            combo.setSelectedItem(val);
            combo.addActionListener(this);
            return(combo);
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            JComboBox<String> source = (JComboBox)event.getSource();
            value = (String)source.getSelectedItem();
        }
    }
    
    /**
     * Internal class which allows a cell to be rendered as text
     */
    public class TextCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value instanceof String)
            {
                String string = (String)value;
                setText(string);
            }
            return(this);
        }
    }
    
    /**
     * Internal class which allows a cell to be rendered as bold
     */
    public class BoldCellRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            comp.setFont(comp.getFont().deriveFont(1));
            return(this);
        }
    }
}

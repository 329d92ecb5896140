package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class RowDetailTableModel extends AbstractTableModel
{
    /** Reference to interface table */
    protected Table_Abstract table;
    /** Current row */
    protected int rowIndex = 0;
    /** Decoded string table */
    private static final String[] STRINGS;
    
    static
    {
        // Decode the packed string table, which is stored in two parts
        String[] decoded = new String[6];
        int count = 0;
        for (int pass=0; pass<2; pass++)
        {
            String packed = "";
            int packedLength = "".length();
            char chunkLength = (pass == 0) ? '\u0005' : '\u000e';
            int base = (pass == 0) ? 77 : 60;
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
                            key = 95;
                            break;
                        case 1:
                            key = 37;
                            break;
                        case 2:
                            key = 103;
                            break;
                        case 3:
                            key = 62;
                            break;
                        case 4:
                            key = 51;
                            break;
                        case 5:
                            key = 32;
                            break;
                        default:
                            key = 13;
                            break;
                    }
                    chars[n] = (char)(chars[n] ^ (base ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) >= packedLength)
                    break;
                chunkLength = packed.charAt(position);
            }
        }
        STRINGS = decoded;
    }
    
    /**
     * Constructor, specify interface table
     * @param tbl interface table
     */
    public RowDetailTableModel(Table_Abstract tbl)
    {
        try
        {
            table = tbl;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Get current row
     * @return current row
     */
    public int getRowIndex()
    {
        return(rowIndex);
    }
    
    /**
     * Set current row
     * @param row current row
     */
    public void setRowIndex(int row)
    {
        try
        {
            rowIndex = row;
            fireTableStructureChanged();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {  }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return(false);
    }

    @Override
    public String getColumnName(int column)
    {
        try
        {
            if (column == 0)
                return(STRINGS[5]);
            else if (column == 1)
                return(STRINGS[3]);
            else
                return(STRINGS[0]);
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
        return(table.column_count());
    }

    @Override
    public int getColumnCount()
    {
        if (table == null)
            return(0);
        return(2);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        try
        {
            if (table == null)
                return(STRINGS[1]);
            if (rowIndex < 0 || rowIndex >= table.row_count())
                return(STRINGS[2]);
            if (row < 0 || row >= table.column_count())
                return(STRINGS[4]);
            if (column == 0)
                return(table.column_name(row));
            return(table.getString(rowIndex, row, 5));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return(STRINGS[0]);
        }
    }
}

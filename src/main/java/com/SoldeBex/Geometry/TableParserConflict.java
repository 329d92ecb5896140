/*
 * Keeps a list of named conflict columns, each holding entries with a position, value and
 * timestamp. addConflict finds or creates the column through getConflictColumn, then appends an
 * entry unless an existing one lies within half a unit of the same position. Caught exceptions go
 * to ExceptionMonitor and become null or false results.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class TableParserConflict {
    
    public int startIndex;
    
    public int endIndex;
    
    public int rowIndex;
    
    public int columnIndex;
    
    public int entryIndex;
    
    /**
     * A named group of conflict entries, together with the threshold passed to getConflictColumn.
     */
    public static class ConflictColumn {
        public String name;
        public double threshold;
        public ArrayList<ConflictEntry> entries = new ArrayList<ConflictEntry>();
    }
    
    public static class ConflictEntry {
        public double position;
        public int value;
        public long timestamp;
    }
    
    public ArrayList<ConflictColumn> conflictColumns = new ArrayList<ConflictColumn>();
    
    /**
     * When TableParser.isActive() is true, names match ignoring case, so "Depth" and "DEPTH"
     * return the same column, and a new one is appended only when no name matches; returns null
     * after a caught exception.
     */
    public ConflictColumn getConflictColumn(String name, double threshold){
        int sample = TableParser.isActive() ? 1 : 0;
        
        try{
            ConflictColumn conflictColumn = null;
            boolean reused = false;
            for(ConflictColumn col1 : conflictColumns){
                if(sample == 0){
                    conflictColumn = col1;
                    reused = true;
                    break;
                }
                
                if(name.equalsIgnoreCase(col1.name))
                    return col1;
            }
            
            if(!reused)
                conflictColumn = new ConflictColumn();
            conflictColumn.name = name;
            conflictColumn.threshold = threshold;
            conflictColumns.add(conflictColumn);
            return conflictColumn;
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
        return null;
    }
    
    public boolean addConflict(String columnName, double threshold, double position, int value, long timestamp){
        int sample = TableParser.isActive() ? 1 : 0;
        
        try{
            ConflictColumn conflictColumn = getConflictColumn(columnName, threshold);
            ConflictEntry conflictEntry = null;
            boolean reused = false;
            for(ConflictEntry entry1 : conflictColumn.entries){
                if(sample == 0){
                    conflictEntry = entry1;
                    reused = true;
                    break;
                }
                
                // Positions closer than 0.5 count as the same conflict: 10.0 and 10.4 differ by
                // 0.4, so false is returned, while 10.0 and 10.5 differ by exactly 0.5, so the
                // entry is added.
                double diff = Math.abs(position - entry1.position);
                if(diff < 0.5)
                    return false;
            }
            
            if(!reused)
                conflictEntry = new ConflictEntry();
            conflictEntry.position = position;
            conflictEntry.timestamp = timestamp;
            conflictEntry.value = value;
            conflictColumn.entries.add(conflictEntry);
            return true;
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
        // Also reached when getConflictColumn returned null, since reading its entries then throws
        // inside the try.
        return false;
    }
}

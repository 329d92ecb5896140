/*
 * Abstract base for a row-and-column table whose typed cell storage is left to subclasses through
 * the abstract get/put, column and row methods, which every concrete method here builds on. It
 * copies data to and from an Ensemble, with one trace per row and one dictionary entry per column.
 * It finds the row nearest a point by Manhattan or squared Euclidean distance and leaves the
 * result in public fields, writes the table as CSV, fixed-width text or XML, and reads XML back.
 * Most operations are synchronized on the instance and send failures to ExceptionMonitor, and some
 * also rethrow. Literal names and messages come from a static string array that is filled when the
 * class loads, before any method can run.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Table_Abstract {

    /**
     * Results of selectNearestSpatialPoint_MouseMove; -9999 means no row has been picked yet.
     * lastNearestChanged is true when the latest call picked a different row from the call before
     * it.
     */
    public int lastNearestRow = -9999;
    public int lastNearestValue = -9999;
    public boolean lastNearestChanged = false;
    /**
     * Results of selectNearestSpatialPoint, reset to -9999 at the start of each call. They still
     * hold -9999 after an empty-table return or a failed column check.
     */
    public int nearestRow = -9999;
    public int nearestValue = -9999;
    /**
     * Assigned at the end of the static block from the decoded string table, so it is ready once
     * the class has loaded.
     */
    public static String defaultName;
    /**
     * Reported by modifiedSinceLastSave; it is protected so subclasses can set it.
     */
    protected boolean modified = false;

    
    /**
     * True only when the cell's text parses with Double.parseDouble. For example "3.5" gives true,
     * while "abc" or "" gives false. A negative column returns false without reading the cell, and
     * a parse failure returns false without being logged. Other errors, such as a bad row index or
     * a null string, are logged and also return false.
     */
    public synchronized boolean canConvertToDouble(int ar_row, int ai_col) {
        double ld_value;
        
        try
        {
            if(ai_col < 0)
            {return false;}

            // Conversion is judged on the text form, so how a numeric or bool cell is rendered by
            // the subclass decides the answer.
            String ls_value = this.getString(ar_row, ai_col);
            //blank or empty is not ok to convert
            if(ls_value.length() < 1)
            {return false;}


            //try to convert to double
            try
            {
                ld_value = Double.parseDouble(ls_value);
                return true;
            }
            catch (Exception ex) {
            }

            return false;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Reads each row through getInt and compares it with row 0, returning false at the first
     * difference. For example 4,4,4 gives true, and 4,4,5 gives false at row 2. An empty table
     * counts as single-valued. Errors are logged and then rethrown to the caller.
     */
    public synchronized boolean columnHasSingleValue(String ls_colName) throws Exception{
        int i;
        int li_col;
        int li_value_first;

        try
        {
            if(this.row_count() < 1)
            {return true;}

            li_col = this.column_indexOfColumn(ls_colName);

            li_value_first = this.getInt(0, li_col);

            //check if there is only a single value
            for(i=1; i<this.row_count(); i++)
            {
                if(li_value_first != this.getInt(i, li_col))
                {return false;}
            }


            return true;
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }

    /**
     * Adds one trace per row first. Then for each column it registers a dictionary entry under
     * this table's name and writes each row's value into that entry of the matching trace header.
     * Row i goes to trace(i) counting from 0, so rows match the new traces only when the ensemble
     * has no traces to begin with.
     */
    public synchronized void fillEnsemble(Ensemble ae)  {
        int i;
        int j;
        int li_colEntry;
        DataType le_colType;
        String ls_colName;
        Column_Abstract pt;

        try
        {
            //create all the traces
            for(i=0; i<this.row_count(); i++)
            {
                ae.addTrace();
            }

            //add data to tables
            for(j=0; j<this.column_count(); j++)
            {
                //get information on this column
                ls_colName = this.column_name(j);
                // Only the types tested below copy values. A column of any other type, such as
                // Text, gets a dictionary entry but no header values.
                le_colType = this.column_type(j);

                //add to ensemble dictionary
                li_colEntry = ae.dictionary().addEntry(this.name(), ls_colName, le_colType);

                //copy this column into the trace headers
                for(i=0; i<this.row_count(); i++)
                {
                    pt = ae.trace(i).header();

                    //double
                    if(le_colType == DataType.Double)
                    {
                        pt.putDouble(li_colEntry, this.getDouble(i, j));
                    }

                    //float
                    if(le_colType == DataType.Float)
                    {
                        pt.putFloat(li_colEntry, this.getFloat(i, j));
                    }

                    //int
                    if(le_colType == DataType.Int)
                    {
                        pt.putInt(li_colEntry, this.getInt(i, j));
                    }
                    
                    //short
                    if(le_colType == DataType.Short)
                    {
                        // Short columns are read and stored as int, the same as Int.
                        pt.putInt(li_colEntry, this.getInt(i, j));
                    }

                    //bool
                    if(le_colType == DataType.Bool)
                    {
                        pt.putBool(li_colEntry, this.getBool(i, j));
                    }

                    //long
                    if (le_colType == DataType.Long) {
                        pt.putLong(li_colEntry, this.getLong(i, j));
                    }
                }
            }
        }
        catch (Exception err) {
            // Errors are logged, not rethrown, so the ensemble may be left with traces and entries
            // from part of the table.
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Rebuilds the table's values from an ensemble, one row per trace and one pass per existing
     * table column. Values are converted by the dictionary's preferred type, not by the table
     * column's own type. Int and Short go through getInt, Bool through getBool, and every other
     * type, Float and Long included, goes through getDouble. For example, a Long header value 7 is
     * stored with putDouble as 7.0.
     */
    public synchronized void populateFromEnsemble(Ensemble ae) {
        int i;
        int j;
        int li_colEntry;
        DataType le_colType;
        String ls_colName;
        String ls_tableName;

        try
        {
            //clear existing table values
            row_clear(false);
            
            //add one row per trace
            for(i=0; i<ae.traceCount(); i++)
            {
                // row_clear(false) is asked not to remove rows, and rows are then written by trace
                // index from 0, so the counts line up only if the table had no rows beforehand.
                this.row_increment();
            }

            ls_tableName = this.name();

            //add data from ensemble's trace headers 
            //  to table columns
            
            //loop through all table columns
            for(j=0; j<this.column_count(); j++)
            {
                //get information on this column
                ls_colName = this.column_name(j);
                
                //check if this column corresponds to any in 
                //  ensemble's dictionary (the result is not used)
                ae.dictionary().containsEntry(ls_tableName, ls_colName);
                
                //get the data type to use for converting
                le_colType = ae.dictionary().getPreferredType(ls_tableName, ls_colName);

                //get column index in ensemble's dict entry
                li_colEntry = ae.dictionary().getEntryIndex(ls_tableName, ls_colName);

                
                //for all table rows
                for(i=0; i<ae.traceCount(); i++)
                {
                    //int and short
                    if( (le_colType == DataType.Int) || (le_colType == DataType.Short) )
                    {
                        int li_value = ae.trace(i).header().getInt(li_colEntry);
                        this.putInt(i, j, li_value);
                    }
                    //bool
                    else if(le_colType == DataType.Bool)
                    {
                        boolean lb_value = ae.trace(i).header().getBool(li_colEntry);
                        this.putBool(i, j, lb_value);
                    }
                    
                    //all other types as double
                    else
                    {
                        double ld_value = ae.trace(i).header().getDouble(li_colEntry);
                        this.putDouble(i, j, ld_value);
                    }
                }
            }
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Looks for the row whose coordinates are nearest the given point by Manhattan distance and
     * stores that row and its value in the lastNearest fields. Two coordinate columns and a value
     * column named from the table name plus a suffix must exist, or an exception is raised. An
     * empty table returns false and leaves the fields untouched. Errors are logged and rethrown.
     */
    public synchronized boolean selectNearestSpatialPoint_MouseMove(double ad_mouseX, double ad_mouseY) throws Exception{
        double ld_dist;
        double ld_lowest_dist;
        int li_lowest_index;
        double ld_colX1;
        double ld_colX2;
        double ld_nearestX;
        double ld_nearestY;

        String ls_valueColumn;
        
        try
        {
            // The value column's name is built from this table's name, so each table looks for its
            // own value column.
            ls_valueColumn = this.name() + strings[12];


            
            //check coordinate columns
            if(this.column_exists(strings[33]) == false)
            {throw(new Exception(strings[30]));}

            if(this.column_exists(strings[17]) == false)
            {throw(new Exception(strings[15]));}
            
            if(column_exists(ls_valueColumn) == false)
            {throw(new Exception(strings[24]));}
            
            //make sure the table is not empty to avoid exception
            if(this.row_count() < 1)
            {
                return false;
            }

            // Starting at 1E40 lets the first finite distance win. If no distance falls below it,
            // as with NaN coordinates, the index stays -9999.
            ld_lowest_dist = 1E40;
            ld_nearestX = 0.0;
            ld_nearestY = 0.0;

            int li_columnX1 = column_indexOfColumn(strings[33]);
            int li_columnX2 = column_indexOfColumn(strings[17]);
            int li_columnValue = column_indexOfColumn(ls_valueColumn);

            li_lowest_index = -9999;

            for(int ti=0; ti<this.row_count(); ti++)
            {
                //get intersection and calculate distance from mouse cursor
                ld_colX1 = ad_mouseX - this.getDouble(ti, li_columnX1);
                // Example: a point at (10,5) and a row at (7,9) give offsets 3 and -4, for a
                // distance of 3 + 4 = 7.
                ld_colX2 = ad_mouseY - this.getDouble(ti, li_columnX2);

                //manhattan distance
                ld_dist = Math.abs(ld_colX1) + Math.abs(ld_colX2);

                // The strict less-than keeps the earliest row when two rows are equally close.
                if(ld_dist < ld_lowest_dist)
                {
                    ld_lowest_dist = ld_dist;
                    li_lowest_index = ti;
                    ld_nearestX = this.getDouble(ti, li_columnX1);
                    ld_nearestY = this.getDouble(ti, li_columnX2);
                }
            }

            //remember whether the nearest row changed since the last call
            lastNearestChanged = li_lowest_index != lastNearestRow;
            // lastNearestRow is overwritten only after the comparison, so lastNearestChanged
            // describes this call against the previous one.
            lastNearestRow = li_lowest_index;
            lastNearestValue = this.getInt(lastNearestRow, li_columnValue);
            
            return true;
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }

    /**
     * Same search as selectNearestSpatialPoint_MouseMove, but by squared Euclidean distance, with
     * results in nearestRow and nearestValue. Leaving out the square root keeps the same order of
     * rows. The fields are reset first, so a caller can test for -9999 after any early return or
     * failure.
     */
    public synchronized boolean selectNearestSpatialPoint(double ad_mouseX, double ad_mouseY) throws Exception{
        double ld_dist;
        double ld_lowest_dist;
        double ld_colX1;
        double ld_colX2;

        String ls_valueColumn;
        
        try
        {
            nearestRow = -9999;
            nearestValue = -9999;

            ls_valueColumn = this.name() + strings[27];


            
            //check coordinate columns
            if(this.column_exists(strings[19]) == false)
            {throw(new Exception(strings[22]));}

            if(this.column_exists(strings[7]) == false)
            {throw(new Exception(strings[8]));}
            
            if(column_exists(ls_valueColumn) == false)
            {throw(new Exception(strings[28]));}
            
            //make sure the table is not empty to avoid exception
            if(this.row_count() < 1)
            {
                return false;
            }

            ld_lowest_dist = 1E40;

            int li_columnX1 = column_indexOfColumn(strings[33]);
            int li_columnX2 = column_indexOfColumn(strings[17]);
            int li_columnValue = column_indexOfColumn(ls_valueColumn);


            /////////////////////////////////////////////////////////////////
            //calculate distance - squared euclidean
            /////////////////////////////////////////////////////////////////
            for(int ti=0; ti<this.row_count(); ti++)
            {
                //get intersection and calculate distance from mouse cursor
                ld_colX1 = ad_mouseX - this.getDouble(ti, li_columnX1);
                ld_colX2 = ad_mouseY - this.getDouble(ti, li_columnX2);

                // Example: offsets 3 and -4 give 9 + 16 = 25, which ranks the same as the true
                // distance of 5.
                ld_dist = ld_colX1 * ld_colX1 + ld_colX2 * ld_colX2;

                if(ld_dist < ld_lowest_dist)
                {
                    ld_lowest_dist = ld_dist;
                    // Ties keep the earliest row because the test is strictly less-than.
                    nearestRow = ti;
                }
            }

            /////////////////////////////////////////////////////////////////
            //set information about nearest for another module
            /////////////////////////////////////////////////////////////////
            nearestValue = this.getInt(nearestRow, li_columnValue);
            
            return true;
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }


    /**
     * Writes a header of all column names, then only the rows whose range-column value lies in the
     * closed interval from..to. For example, with 10..20 the values 10 and 20 are written and 20.5
     * is skipped. If from is greater than to, no data rows are written. Cells are written as
     * getString text with no quoting, so a value containing the separator breaks its row's layout.
     */
    public synchronized void exportCSV(String as_file, 
                                        String as_rangeColumnName, 
                                        double ad_rangeValue_from, 
                                        double ad_rangeValue_to){
        int i;
        int j;
        double ld_value;
        int li_rangeColumnIndex;
        BufferedWriter bw;
        boolean lb;

        bw = null;

        // The range column index is looked up before the file is opened, so if the lookup throws,
        // no file is created.
        try
        {
            //get column index to range-value for
            li_rangeColumnIndex = this.column_indexOfColumn(as_rangeColumnName);

            //open file
            bw = new BufferedWriter(new FileWriter(as_file));

            /////////////////////////////
            //write out column names
            /////////////////////////////
            for(j=0; j<this.column_count(); j++)
            {
                if(j >= 1)
                {
                    bw.write(strings[3]);
                }

                bw.write(this.column_name(j));
            }

            bw.newLine();


            /////////////////////////////
            //write out values of rows
            /////////////////////////////
            for(i=0; i<this.row_count(); i++)
            {
                    ///////////////////////////////////////////////
                    //check if row value intersects the range
                    ///////////////////////////////////////////////

                    //get value in row
                    ld_value = this.getDouble(i, li_rangeColumnIndex);

                    // Comparisons with NaN are false, so a row whose range value is NaN is never
                    // written.
                    lb = ld_value >= ad_rangeValue_from;
                    lb = lb && (ld_value <= ad_rangeValue_to);

                    ///////////////////////////////////////////////
                    //write out to file
                    ///////////////////////////////////////////////
                    if(lb)
                    {
                        for(j=0; j<this.column_count(); j++)
                        {
                            if(j >= 1)
                            {
                                bw.write(strings[3]);
                            }

                            bw.write(this.getString(i, j));
                        }

                     bw.newLine();
                    }
            }


        }
        catch (Exception err) {
            // Errors stop writing but are only logged. The second block still flushes and closes
            // whatever was opened, so a partly written file is not left open.
            ExceptionMonitor.add(err);
        }


        try
        {
            //if there is an open buffer to file
            if(bw != null)
            {
               //flush
                bw.flush();

                //then close file
                bw.close();
            }
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }
    
    /**
     * Replaces the whole table with the contents of an XML file. Columns and rows are cleared
     * first, so a missing file leaves an empty table and returns quietly. The row count is set
     * from a root attribute before any column is added, so that cells can then be placed by their
     * stored row index. Every cell value is passed as text to putString, which leaves conversion
     * to the subclass's column type. Errors are logged and may leave a partly loaded table.
     */
    public synchronized void importXML(String as_path){
        String ls_tableName;
        String ls_tableRowCount_string;
        int li_tableRowCount;
        Element ll_tableElem;

        String ls_colName;
        String ls_colType_desc;
        DataType lt_colType;

        String ls_cellValue;

        int li_cell_row;
        int li_cell_column;

        Document ldoc_doc;

        String ls_cellRow_string;

        try
        {
            //clear contents of table
            column_removeAll();
            this.row_clear(true);

            if(Tools_FileSystem.exists_file(as_path) == false)
            {return;}


            //open doc
            ldoc_doc = Tools_XML.readDocument(as_path);

            //get root element - Table
            ll_tableElem = (Element) ldoc_doc.getFirstChild();

            //set table name
            ls_tableName = ll_tableElem.getAttribute(strings[5]);
            this.setName(ls_tableName);

            //set row count
            ls_tableRowCount_string = ll_tableElem.getAttribute(strings[20]);
            li_tableRowCount = Integer.parseInt(ls_tableRowCount_string);
            // Rows that have no cell element in a column keep whatever row_countset gives them.
            this.row_countset(li_tableRowCount);

            ////////////////////////////////////////////////////////////////////
            //loop through columns
            ////////////////////////////////////////////////////////////////////
            ArrayList<Element> ll_column_elems = Tools_XML.getChildListWithTagName(ll_tableElem, strings[16]);
            for(Element ll_column_elem : ll_column_elems)
            {
                //get column name
                ls_colName = ll_column_elem.getAttribute(strings[29]);

                //read type
                ls_colType_desc = ll_column_elem.getAttribute(strings[18]);
                // The column type is rebuilt from its text description, the same kind of
                // description exportXML writes through column_type(i).Description.
                lt_colType = DataType.typeFromDescription(ls_colType_desc);

                //create column
                li_cell_column = this.column_append(ls_colName, lt_colType);

                ////////////////////////////////////////////////////////////////////
                //loop through cells in column
                ////////////////////////////////////////////////////////////////////
                ArrayList<Element> ll_cell_elems = Tools_XML.getChildListWithTagName(ll_column_elem, strings[26]);
                for(Element ll_cell_elem : ll_cell_elems)
                {
                    //read row index of cell
                    ls_cellRow_string = ll_cell_elem.getAttribute(strings[13]);
                    // The row index is taken as written. A cell whose index is outside the set row
                    // count fails inside putString and ends the import through the catch.
                    li_cell_row = Integer.parseInt(ls_cellRow_string);

                    //read cell value
                    ls_cellValue = ll_cell_elem.getAttribute(strings[32]);

                    //set cell value at row
                    this.putString(li_cell_row, li_cell_column, ls_cellValue);
                }
            }

        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Builds a DOM with a table element carrying the name and row count, one child element per
     * column carrying its name and type description, and one grandchild per cell carrying its row
     * index and value text. It then writes the DOM to the path. The whole document is held in
     * memory, one element per cell, so its size grows with rows times columns. Memory use is
     * sampled before and after, and the difference is printed. Errors are logged, not thrown.
     */
    public synchronized void exportXML(String as_filePath){
        int i;
        int j;
        String ls_value_string;
        Element ll_table;
        Element ll_column;
        Element ll_value;
        boolean lb;

        long ll_bean_initial;
        long ll_runtime_initial;
        long ll_bean_current;
        long ll_runtime_current;
        long ll_bean_used_mb;
        long ll_runtime_used_mb;

        try
        {
            lb = true;

            //measure memory before export
            ll_bean_initial = MemoryMonitor.singleton().used_bean();
            ll_runtime_initial = MemoryMonitor.singleton().used_runtime();

            //creat xml document
            Document ldoc_file = Tools_XML.createDocument();

            ////////////////////////////////////////////
            //add table element
            ////////////////////////////////////////////
            ll_table = ldoc_file.createElement(strings[6]);

            //add to xml doc
            ldoc_file.appendChild(ll_table);

            //set table name
            ll_table.setAttribute(strings[29], this.name());

            //set table row count
            ls_value_string = Integer.toString(this.row_count());
            ll_table.setAttribute(strings[9], ls_value_string);

            ////////////////////////////////////////////
            //add column elements
            ////////////////////////////////////////////
            for(i=0; i<this.column_count(); i++)
            {
                //create new column element
                ll_column = ll_table.getOwnerDocument().createElement(strings[14]);

                //add to table element
                ll_table.appendChild(ll_column);

                //set attributes - column name
                ll_column.setAttribute(strings[29], this.column_name(i));

                //set column data type
                ll_column.setAttribute(strings[1], this.column_type(i).Description);



                ////////////////////////////////////////////
                //add value elements
                ////////////////////////////////////////////
                for(j=0; j<this.row_count(); j++)
                {
                    //create new value element
                    ll_value = ll_table.getOwnerDocument().createElement(strings[11]);

                    ll_column.appendChild(ll_value);

                    //set cell row index
                    ll_value.setAttribute(strings[2], Integer.toString(j));


                    //set cell value
                    ll_value.setAttribute(strings[0], this.getString(j, i));
                }
            }

            /////////////////////////////////////////////////////////////////
            //write out
            /////////////////////////////////////////////////////////////////
            Tools_XML.writeDocumentToFile(ldoc_file, as_filePath);

            if(lb == true)
            {
                //report memory used by the export in MB
                ll_bean_current = MemoryMonitor.singleton().used_bean();
                ll_runtime_current = MemoryMonitor.singleton().used_runtime();

                // Integer division by 1,000,000 truncates. For example, a rise of 2,500,000 prints
                // as 2, and a drop in usage prints as a negative number.
                ll_bean_used_mb = (ll_bean_current - ll_bean_initial) / 1000000L;
                ll_runtime_used_mb = (ll_runtime_current - ll_runtime_initial) / 1000000L;

                System.out.println(strings[21] + this.name() + strings[4] + ll_bean_used_mb + strings[31] + ll_runtime_used_mb);
            }
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * Writes every row to the file named by as_label, with the column names as the header and
     * cells as getString text. Separators go before every column except the first, so no line ends
     * with a separator. As in the range version, close is attempted after any failure.
     */
    public synchronized void exportCSV(String as_label){
        int i;
        int j;
        BufferedWriter bw;

        bw = null;

        try
        {
             //open file
            bw = new BufferedWriter(new FileWriter(as_label));
            //write column headers
            for(j=0; j<this.column_count(); j++)
            {
                if(j >= 1)
                {
                    bw.write(strings[23]);
                }

                bw.write(this.column_name(j));
            }
            bw.newLine();


            /////////////////////////////
            //write out values of rows
            /////////////////////////////
            for(i=0; i<this.row_count(); i++){


                for(j=0; j<this.column_count(); j++)
                {
                    if(j >= 1)
                    {
                        bw.write(strings[3]);
                    }

                    bw.write(this.getString(i, j));

                }

                bw.newLine();

            }


        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }


        try
        {
            //if there is an open buffer to file
            if(bw != null)
            {
               //flush
                bw.flush();

                //then close file
                bw.close();
            }
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }
    
    /**
     * Writes a fixed-width text file in which every column gets the same width: the longest column
     * name, with a floor of 11, plus 2 spaces. For example, names "X" and "Depth" give max(11,5)+2
     * = 13, so columns start at 0, 13 and 26. Widths depend only on names, not on the values.
     */
    public synchronized void exportColumn(String as_label)
    {
        int li_maxLength;
        int li_lengthCol;
        
        int i;
        int j;
        BufferedWriter bw;
        
        bw = null;

        try
        {
             //open file
            bw = new BufferedWriter(new FileWriter(as_label));
            
            //measure column widths
            li_maxLength = 11;
            for(j=0; j<this.column_count(); j++)
            {
                li_lengthCol = this.column_name(j).length();
                li_maxLength = Math.max(li_maxLength, li_lengthCol); 
            }
            //add spacing
            li_maxLength += 2;
            
            
            //write column headers
            String ls_item;
            StringBuilder sb;
            int li_maxLength_temp;
                
            sb = new StringBuilder();
            
            for(j=0; j<this.column_count(); j++)
            {
                // Padding is measured against the running line length, target width*(j+1), so each
                // column starts on its fixed boundary. A value longer than the width is written
                // whole and shifts the rest of the line, because the loop then adds no spaces.
                li_maxLength_temp = li_maxLength * (j+1);
                sb = sb.append(this.column_name(j));
                
                //if name was shorter then needed, then add padding spaces 
                //  to position next value at its position
                while(sb.length() < li_maxLength_temp)
                {
                    ls_item = " ";
                    sb = sb.append(ls_item);
                }
            }
            bw.write(sb.toString());
            bw.newLine();

            /////////////////////////////
            //write out values of rows
            /////////////////////////////
            for(i=0; i<this.row_count(); i++){
                
                //initialize new line
                sb = new StringBuilder();
                
                for(j=0; j<this.column_count(); j++)
                {
                    li_maxLength_temp = li_maxLength * (j+1);
                    
                    sb = sb.append(this.getString(i, j));
                    
                    //if name was shorter then needed, then add padding spaces 
                    //  to position next value at its position
                    while(sb.length() < li_maxLength_temp)
                    {
                        ls_item = " ";
                        sb = sb.append(ls_item);
                    }
                }
                bw.write(sb.toString());
                bw.newLine();

            }

        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }


        try
        {
            //if there is an open buffer to file
            if(bw != null)
            {
               //flush
                bw.flush();

                //then close file
                bw.close();
            }
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }


    /**
     * Appends another table's columns and rows to this one. Each source column is added with its
     * name and type, and the index column_append returns is recorded so values land in the right
     * place. Each source row then gets a new row here, and its values are copied by type. The
     * return value is the first new row index, the old row count. For example, 5 existing rows
     * plus 3 source rows fill rows 5 to 7 and return 5. On failure the error is logged and the
     * current row count is returned.
     */
    public synchronized int append(Table_Abstract at){
        int i;
        int j;
        int ti;
        DataType le_colType;
        String ls_colName;
        int li_row_start;

        try
        {
            //get current row count to set start row for appended items to
            li_row_start = this.row_count();
            
            // Maps each source column index to the destination index, since the new columns are
            // placed after the existing ones.
            int[] ali_destColumn = new int[at.column_count()];

            //source columns
            for(j=0; j<at.column_count(); j++)
            {
                //get column name
                ls_colName = at.column_name(j);
                
                //get column type
                le_colType = at.column_type(j);
                
                //add new column
                ali_destColumn[j] = this.column_append(ls_colName, le_colType);
            }

            //copy table per rows
            for(i=0; i<at.row_count(); i++){
                // Rows are added through row_increment, which returns the index to fill, so rows
                // already in this table are left untouched.
                ti = this.row_increment();

                for(j=0; j<at.column_count(); j++)
                {
                    //get column type
                    le_colType = at.column_type(j);

                    
                    //bool
                    if(le_colType == DataType.Bool)
                    {
                        this.putBool(ti, ali_destColumn[j], at.getBool(i, j));
                    }

                    //double
                    if (le_colType == DataType.Double) 
                    {
                        this.putDouble(ti, ali_destColumn[j], at.getDouble(i, j));
                    }

                    //float
                    if (le_colType == DataType.Float) 
                    {
                        this.putFloat(ti, ali_destColumn[j], at.getFloat(i, j));
                    }

                    //int
                    if(le_colType == DataType.Int)
                    {
                        this.putInt(ti, ali_destColumn[j], at.getInt(i, j));
                    }
                    
                    //short
                    if(le_colType == DataType.Short)
                    {
                        // Short values are copied as int, the same as Int.
                        this.putInt(ti, ali_destColumn[j], at.getInt(i, j));
                    }

                    //long
                    if (le_colType == DataType.Long) 
                    {
                        this.putLong(ti, ali_destColumn[j], at.getLong(i, j));
                    }

                    //text
                    if (le_colType == DataType.Text) 
                    {
                        this.putString(ti, ali_destColumn[j], at.getString(i, j));
                    }

                }
            }

            return li_row_start;
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
            return this.row_count();

        }

        
    }

    
    /**
     * Not synchronized: it only reads the flag.
     */
    public boolean modifiedSinceLastSave()
    {
        return modified;
    }

    
    
    //save table to binary file
    public abstract void saveBinary(String as_path) throws Exception;
    public abstract void readBinary(String as_path) throws Exception;
    /**
     * Saves the table as an XML file named from the table name plus a suffix. The path is plain
     * concatenation with no separator added, so as_path must already end with one. exportXML logs
     * its own errors and does not throw, so the rethrow here covers failures such as name().
     */
    public synchronized void saveToPath(String as_path) throws Exception{
        String ls_filePath;

        try
        {
            // The empty string literal adds nothing to the concatenation.
            ls_filePath = as_path + "" + this.name() + strings[25];

            //save this table into folder
            this.exportXML(ls_filePath);
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }

    
    public abstract HashMap_Integer createMapID() throws Exception;
    public abstract HashMap_Integer createMapTwoColumn(String as_keyColumn, String as_valueColumn) throws Exception;

    
    //table attributes
    public abstract String name() throws Exception;
    public abstract void setName(String as_name);
    public abstract void moveColumnsToUnusedStorage();
    public abstract void deleteColumnsInUnusedStorage();
    
    //trace headers
    public abstract int traceHeader_getIndex(int ai_row) throws Exception;
    public abstract void traceHeader_setIndex(int ai_row, int ai_index) throws Exception;
    
    //get/set
    public abstract void putBool(int ai_row, int ai_col, boolean ab_value) throws Exception;
    public abstract boolean getBool(int ai_row, int ai_col) throws Exception;
    
    public abstract void putInt(int ai_row, int ai_col, int ai_value) throws Exception;
    public abstract int getInt(int ai_row, int ai_col) throws Exception;
        
    public abstract void putLong(int ai_row, int ai_col, long al_value) throws Exception;
    public abstract long getLong(int ai_row, int ai_col) throws Exception;
    
    public abstract void putFloat(int ai_row, int ai_col, float af_value) throws Exception;
    public abstract float getFloat(int ai_row, int ai_col) throws Exception;
    
    public abstract void putDouble(int ai_row, int ai_col, double ad_value) throws Exception;
    public abstract double getDouble(int ai_row, int ai_col) throws Exception;
    
    public abstract void putString(int ai_row, int ai_col, String as_value) throws Exception;
    public abstract String getString(int ai_row, int ai_col) throws Exception;
    public abstract String getString(int ai_row, int ai_col, int ai_chars_desired) throws Exception;
    
    
    //columns
    public abstract void column_copy_double(String as_dest_column, String as_src_column) throws Exception;
    
    public abstract int column_count();
    public abstract boolean column_exists(String as_column) throws Exception;
    public abstract int column_append(String as_column, DataType ae_type) throws Exception;
    public abstract ArrayList<String> column_listOfNames() throws Exception;
    public abstract String column_name(int ai_column) throws Exception;
    public abstract DataType column_type(int ai_column) throws Exception;
    public abstract int column_indexOfColumn(String as_column) throws Exception;
    
    public abstract void column_setToValue(int ai_column, double ad_value) throws Exception;
    public abstract void column_removeAll() throws Exception;
    public abstract void column_range(String as_column, Range_Double alr) throws Exception;
    
   
    //rows
    public abstract void row_countset(int ai_count) throws Exception;
    public abstract int row_count();
    public abstract void row_delete(int ai_row) throws Exception;
    public abstract void row_clearRowValues(int ai_row) throws Exception;
    //% adds space for 1 more trace (row) in the table, and returns its index (row)
    public abstract int row_increment() throws Exception;
    public abstract void row_clear(boolean ab_removeRows) throws Exception;
    
  
    protected class EnsembleConnector {
        public int index;
    }


    /**
     * Separate from the decoded table. It is set to null during class initialization and reached
     * only through getStrings and setStrings.
     */
    private static String[] cachedStrings;
    /**
     * Filled once by the static block and indexed by fixed positions throughout the methods. It
     * holds 34 slots.
     */
    private static final String[] strings;

    //decode the packed string table; each chunk is preceded by its length
    static {
        String[] ls_decoded = new String[34];
        int li_count = 0;
        // Runs during class initialization, so cachedStrings starts as null before any caller can
        // set it.
        setStrings(null);

        String[] ls_sources = { "", "" };

        for(int li_source = 0; li_source < ls_sources.length; li_source++)
        {
            String ls_source = ls_sources[li_source];
            int li_sourceLength = ls_source.length();
            // Each source string has its own key. Each character is XORed with that key combined
            // with a mask chosen by its position within the chunk, cycling every 7 characters.
            int li_key = (li_source == 0) ? 59 : 36;
            int li_chunkLength = 5;
            // Starting at -1 means the first increment points at the first character. Later
            // increments step past the length character that follows each chunk.
            int li_pos = -1;

            while(true)
            {
                if(li_sourceLength == 0) break;
                li_pos++;
                char[] lch_chunk = ls_source.substring(li_pos, li_pos + li_chunkLength).toCharArray();

                for(int k = 0; k < lch_chunk.length; k++)
                {
                    int li_mask;
                    switch (k % 7)
                    {
                        case 0:
                            li_mask = 102;
                            break;
                        case 1:
                            li_mask = 73;
                            break;
                        case 2:
                            li_mask = 75;
                            break;
                        case 3:
                            li_mask = 54;
                            break;
                        case 4:
                            li_mask = 108;
                            break;
                        case 5:
                            li_mask = 30;
                            break;
                        default:
                            li_mask = 22;
                            break;
                    }
                    lch_chunk[k] = (char) (lch_chunk[k] ^ (li_key ^ li_mask));
                }

                // Decoded chunks are interned and stored in order, across both sources, into one
                // shared table.
                ls_decoded[li_count++] = new String(lch_chunk).intern();

                li_pos += li_chunkLength;
                if(li_pos >= li_sourceLength)
                {
                    break;
                }
                // The character after a chunk gives the length of the next chunk, read as its
                // numeric char value.
                li_chunkLength = ls_source.charAt(li_pos);
            }
        }

        strings = ls_decoded;
        // defaultName depends on the decoded table, so it is assigned only after decoding
        // finishes.
        defaultName = strings[10];
    }

    public static void setStrings(String[] value) { cachedStrings = value; }
    public static String[] getStrings() { return cachedStrings; }
}

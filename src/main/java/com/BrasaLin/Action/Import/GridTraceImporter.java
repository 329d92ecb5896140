package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class GridTraceImporter extends ProcessAction
{
    protected String basePath = "";
    protected String suffix = "";
    protected String outputDir = "";
    protected String traceDir = "";
    protected String inputFile = null;
    protected String gridSizeName = "";
    protected String pathMode = "";
    
    protected Grid3D_Conversion grid = new Grid3D_Conversion();
    protected Table_Abstract cellTable = new Table_Memory();
    protected int zoneNumber;
    protected int zoneRow;
    protected int zoneCol;
    protected int zoneWeight;
    protected int zoneFlag;
    
    protected Table_Abstract lineTable = new Table_Memory();
    protected int stationNumber;
    protected int stationRow;
    protected int stationCol;
    protected int stationValue;
    protected int stationCode;
    protected int stationName;
    
    protected Table_Abstract pointTable = new Table_Memory();
    protected int routeGroup;
    protected int routeNumber;
    protected int routeRow;
    protected int routeCol;
    protected int routeWeight;
    
    protected Table_Abstract pathTable = new Table_Memory();
    protected int segmentGroup;
    protected int segmentNumber;
    protected int segmentRow;
    protected int segmentCol;
    protected int segmentWeight;
    
    protected Table_Abstract nodeTable = new Table_Memory();
    protected HashMap_Integer nodeIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> nodeLookup = new HashMap_Integers();
    protected int nodeId;
    protected int nodeRow;
    protected int nodeGroup;
    protected int nodeFlag;
    protected int nodeX;
    protected int nodeY;
    protected int nodeZ;
    
    protected Table_Abstract linkTable = new Table_Memory();
    protected HashMap_Integer linkIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> linkLookup = new HashMap_Integers();
    protected int linkId;
    protected int linkRow;
    protected int linkGroup;
    protected int linkFlag;
    protected int linkX;
    protected int linkY;
    protected int linkZ;

    protected Table_Abstract traceTable = new Table_Memory();
    protected int traceId2;
    protected int traceGroup;
    protected int traceNumber;
    protected int traceRow;
    protected int traceCol;
    protected int traceValue;
    protected int tracePointCount = 0;
    protected int traceId = 999;
    protected TraceTable_Huge traceWriter;
        

    static private final String[] strings;
    static 
    {
        // decode the packed string table, a length-prefixed chunk at a time
        String[] decoded = new String[91];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int key = 91;
        int pos = -1;
        while (true) {
            if (packedLength == 0) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (key == 102) {
                break;
            }
            // continue with the second packed block
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            pos = -1;
            key = 102;
        }
        strings = decoded;
    }
        
    public GridTraceImporter()
    {
        title = strings[90];
        bufferSize = 1024;
    }

    @Override
    protected void reset()
{  
}

// =========================  setup data tables ==================================
protected boolean setupTables()
{    
    try {
        lineTable.setName(strings[32]);
        stationNumber = lineTable.column_append(strings[36], DataType.Int);
        stationRow = lineTable.column_append(strings[34], DataType.Int);
        stationCol = lineTable.column_append(strings[37], DataType.Int);
        stationValue = lineTable.column_append(strings[87], DataType.Float);
        stationCode = lineTable.column_append(strings[48], DataType.Int);
        stationName = lineTable.column_append(strings[69], DataType.Text);
        
        cellTable.setName(strings[85]);
        zoneNumber = cellTable.column_append(strings[46], DataType.Int);
        zoneRow = cellTable.column_append(strings[2], DataType.Int);
        zoneCol = cellTable.column_append(strings[57], DataType.Int);
        zoneWeight = cellTable.column_append(strings[16], DataType.Float);
        zoneFlag = cellTable.column_append(strings[66], DataType.Int);
        
        pointTable.setName(strings[31]);
        routeGroup = pointTable.column_append(strings[6], DataType.Int);
        routeNumber = pointTable.column_append(strings[46], DataType.Int);
        routeRow = pointTable.column_append(strings[2], DataType.Int);
        routeCol = pointTable.column_append(strings[57], DataType.Int);
        routeWeight = pointTable.column_append(strings[16], DataType.Float);
        
        pathTable.setName(strings[64]);
        segmentGroup = pathTable.column_append(strings[6], DataType.Int);
        segmentNumber = pathTable.column_append(strings[46], DataType.Int);
        segmentRow = pathTable.column_append(strings[2], DataType.Int);
        segmentCol = pathTable.column_append(strings[57], DataType.Int);
        segmentWeight = pathTable.column_append(strings[16], DataType.Float);
        
        traceTable.setName(strings[29]);
        traceId2 = traceTable.column_append(strings[25], DataType.Int);
        traceGroup = traceTable.column_append(strings[49], DataType.Int);
        traceNumber = traceTable.column_append(strings[19], DataType.Int);
        traceRow = traceTable.column_append(strings[30], DataType.Int);
        traceCol = traceTable.column_append(strings[13], DataType.Int);
        traceValue = traceTable.column_append(strings[83], DataType.Float);

        traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[38]);
        traceWriter = new TraceTable_Huge(traceDir, strings[7], traceTable, 8);
        
        linkTable.setName(strings[42]);
        linkId = linkTable.column_append(strings[75], DataType.Int);
        linkRow = linkTable.column_append(strings[74], DataType.Int);
        linkGroup = linkTable.column_append(strings[55], DataType.Int);
        linkFlag = linkTable.column_append(strings[44], DataType.Int);
        linkX = linkTable.column_append(strings[23], DataType.Double);
        linkY = linkTable.column_append(strings[77], DataType.Double);
        linkZ = linkTable.column_append(strings[59], DataType.Double);
        
        nodeTable.setName(strings[47]);
        nodeId = nodeTable.column_append(strings[14], DataType.Int);
        nodeRow = nodeTable.column_append(strings[3], DataType.Int);
        nodeGroup = nodeTable.column_append(strings[5], DataType.Int);
        nodeFlag = nodeTable.column_append(strings[8], DataType.Int);
        nodeX = nodeTable.column_append(strings[39], DataType.Double);
        nodeY = nodeTable.column_append(strings[60], DataType.Double);
        nodeZ = nodeTable.column_append(strings[79], DataType.Double);
        
        return true;
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
        return false;
    }
}

// =========================  check input path ==================================
protected boolean checkInputPath()
{
    try {
        // check for an assigned input path
        if (!parameters.string_exists(strings[51])) {
            errorMessage = strings[43];
            failed = true;
            return false;
        }
        
        // confirm the input path exists
        basePath = parameters.string_get(strings[22]);
        if (!Tools_FileSystem.exists_path(basePath)) {
            errorMessage = strings[53];
            failed = true;
            return false;
        }
        
        // create a destination path
        outputDir = basePath + "" + suffix;

        // confirm the destination path does not exist
        if (!Tools_FileSystem.exists_path(outputDir)) {
            return true;
        }
        errorMessage = strings[20];
        failed = true;
        return false;
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
        return false;
    }
}

// ======================= read tracing mode ====================
protected boolean readTraceMode()
{
    try {
        // read the flag with the trace mode, if any
        if (!parameters.string_exists(strings[28])) {
            errorMessage = strings[62];
            failed = true;
            return false;
        }
        
        // define the tracing mode
        pathMode = parameters.string_get(strings[88]);
        if (!pathMode.equalsIgnoreCase(strings[78])) {
            pathMode = strings[80];
        }     
        
        return true;
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
        return false;
    }
}
// ======================= read grid size ====================
protected boolean readGridSize()
{
    try {
        // read the flag with the grid size choice, if any
        if (!parameters.string_exists(strings[82])) {
            errorMessage = strings[10];
            failed = true;
            return false;
        }
        
        // define the grid size
        gridSizeName = parameters.string_get(strings[84]);
        if (!gridSizeName.equalsIgnoreCase(strings[4])) {
            gridSizeName = strings[17];
        }     
        
        // setup the grid parameters
        double s = Pecos.gridSize(gridSizeName);
        grid.setBinSize(s, s);

        return true;
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
        return false;
    }
}

// =========================  read and confirm input file ==================================
protected boolean readInputFile()
{
    try {
        // check for an assigned input file
        if (!parameters.string_exists(strings[0])) {
            errorMessage = strings[41];
            failed = true;
            return false;
        }
        
        inputFile = parameters.string_get(strings[21]);
        if (Tools_FileSystem.exists_file(inputFile)) {
            return true;
        }
        errorMessage = strings[1];
        failed = true;
        return false;
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
        return false;
    }
}

// =========================  read file prefix ==================================
protected boolean readFilePrefix()
{
    try {
        // check for an assigned file prefix
        if (!parameters.string_exists(strings[45])) {
            errorMessage = strings[65];
            failed = true;
            return false;
        }
        
        suffix = parameters.string_get(strings[26]);
        if (suffix.length() > 1) {
            return true;
        }
        errorMessage = strings[15];
        failed = true;
        return false;
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
        return false;
    }
}

// =========================  run the import ==================================
@Override
public boolean execute(IProgressMonitor monitorBar)
{
    
    try {
        // read the various parameters from the parameter tree
        if (!readGridSize()) return false;
        if (!readTraceMode()) return false;
        if (!readInputFile()) return false;
        if (!readFilePrefix()) return false;
        
        // and then check the path by which the calling process provide a path to output data
        if (!checkInputPath()) return false;
        
        // setup the data tables
        if (!setupTables()) return false;
        
        // read the input file into the data tables
        loadLines(monitorBar);

        // create the path and route database
        String path = Tools_FileSystem.confirmSubDirectoryExists(outputDir, strings[54]);
        String path2 = Tools_FileSystem.confirmSubDirectoryExists(path, strings[67]);
        
        pathTable.saveToPath(outputDir);
        pointTable.saveToPath(outputDir);
        cellTable.saveToPath(outputDir);
        lineTable.saveToPath(outputDir);
        nodeTable.saveToPath(path2);
        linkTable.saveToPath(path2);

        String tempPath = outputDir + strings[68];
        DatabaseConnection conn = JdbcHelper.createDefaultSource(false, tempPath);
        conn.createTable(pathTable);
        conn.insertRows(pathTable, 0);
        conn.createTable(pointTable);
        conn.insertRows(pointTable, 0);
        conn.createTable(cellTable);
        conn.insertRows(cellTable, 0);
        conn.createTable(lineTable);
        conn.insertRows(lineTable, 0);

        tempPath = path2 + strings[72];
        conn = JdbcHelper.createDefaultSource(false, tempPath);
        long s = System.currentTimeMillis();
        conn.createTable(nodeTable);
        conn.insertRows(nodeTable, 0);
        conn.createTable(linkTable);
        conn.insertRows(linkTable, 0);
        long e = System.currentTimeMillis();
        System.out.println(strings[18] + Long.toString(e - s));
        
        // build the traces by overlaying the segments and the route points
        buildTraces(monitorBar);
        
        // save the grid definition
        String topoFile = outputDir + strings[9];
        grid.save(topoFile);
        
        // save the metadata
        ParameterTree metaData = new ParameterTree();
        Date d = new Date();
        String meta = d.toString();
        metaData.string_put(strings[84], gridSizeName);
        metaData.string_put(strings[88], pathMode);
        metaData.bool_put(strings[56], false);
        metaData.bool_put(strings[73], true);
        metaData.bool_put(strings[52], true);
        metaData.int_put(strings[63], nodeTable.row_count());
        metaData.int_put(strings[33], linkTable.row_count());
        metaData.int_put(strings[70], tracePointCount);
        metaData.string_put(strings[11], strings[12]);
        metaData.string_put(strings[71], meta); 
        String metaFile = outputDir + strings[76];
        metaData.save(metaFile);

        return true;
    
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
        errorMessage = ex.getMessage();
        failed = true;
        return false;
    }
    
}

protected void addTracePoint(int nodeGroup, int nodeRow, int linkGroup, int linkRow)
{
    try {
        // confirm the nodeGroup and nodeRow exists
        if (!nodeLookup.containsKey(nodeGroup, nodeRow)) return;

        // confirm the linkGroup and linkRow exists
        if (!linkLookup.containsKey(linkGroup, linkRow)) return;

        // get the node information
        int nodeTableRow = nodeLookup.get(nodeGroup, nodeRow);
        int linkTableRow = linkLookup.get(linkGroup, linkRow);
        int nodeId = nodeTable.getInt(nodeTableRow, this.nodeId);
        
        // get the link information
        int linkId = linkTable.getInt(linkTableRow, this.linkId);
        
        // get the co-ordinates of the two points
        double nodeX = nodeTable.getDouble(nodeTableRow, this.nodeX);
        double nodeY = nodeTable.getDouble(nodeTableRow, this.nodeY);
        double linkX = linkTable.getDouble(linkTableRow, this.linkX);
        double linkY = linkTable.getDouble(linkTableRow, this.linkY);
        
        // compute the average 
        double x = 0.5 * (nodeX + linkX);
        double y = 0.5 * (nodeY + linkY);
        
        // convert these to a row and column
        grid.setWorldLocation(x, y);
        int p = grid.inlineIndex;
        int q = grid.crosslineIndex;
        
        // save this data into the table
        traceId++;
        tracePointCount++;
        int row = traceTable.row_increment();
        traceTable.putInt(row, traceId2, traceId);
        traceTable.putInt(row, traceGroup, nodeId);
        traceTable.putInt(row, traceNumber, linkId);
        traceTable.putInt(row, traceRow, p);
        traceTable.putInt(row, traceCol, q);
        traceTable.putFloat(row, traceValue, -9999);
       
        // write out to the file
        if (traceTable.row_count() > 5000) {
            traceWriter.appendTable(traceTable);
            traceTable.row_clear(false);
        }

    } catch (Exception e) {
        ExceptionMonitor.add(e);    
    }       
}
protected void buildTraces(IProgressMonitor monitorBar) 
{
    try {
        // build a lookup with node group and row for direct access to the table record
        monitorBar.setMessage_Level1(strings[58]);
        traceId = 999;
        tracePointCount = 0;
        for (int row = 0; row < nodeTable.row_count(); ++row) {
            int group = nodeTable.getInt(row, nodeGroup);
            int number = nodeTable.getInt(row, nodeRow);
            nodeLookup.put(row, group, number);
        }
        
        // build a lookup with link group and row for direct access to the table record
        for (int row = 0; row < linkTable.row_count(); ++row) {
            int group = linkTable.getInt(row, linkGroup);
            int number = linkTable.getInt(row, linkRow);
            linkLookup.put(row, group, number);
        }

        // overlay every segment with the route points of the same group
        for (int row = 0; row < pathTable.row_count(); ++row) {
            double f = 100.0 * row / pathTable.row_count();
            monitorBar.setPercentDone(f);
            int routeId = pathTable.getInt(row, segmentGroup);
            int pathId = pathTable.getInt(row, segmentNumber);
            int startRow = pathTable.getInt(row, segmentRow);
            int endRow = pathTable.getInt(row, segmentCol);
            float stepSize = pathTable.getFloat(row, segmentWeight);
            int inc = Math.round(stepSize);
            inc = Math.max(inc, 1);

            for (int k = 0; k < pointTable.row_count(); ++k) {
                int routeId2 = pointTable.getInt(k, routeGroup);
                if (routeId == routeId2) {
                    int pathId2 = pointTable.getInt(k, routeNumber);
                    int startCol = pointTable.getInt(k, routeRow);
                    int endCol = pointTable.getInt(k, routeCol);
                    stepSize = pointTable.getFloat(k, routeWeight);
                    int step2 = Math.round(stepSize);
                    step2 = Math.max(step2, 1);
                    for (int r = startRow; r <= endRow; r += inc) {
                        for (int c = startCol; c <= endCol; c += step2) {
                            addTracePoint(pathId, r, pathId2, c);
                        }
                    }
                }
            }
            String s = String.format(strings[50], traceId - 1000 + 1);
            System.out.println(s);
            monitorBar.setMessage_Level2(s);
        }
       
        // check for traces that need to be saved
        int rows = traceTable.row_count();
        if (rows > 0) {
            traceWriter.appendTable(traceTable);
            traceTable.row_clear(false);
        }
        
        // indicate to the trace table writer that all data has been saved
        traceWriter.finishedAppending(null);
        traceWriter = null;
        
        monitorBar.setMessage_Level1(strings[35]);
        new TraceTable_Huge_Wrapper(traceDir);
        
    } catch (Exception e) {
        ExceptionMonitor.add(e);
    }            
}

// ======================= read the input file =====================================
protected void loadLines(IProgressMonitor monitorBar)
{  
    String s;
    try {
        // open the file for scanning
        BufferedReader f = new BufferedReader(new FileReader(inputFile));
        s = f.readLine();

        int currentRouteGroup = -9999;
        int currentPathId = -9999;
        int nodeId = 999;
        int linkId = 999;
        
        while (s != null && !cancelled) {
            // tokenize the input line
            ArrayList<String> tokens = Tools_Strings.tokenizer(s);
            // save a zone
            if (tokens.size() >= 6 && tokens.get(0).equalsIgnoreCase(this.strings[89])) {
                int zoneNumber = Integer.parseInt(tokens.get(1));
                int zoneRow = Integer.parseInt(tokens.get(2));
                int zoneCol = Integer.parseInt(tokens.get(3));
                float zoneWeight = Float.parseFloat(tokens.get(4));
                int zoneFlag = Integer.parseInt(tokens.get(5));
                int row = cellTable.row_increment();
                cellTable.putInt(row, this.zoneNumber, zoneNumber);
                cellTable.putInt(row, this.zoneRow, zoneRow);
                cellTable.putInt(row, this.zoneCol, zoneCol);
                cellTable.putFloat(row, this.zoneWeight, zoneWeight);
                cellTable.putInt(row, this.zoneFlag, zoneFlag);
            }
            // save a station
            if (tokens.size() >= 7 && tokens.get(0).equalsIgnoreCase(this.strings[27])) {
                int stationNumber = Integer.parseInt(tokens.get(1));
                int stationRow = Integer.parseInt(tokens.get(2));
                int stationCol = Integer.parseInt(tokens.get(3));
                float stationValue = Float.parseFloat(tokens.get(4));
                int stationCode = Integer.parseInt(tokens.get(5));
                String stationName = tokens.get(6);
                int row = lineTable.row_increment();
                lineTable.putInt(row, this.stationNumber, stationNumber);
                lineTable.putInt(row, this.stationRow, stationRow);
                lineTable.putInt(row, this.stationCol, stationCol);
                lineTable.putFloat(row, this.stationValue, stationValue);
                lineTable.putInt(row, this.stationCode, stationCode);
                lineTable.putString(row, this.stationName, stationName);
            }
            // save the path ID
            if (tokens.size() >= 2 && tokens.get(0).equalsIgnoreCase(this.strings[61])) {
                currentPathId = Integer.parseInt(tokens.get(1));
            }
            // save a segment
            if (tokens.size() >= 5 && tokens.get(0).equalsIgnoreCase(this.strings[40])) {
                int routeId = Integer.parseInt(tokens.get(1));
                int startRow = Integer.parseInt(tokens.get(2));
                int endRow = Integer.parseInt(tokens.get(3));
                float stepSize = Float.parseFloat(tokens.get(4));
                int row = pathTable.row_increment();
                pathTable.putInt(row, segmentGroup, currentPathId);
                pathTable.putInt(row, segmentNumber, routeId);
                pathTable.putInt(row, segmentRow, startRow);
                pathTable.putInt(row, segmentCol, endRow);
                pathTable.putFloat(row, segmentWeight, stepSize);
            }
            // save the route ID
            if (tokens.size() >= 2 && tokens.get(0).equalsIgnoreCase(this.strings[6])) {
                currentRouteGroup = Integer.parseInt(tokens.get(1));
            }
            // save a route
            if (tokens.size() >= 5 && tokens.get(0).equalsIgnoreCase(this.strings[86])) {
                int routeId = Integer.parseInt(tokens.get(1));
                int startCol = Integer.parseInt(tokens.get(2));
                int endCol = Integer.parseInt(tokens.get(3));
                float stepSize = Float.parseFloat(tokens.get(4));
                int row = pointTable.row_increment();
                pointTable.putInt(row, routeGroup, currentRouteGroup);
                pointTable.putInt(row, routeNumber, routeId);
                pointTable.putInt(row, routeRow, startCol);
                pointTable.putInt(row, routeCol, endCol);
                pointTable.putFloat(row, routeWeight, stepSize);
            }
            // save a link
            if (tokens.size() >= 10 && tokens.get(0).equalsIgnoreCase(this.strings[81])) {
                int pathId = Integer.parseInt(tokens.get(1));
                int startRow = Integer.parseInt(tokens.get(2));
                int endRow = Integer.parseInt(tokens.get(3));
                float interval = Float.parseFloat(tokens.get(4));
                int incrementRow = Math.round(interval);
                incrementRow = Math.max(incrementRow, 1);
                double startX = Double.parseDouble(tokens.get(5));
                double startY = Double.parseDouble(tokens.get(6));
                double endX = Double.parseDouble(tokens.get(7));
                double endY = Double.parseDouble(tokens.get(8));
                double bestZ = Double.parseDouble(tokens.get(9));
                double deltaX = 0;
                double deltaY = 0;
                if (endRow > startRow) {
                    deltaX = (endX - startX) / (endRow - startRow);
                    deltaY = (endY - startY) / (endRow - startRow);
                }
                
                int k = 1 + (endRow - startRow) / incrementRow;
                for (int n = 0; n < k; ++n) {
                    ++linkId;
                    int currentRow = startRow + n * incrementRow;
                    double currentX = startX + deltaX * (currentRow - startRow);
                    double currentY = startY + deltaY * (currentRow - startRow);
                    int row = linkTable.row_increment();
                    linkTable.putInt(row, this.linkId, linkId);
                    linkTable.putInt(row, this.linkRow, currentRow);
                    linkTable.putInt(row, linkGroup, pathId);
                    linkTable.putInt(row, linkFlag, 1);
                    linkTable.putDouble(row, linkX, currentX);
                    linkTable.putDouble(row, linkY, currentY);
                    linkTable.putDouble(row, linkZ, bestZ);
               }
            }
            // save a node
            if (tokens.size() >= 10 && tokens.get(0).equalsIgnoreCase(this.strings[24])) {
                int pathId = Integer.parseInt(tokens.get(1));
                int startRow = Integer.parseInt(tokens.get(2));
                int endRow = Integer.parseInt(tokens.get(3));
                float interval = Float.parseFloat(tokens.get(4));
                int incrementRow = Math.round(interval);
                incrementRow = Math.max(incrementRow, 1);
                double startX = Double.parseDouble(tokens.get(5));
                double startY = Double.parseDouble(tokens.get(6));
                double endX = Double.parseDouble(tokens.get(7));
                double endY = Double.parseDouble(tokens.get(8));
                double bestZ = Double.parseDouble(tokens.get(9));
                double deltaX = 0;
                double deltaY = 0;
                if (endRow > startRow) {
                    deltaX = (endX - startX) / (endRow - startRow);
                    deltaY = (endY - startY) / (endRow - startRow);
                }
                int k = 1 + (endRow - startRow) / incrementRow;
                for (int n = 0; n < k; ++n) {
                    ++nodeId;
                    int currentRow = startRow + n * incrementRow;
                    double currentX = startX + deltaX * (currentRow - startRow);
                    double currentY = startY + deltaY * (currentRow - startRow);
                    int row = nodeTable.row_increment();
                    nodeTable.putInt(row, this.nodeId, nodeId);
                    nodeTable.putInt(row, this.nodeRow, currentRow);
                    nodeTable.putInt(row, nodeGroup, pathId);
                    nodeTable.putInt(row, nodeFlag, 1);
                    nodeTable.putDouble(row, nodeX, currentX);
                    nodeTable.putDouble(row, nodeY, currentY);
                    nodeTable.putDouble(row, nodeZ, bestZ);
               }
            }
            s = f.readLine();
        }
        f.close();

    } catch (Exception e) {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed = true;
    }     
}

}

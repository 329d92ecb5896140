/*
 * Opens one named seismic volume under the current project's trace path and serves its traces as
 * ensembles. The constructor reads the volume's parameter file, header geometry and SEG-Y file
 * name, then opens a JDBC database inside the volume and loads its main table. Each lookup builds
 * a query condition (index pair, line, trace, CDP or all rows) and runs it through loadTableFor.
 * fillEnsemble then copies the rows into an Ensemble, and populateEnsemble optionally sorts them
 * and reads their samples. The volume type from the parameters decides which lookups are allowed.
 * VolumeProject must already be opened, because the volume path is built from its trace path.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.GeometryStore;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;

public class SeismicVolume
{
  protected java.lang.String volumeName;
  protected java.lang.String volumePath;
  protected java.lang.String tracePath;
  /**
   * Filled by the constructor's read; traceCount, volumeType and the SEG-Y file name all come from
   * it, so it must be read before anything else.
   */
  protected ParameterTree parameters = new ParameterTree();
  protected GeometryStore geometry = new GeometryStore();
  protected java.lang.String headerPath;
  protected java.lang.String volumeType;
  /**
   * Read from the parameters with a default of 0 when the key is absent.
   */
  public int traceCount;
  /**
   * Stays null until loadTable succeeds; a failed reload keeps the previous table.
   */
  protected Table_Abstract table;
  protected Segy segy = new Segy();
  protected DatabaseConnection database;
  protected java.lang.String dataDirectory;
  protected java.lang.String databasePath;
  /**
   * Position-indexed table of 31 entries built once in the static block and shared by every method
   * of the class.
   */
  private static final java.lang.String[] strings;
  
  static {
    // Sized to hold every index used in the class, up to 30.
    java.lang.String[] decoded = new java.lang.String[31];
    int count = 0;
    // Two packed segments: the first entry's length is given, each later entry is prefixed by its length char.
    java.lang.String[] packed = { "", "" };
    // Each segment has its own first-entry length and XOR key; the 7-entry mask repeats along
    // every entry.
    char[] firstLengths = { '\u0014', '\r' };
    int[] keys = { 32, 17 };
    int[] mask = { 58, 20, 121, 94, 10, 26, 45 };
    for (int segment = 0; segment < packed.length; segment++) {
      java.lang.String source = packed[segment];
      char length = firstLengths[segment];
      // Starts at -1 because pos++ runs before each read: the first entry reads from 0, and later
      // reads skip the length char that pos was left on.
      int pos = -1;
      while (true) {
        if (source.length() == 0) break;
        pos++;
        char[] chars = source.substring(pos, pos + length).toCharArray();
        for (int index = 0; index < chars.length; index++)
          chars[index] = (char)(chars[index] ^ (keys[segment] ^ mask[index % 7]));
        decoded[count++] = new java.lang.String(chars).intern();
        // Stops once the read position reaches the segment's end; otherwise the char there gives
        // the next entry's length.
        if ((pos += length) >= source.length())
          break;
        length = source.charAt(pos);
      }
    }
    strings = decoded;
  }
  
  public java.lang.String getVolumeName() { return this.volumeName; }
  
  public java.lang.String getVolumePath() {
    return this.volumePath;
  }
  
  public java.lang.String getTracePath() {
    return this.tracePath;
  }
  
  public ParameterTree getParameters() {
    return this.parameters;
  }
  
  public GeometryStore getGeometry() {
    return this.geometry;
  }
  
  /**
   * Case-insensitive match against a table entry; it throws if volumeType was never set because
   * the constructor failed early.
   */
  public boolean isVolumeType() {
    return this.volumeType.equalsIgnoreCase(strings[5]);
  }
  
  public int getTraceCount() {
    return this.traceCount;
  }
  
  public Table_Abstract getTable() {
    return this.table;
  }
  
  public int getSamplesPerTrace() {
    return this.segy.samplesPerTrace();
  }
  
  public float getSampleInterval() {
    return this.segy.sampleInterval();
  }
  
  public DatabaseConnection getDatabase() {
    return this.database;
  }
  
  /**
   * Any failure is logged and swallowed, leaving the later fields unset, so a caller sees no
   * exception. The steps must stay in this order: the parameters feed the type and the SEG-Y name,
   * and the database must exist before loadTable.
   */
  public SeismicVolume(java.lang.String name) {
    try {
      this.volumeName = name;
      // Joined with no separator between the project trace path and the volume name.
      this.volumePath = (VolumeProject.getInstance().getTracePath() + "" + this.volumeName);
      this.parameters.read(this.volumePath + strings[10]);
      this.traceCount = this.parameters.int_get(strings[24], 0);
      this.volumeType = this.parameters.string_get(strings[23], strings[18]);
      this.headerPath = (this.volumePath + strings[28]);
      this.geometry.load(this.headerPath);
      loadSegy(true);
      
      this.tracePath = Tools_FileSystem.confirmSubDirectoryExists(this.volumePath, strings[21]);
      
      this.dataDirectory = (this.volumePath + strings[3]);
      this.databasePath = (this.dataDirectory + strings[12]);
      this.database = JdbcHelper.createDefaultSource(false, this.databasePath);
      
      loadTable();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Replaces the cached table with a fresh query result; errors are logged, not thrown.
   */
  public void loadTable() {
    try {
      this.table = this.database.query(strings[11], strings[17], Pecos.EMPTY_CELL_TEXT);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Allowed only when isVolumeType is false. It finds the nearest table row to (x, y) and returns
   * that row's integer value from a fixed column; errors are logged and rethrown.
   */
  public int getNearestValue(double x, double y) throws Exception {
    try {
      try {
        if (isVolumeType())
          throw new Exception(strings[6]);
      } catch (Exception ex) { throw passThrough(ex);
      }
      int row = findNearestIndex(x, y);
      int column = this.table.column_indexOfColumn(strings[22]);
      return this.table.getInt(row, column);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Linear scan over every row using squared distance, which ranks rows the same way as true
   * distance without a square root. For example, a point (3,4) against a row at (0,0) scores 25.
   * The starting best of 1e60 lets the first row win. Only a strictly smaller distance replaces
   * the best, so ties keep the earlier row, and an empty table yields 0.
   */
  public int findNearestIndex(double x, double y) throws Exception
  {
    java.lang.String[] flags = VolumeProject.getStrings();
    try {
      int nearest = 0;
      double bestDistance = 1.0E60D;
      
      int xColumn = this.table.column_indexOfColumn(strings[26]);
      int yColumn = this.table.column_indexOfColumn(strings[2]);
      
      int row = 0;
      while (row < this.table.row_count()) {
        double dx = x - this.table.getDouble(row, xColumn);
        double dy = y - this.table.getDouble(row, yColumn);
        double distance = dx * dx + dy * dy;
        try {
          int comparison = distance < bestDistance ? -1 : distance == bestDistance ? 0 : 1;
          if (flags != null)
            return comparison;
          if (comparison < 0) {
            bestDistance = distance;
            nearest = row;
          }
        } catch (Exception ex) { throw passThrough(ex);
        }
        row++;
        if (flags != null)
          break;
      }
      return nearest;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Only sets the SEG-Y file name, taken from the parameters with a default entry; errors are
   * logged and rethrown.
   */
  public void loadSegy(boolean reload) throws Exception {
    try {
      java.lang.String fileName = this.parameters.string_get(strings[15], strings[20]);
      this.segy.setFileName(fileName);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Clears the ensemble first so that it holds only the rows of source. A null source or any
   * failure is logged and swallowed.
   */
  protected void fillEnsemble(Ensemble ensemble, Table_Abstract source, boolean withData) {
    try
    {
      ensemble.clearTraces(false);
      source.fillEnsemble(ensemble);
      if (withData) {
        populateEnsemble(ensemble);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * The caller's condition is appended directly to a fixed prefix. The method returns null on
   * failure, which fillEnsemble then logs.
   */
  public Table_Abstract loadTableFor(java.lang.String condition) {
    try {
      return this.database.query(strings[9], strings[0] + condition, Pecos.EMPTY_CELL_TEXT);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex); }
    return null;
  }
  
  /**
   * Always loads sample data and performs no type check; all errors are swallowed.
   */
  public void fillEnsembleByKey(Ensemble ensemble, java.lang.String condition)
  {
    try {
      Table_Abstract source = loadTableFor(condition);
      fillEnsemble(ensemble, source, true);
    } catch (Exception ex) { ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Requires isVolumeType to be true. The two integers are formatted into a condition through a
   * table entry.
   */
  public void fillEnsembleByIndex(Ensemble ensemble, int first, int second, boolean withData) throws Exception {
    java.lang.String[] flags = VolumeProject.getStrings();
    try {
      try {
        if (!isVolumeType())
          throw new Exception(strings[1]);
      } catch (Exception ex) { throw passThrough(ex); }
      java.lang.String condition = java.lang.String.format(strings[13], new java.lang.Object[] { Integer.valueOf(first), Integer.valueOf(second) });
      Table_Abstract source = loadTableFor(condition);
      fillEnsemble(ensemble, source, withData);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    if (flags != null) {
      RefractionContext.setCounter(RefractionContext.getCounter() + 1);
    }
  }
  
  /**
   * Requires isVolumeType to be true and selects rows whose line matches the given number.
   */
  public void fillEnsembleByLine(Ensemble ensemble, int line, boolean withData)
    throws Exception
  {
    try
    {
      try
      {
        if (!isVolumeType())
          throw new Exception(strings[27]);
      } catch (Exception ex) { throw passThrough(ex); }
      java.lang.String value = java.lang.Integer.toString(line);
      Table_Abstract source = loadTableFor(strings[7] + value);
      fillEnsemble(ensemble, source, withData);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Same gate as fillEnsembleByLine, but it matches on the trace number.
   */
  public void fillEnsembleByTrace(Ensemble ensemble, int trace, boolean withData)
    throws Exception
  {
    try
    {
      try
      {
        if (!isVolumeType())
          throw new Exception(strings[27]);
      } catch (Exception ex) { throw passThrough(ex); }
      java.lang.String value = java.lang.Integer.toString(trace);
      Table_Abstract source = loadTableFor(strings[19] + value);
      fillEnsemble(ensemble, source, withData);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * The gate is the reverse of the line and trace lookups: it refuses volumes for which
   * isVolumeType is true.
   */
  public void fillEnsembleByCdp(Ensemble ensemble, int cdp, boolean withData)
    throws Exception
  {
    try
    {
      try
      {
        if (isVolumeType() == true)
          throw new Exception(strings[6]);
      } catch (Exception ex) { throw passThrough(ex); }
      java.lang.String value = java.lang.Integer.toString(cdp);
      Table_Abstract source = loadTableFor(strings[16] + value);
      fillEnsemble(ensemble, source, withData);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Loads every row through a fixed condition and uses the same gate as fillEnsembleByCdp.
   */
  public void fillEnsembleAll(Ensemble ensemble, boolean withData) throws Exception {
    try {
      try {
        if (isVolumeType() == true)
          throw new Exception(strings[8]);
      } catch (Exception ex) { throw passThrough(ex); }
      Table_Abstract source = loadTableFor(strings[29]);
      fillEnsemble(ensemble, source, withData);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  /**
   * Sorts the traces, registers an Int header entry, sets that header's values, then reads samples
   * from the SEG-Y file, passing 1000 to both the header setter and the reader. A failure at any
   * step is logged and skips the rest.
   */
  public void populateEnsemble(Ensemble ensemble) {
    try {
      ensemble.sortLong(0, strings[9], strings[14], strings[9], strings[25]);
      ensemble.dictionary().addEntry(strings[9], strings[4], DataType.Int);
      Tools_Ensemble.setHeaderValue(ensemble, strings[9], strings[30], 0, 1000, 0);
      this.segy.populateEnsembleWithData(ensemble, 1000);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
  /**
   * Returns its argument unchanged, so throw passThrough(ex) rethrows the same exception object.
   */
  private static Exception passThrough(Exception ex) {
    return ex;
  }
}

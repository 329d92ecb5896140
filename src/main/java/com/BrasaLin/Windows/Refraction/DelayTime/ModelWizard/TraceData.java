/*
 * Holds one delay trace's values per shot and per receiver, reading and writing them through a
 * column of the shot and receiver tables or through in-memory arrays. The four-argument
 * constructor asks the DataSource for the column name for this index and owner, records where that
 * column sits, and copies it into primaryValues and secondaryValues when both tables have it. The
 * three-argument constructor only sizes empty arrays from the RefractionContext tables and leaves
 * every column index at -1. Reads prefer a table column whose index is non-negative and otherwise
 * use the array; writes update both and set modified.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceData
{
  DelayNodeKind owner;
  QuantitySource context = new QuantitySource();
  LayerModel settings;
  double[] primaryValues;
  double[] secondaryValues;
  Boolean flagged = Boolean.valueOf(false);
  /**
   * Stays -1 when the three-argument constructor is used.
   */
  int index = -1;
  Table_Abstract receiverTable;
  Table_Abstract shotTable;
  String columnName;
  /**
   * -1 means the table lacks this trace's column, so reads fall back to the arrays.
   */
  int shotColumn = -1;
  int receiverColumn = -1;
  
  /**
   * Columns read by readShotInt and readReceiverInt; -1 until found in the constructor.
   */
  int shotIndex = -1;int receiverIndex = -1;
  /**
   * Set by every write and cleared only through setModified.
   */
  Boolean modified = Boolean.valueOf(false);
  DataSource provider;
  TraceLabel label;
  private static final String[] COLUMN_NAMES;
  
  // Decodes the obfuscated column name table
  static
  {
    String[] decoded = new String[4];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = '\n';
    int pos = -1;
    outer: while (true)
    {
      if (length == 0) break;
      int key = 31;
      pos++;
      String chunk = encoded.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int charIndex = 0;
        while (true)
        {
          if (charCount <= charIndex)
          {
            String value = new String(chars).intern();
            switch (stage)
            {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < length) {
                  chunkLength = encoded.charAt(pos);
                  break;
                }
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < length) {
                  chunkLength = encoded.charAt(pos);
                  continue outer;
                }
                encoded = "";
                length = "".length();
                chunkLength = '\n';
                pos = -1;
                break;
            }
            key = 50;
            pos++;
            chunk = encoded.substring(pos, pos + chunkLength);
            stage = 0;
            break;
          }
          int mask;
          switch (charIndex % 7)
          {
            case 0:
              mask = 23;
              break;
            case 1:
              mask = 68;
              break;
            case 2:
              mask = 54;
              break;
            case 3:
              mask = 31;
              break;
            case 4:
              mask = 1;
              break;
            case 5:
              mask = 117;
              break;
            default:
              mask = 122;
              break;
          }
          chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
          charIndex++;
        }
      }
    }
    COLUMN_NAMES = decoded;
  }
  
  public TraceLabel getLabel()
  {
    return this.label;
  }
  
  public String getColumnName()
  {
    return this.columnName;
  }
  
  /**
   * Expands one range over the first getShotCount() primary values and then the first
   * getReceiverCount() secondary values, so the result spans both; with no shots and no receivers
   * the range is returned as constructed.
   */
  public Range_Double computeRange() throws Exception
  {
    Range_Double range = new Range_Double();
    for (int i = 0; i < this.provider.getShotCount(); i++)
    {
      double value = readPrimaryValue(i);
      range.expandRange(value);
    }
    for (int i = 0; i < this.provider.getReceiverCount(); i++)
    {
      double value = readSecondaryValue(i);
      range.expandRange(value);
    }
    return range;
  }
  
  /**
   * When shotColumn is set, reads the integer in column shotIndex of that row; otherwise it
   * returns the row number itself, so row 4 gives 4.
   */
  public int readShotInt(int shotIndex)
    throws Exception
  {
    return this.shotColumn >= 0 ? this.shotTable.getInt(shotIndex, this.shotIndex) : shotIndex;
  }
  
  public double readPrimaryValue(int shotIndex)
    throws Exception
  {
    return this.shotColumn >= 0 ? this.shotTable.getDouble(shotIndex, this.shotColumn) : this.primaryValues[shotIndex];
  }
  
  /**
   * Returns the receiver-table integer in column receiverIndex when shotColumn is set, otherwise
   * the index passed in.
   */
  public int readReceiverInt(int shotIndex)
    throws Exception
  {
    return this.shotColumn >= 0 ? this.receiverTable.getInt(shotIndex, this.receiverIndex) : shotIndex;
  }
  
  public double readSecondaryValue(int shotIndex)
    throws Exception
  {
    return this.receiverColumn >= 0 ? this.receiverTable.getDouble(shotIndex, this.receiverColumn) : this.secondaryValues[shotIndex];
  }
  
  /**
   * Writes to the table column when there is one and to the array when it exists, keeping both
   * equal; modified is set even if neither target exists.
   */
  public void writePrimaryValue(int shotIndex, double value)
    throws Exception
  {
    if (this.shotColumn >= 0) {
      this.shotTable.putDouble(shotIndex, this.shotColumn, value);
    }
    if (this.primaryValues != null) {
      this.primaryValues[shotIndex] = value;
    }
    this.modified = Boolean.valueOf(true);
  }
  
  public void writeSecondaryValue(int shotIndex, double value)
    throws Exception
  {
    if (this.receiverColumn >= 0) {
      this.receiverTable.putDouble(shotIndex, this.receiverColumn, value);
    }
    if (this.secondaryValues != null) {
      this.secondaryValues[shotIndex] = value;
    }
    this.modified = Boolean.valueOf(true);
  }
  
  public Boolean isModified()
  {
    return this.modified;
  }
  
  public void setModified(Boolean b)
  {
    this.modified = b;
  }
  
  /**
   * Any exception stops construction at the failing step and is only reported, so later fields
   * such as label keep their defaults.
   */
  public TraceData(DelayNodeKind owner, DataSource delays, LayerModel settings, int index)
  {
    try
    {
      this.index = index;
      this.owner = owner;
      this.settings = settings;
      this.provider = delays;
      
      this.receiverTable = delays.getReceiverTable();
      this.shotTable = delays.getShotTable();
      
      // The same name is used to find the column in both tables; each table's position is kept
      // separately.
      this.columnName = delays.buildColumnName(this.index, this.owner);
      if (this.shotTable.column_exists(this.columnName)) {
        this.shotColumn = this.shotTable.column_indexOfColumn(this.columnName);
      }
      if (this.receiverTable.column_exists(this.columnName)) {
        this.receiverColumn = this.receiverTable.column_indexOfColumn(this.columnName);
      }
      if (this.shotTable.column_exists(COLUMN_NAMES[1])) {
        this.shotIndex = this.shotTable.column_indexOfColumn(COLUMN_NAMES[3]);
      }
      if (this.receiverTable.column_exists(COLUMN_NAMES[0])) {
        this.receiverIndex = this.receiverTable.column_indexOfColumn(COLUMN_NAMES[2]);
      }
      if ((this.shotTable != null) && (this.receiverTable != null))
      {
        // The arrays are sized to the row counts even when the column is missing, in which case
        // they stay all zero.
        this.primaryValues = new double[this.shotTable.row_count()];
        this.secondaryValues = new double[this.receiverTable.row_count()];
        
        String columnName = delays.buildColumnName(this.index, this.owner);
        // Values are copied only when both tables have the column; if just one has it, reads use
        // that table while the arrays stay zero.
        if ((this.shotTable.column_exists(columnName)) && (this.receiverTable.column_exists(columnName)))
        {
          int shotColumn = this.shotTable.column_indexOfColumn(columnName);
          int receiverColumn = this.receiverTable.column_indexOfColumn(columnName);
          for (int i = 0; i < this.shotTable.row_count(); i++)
          {
            double value = this.shotTable.getDouble(i, shotColumn);
            this.primaryValues[i] = value;
          }
          for (int i = 0; i < this.receiverTable.row_count(); i++)
          {
            double value = this.receiverTable.getDouble(i, receiverColumn);
            this.secondaryValues[i] = value;
          }
        }
      }
      // Built last because TraceLabel reads owner from this object.
      this.label = new TraceLabel(this, delays);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public LayerModel getSettings()
  {
    return this.settings;
  }
  
  /**
   * Shows the owner node's text, not the values.
   */
  @Override
  public String toString()
  {
    return this.owner.toString();
  }
  
  public Boolean isFlagged()
  {
    return this.flagged;
  }
  
  public void setFlagged(Boolean flagged)
  {
    this.flagged = flagged;
  }
  
  public double[] getPrimaryValues()
  {
    return this.primaryValues;
  }
  
  public double[] getSecondaryValues()
  {
    return this.secondaryValues;
  }
  
  public QuantitySource getContext()
  {
    return this.context;
  }
  
  public void setContext(QuantitySource context)
  {
    this.context = context;
  }
  
  /**
   * The tables here are locals from RefractionContext; the shotTable and receiverTable fields stay
   * null and every column index stays -1, so all reads and writes use the arrays. If either table
   * is null the arrays stay null and readPrimaryValue throws.
   */
  public TraceData(DelayNodeKind owner, DataSource delays, LayerModel settings)
  {
    try
    {
      this.owner = owner;
      this.settings = settings;
      this.provider = delays;
      
      RefractionContext refraction = RefractionContext.getInstance();
      Table_Abstract receiverTable = refraction.receiverTable();
      Table_Abstract shotTable = refraction.shotTable();
      if ((shotTable != null) && (receiverTable != null))
      {
        this.primaryValues = new double[shotTable.row_count()];
        this.secondaryValues = new double[receiverTable.row_count()];
      }
      this.label = new TraceLabel(this, delays);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  
  public DelayNodeKind getOwner()
  {
    return this.owner;
  }
}

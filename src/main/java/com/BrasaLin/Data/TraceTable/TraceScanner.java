/*
 * Walks every row of a trace table and joins each row to its shot and receiver rows through
 * id-to-row maps taken from the shared RefractionContext. For each joined row it reads coordinates
 * and attributes, derives midpoint, offset length, azimuth and delay layer, evaluates the user
 * ranges and the polygon tests, and stores all of it in protected fields before calling the
 * subclass's processRow. Callers add ranges and set the public check flags before scanning.
 * scanTable resolves the ranges into activeRanges, walks the rows, saves the current section and
 * calls finish once. A static compat flag shared by all instances decides whether rows are
 * processed at all.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * Abstract class to iterate through trace table rows to accumulate data needed for processing.
 */
public abstract class TraceScanner {

   /**
    * A numeric filter on one column: name is matched against entries of the string table to choose
    * the trace, shot or receiver table, and column names the column in it; scanTable fills table,
    * columnIndex, inTrace and isOffset, and each processed row refreshes value and inRange.
    */
   public static class ColumnRange {
      public String name;
      public String column;
      public double minValue;
      public double maxValue;
      public int columnIndex;
      public Table_Abstract table;
      public boolean inTrace = false;
      public boolean isOffset = false;
      public double value;
      public boolean inRange;
   }

   /**
    * Fetched from RefractionContext.getInstance() at the start of every scanTable call, along with
    * the polygon, delay model and shot and receiver tables.
    */
   protected RefractionContext session;

   /**
    * Maps a shot id read from the trace row to its row in shotTable; trace rows whose shot id is
    * not a key are skipped entirely.
    */
   protected HashMap_Integer shotRows;
   protected Table_Abstract shotTable;

   /**
    * Same role as shotRows, for receiver ids and receiverTable.
    */
   protected HashMap_Integer receiverRows;
   protected Table_Abstract receiverTable;

   protected DelayTimeData delayModel;
   /**
    * Layer count of delayModel; when it is below 1, delayLayer is never assigned and keeps its
    * previous value.
    */
   protected int delayLayers;

   protected ITraceTableScannerMonitor monitor;
   protected ITraceTable traceTable;

   /**
    * Current trace row, kept as a field so processRow can read which row it is handling; the main
    * loop and the time check both reset it to 0.
    */
   protected long rowIndex;

   /**
    * The value -9999 marks an optional column as absent; every later test uses ">= 0" to decide
    * whether to read it.
    */
   protected int apertureColumn = -9999;
   protected int amplitudeColumn;
   protected int timeColumn = -9999;
   protected int qualityColumn = -9999;

   protected int shotColumn;
   protected int receiverColumn;

   protected int shotOffsetColumn;
   protected int shotDepthColumn;
   protected int shotXColumn;
   protected int shotYColumn;
   protected int shotZColumn;
   protected int shotAngleColumn;
   protected int shotFlagColumn;

   protected int receiverOffsetColumn;
   protected int receiverDepthColumn;
   protected int receiverXColumn;
   protected int receiverYColumn;
   protected int receiverZColumn;
   protected int receiverFlagColumn;

   /**
    * ranges holds everything passed to addRange; activeRanges holds only those scanTable could
    * resolve, and one range can be added twice, for example a trace range whose column exists and
    * also matches the offset name.
    */
   protected ArrayList<ColumnRange> ranges = new ArrayList<>();
   protected ArrayList<ColumnRange> activeRanges = new ArrayList<>();

   protected PolygonPaintable geometry;
   protected boolean hasGeometry = false;

   /**
    * Set by callers before scanning; scanTable forces all six to false when the polygon is not
    * valid, and checkAll is only cleared here, never read.
    */
   public boolean checkStart = false;
   public boolean checkEnd = false;
   public boolean checkSource = false;
   public boolean checkReceiver = false;
   public boolean checkMidpoint = false;
   public boolean checkAll = false;

   /**
    * Per-row polygon results; each is updated only when its check flag is set, so otherwise it
    * keeps whatever an earlier row left.
    */
   protected boolean startInside = false;
   protected boolean endInside = false;
   protected boolean midInside = false;

   /**
    * Sentinel initial values; the row loop resets quality to -99999 and rowTime to -9999L before
    * reading the optional columns.
    */
   protected int quality = -99999;
   protected long rowTime = -99999L;

   protected int shotId;
   protected int shotRow;
   protected double shotX;
   protected double shotY;
   protected double shotZ;
   protected double shotAngle;
   protected boolean shotFlag;
   protected int shotOffset;
   protected int shotDepth;

   protected int receiverId;
   protected int receiverRow;
   protected double receiverX;
   protected double receiverY;
   protected double receiverZ;
   protected boolean receiverFlag;
   protected int receiverOffset;
   protected int receiverDepth;

   protected double midpointX;
   protected double midpointY;

   protected double offsetLength;
   protected double angle;
   protected float amplitude;
   protected int delayLayer;
   /**
    * Holds the aperture column value for the row, or -9999 when that column is absent.
    */
   protected int attribute = 0;

   protected int sectionColumn = -9999;
   protected int cdpColumn = -9999;

   /**
    * Unlike quality and rowTime, these are not reset per row; they change only when their column
    * exists.
    */
   protected int section = -9999999;
   protected int cdp = -9999999;

   /**
    * Stores the range without resolving it, so it takes effect only in the next scanTable; a null
    * name or column is ignored.
    */
   public void addRange(String name, String column, double minValue, double maxValue) {
      try {
         if (name == null || column == null) return;

         ColumnRange range = new ColumnRange();
         range.name = name;
         range.column = column;
         range.minValue = minValue;
         range.maxValue = maxValue;

         this.ranges.add(range);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
      }

   }

   /**
    * Counts only resolved ranges, so it returns 0 before the first scan.
    */
   public int rangeCount() {
      return this.activeRanges.size();
   }

   /**
    * An index out of bounds is caught, logged and turned into a null result.
    */
   public ColumnRange getRange(int index) {
      try {
         return this.activeRanges.get(index);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Matches both name and column case-insensitively; in compat mode the loop returns null after
    * the first active range it examines unless that range matches.
    */
   public ColumnRange findRange(String name, String column) {
      boolean compat = isCompatMode();
      try {
         if (name == null || column == null) return null;

         Iterator<ColumnRange> iterator = this.activeRanges.iterator();
         
         while (iterator.hasNext()) {
            ColumnRange range = iterator.next();
            
            if (name.equalsIgnoreCase(range.name)) 
            {
               if (column.equalsIgnoreCase(range.column)) {
                  return range;
               }
            } 
            
            if (compat)
            {
               return null;
            }
         }

         return null;

      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         return null;
      }

   }

   public TraceScanner() {
      boolean standalone = isStandalone();

      if (RefractionContext.getCounter() == 0) {
         setCompatMode(!standalone);
      }
   }

   /**
    * processRow runs once per trace row whose shot and receiver ids are both known, after every
    * per-row field is filled; finish runs once after the loop.
    */
   public abstract void processRow() throws Exception;
   public abstract void finish() throws Exception;

   /**
    * Scans without the time-column check; any exception is logged and rethrown to the caller.
    */
   public void scan(final ITraceTable table, final ITraceTableScannerMonitor monitor) throws Exception {
      try {
         this.scanTable(table, monitor, false);
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Order matters: column indices and active ranges must be resolved before the row loop, because
    * processRow reads fields filled from them.
    */
   public void scanTable(final ITraceTable table, final ITraceTableScannerMonitor monitor, boolean checkCompatibility) throws Exception {
      boolean standalone = isStandalone();
      try {
         traceTable = table;
         session = RefractionContext.getInstance();
         geometry = session.getPolygon();

         // An invalid polygon disables every geometry check, so the containment fields are never
         // computed during this scan.
         hasGeometry = geometry.isValid();

         if (!hasGeometry) {
            checkStart = false;
            checkEnd = false;
            checkSource = false;
            checkReceiver = false;
            checkMidpoint = false;
            checkAll = false;
         }

         delayModel = session.getDelayTimes();
         delayLayers = delayModel.layerCount();

         shotRows = session.shotIndexMap();
         shotTable = session.shotTable();

         shotXColumn = shotTable.column_indexOfColumn(strings[0]);
         shotYColumn = shotTable.column_indexOfColumn(strings[20]);
         shotZColumn = shotTable.column_indexOfColumn(strings[22]);

         shotFlagColumn = shotTable.column_indexOfColumn(strings[21]);

         shotOffsetColumn = shotTable.column_indexOfColumn(strings[12]);
         shotDepthColumn = shotTable.column_indexOfColumn(strings[14]);

         // With no angle column, shotAngle stays 0.0 for every row.
         shotAngleColumn = -9999;

         if (shotTable.column_exists(strings[28])) {
            shotAngleColumn = shotTable.column_indexOfColumn(strings[10]);
         }

         receiverRows = session.receiverIndexMap();
         receiverTable = session.receiverTable();

         receiverXColumn = receiverTable.column_indexOfColumn(strings[15]);
         receiverYColumn = receiverTable.column_indexOfColumn(strings[26]);
         receiverZColumn = receiverTable.column_indexOfColumn(strings[24]);

         receiverFlagColumn = receiverTable.column_indexOfColumn(strings[27]);

         receiverOffsetColumn = receiverTable.column_indexOfColumn(strings[13]);
         receiverDepthColumn = receiverTable.column_indexOfColumn(strings[8]);

         // The section and cdp columns are optional; when absent their indices stay -9999 and
         // their values are never read.
         if (traceTable.column_exists(strings[19]))
         {
            sectionColumn = traceTable.column_indexOfColumn(strings[23]);
         }

         if (traceTable.column_exists(strings[25]))
         {
            cdpColumn = traceTable.column_indexOfColumn(strings[31]);
         }

         shotColumn = traceTable.column_indexOfColumn(strings[6]);
         receiverColumn = traceTable.column_indexOfColumn(strings[1]);

         amplitudeColumn = traceTable.column_indexOfColumn(strings[18]);

         if (traceTable.column_exists(strings[2])) {
            apertureColumn = traceTable.column_indexOfColumn(strings[3]);
         }

         if (traceTable.column_exists(strings[16])) {
            qualityColumn = traceTable.column_indexOfColumn(strings[5]);
         }

         if (traceTable.column_exists(strings[11])) {
            timeColumn = traceTable.column_indexOfColumn(strings[9]);
         }

         // Reused twice: the range loop may set it to 0 or 1 in compat mode, and the time check
         // then adds one per mismatching row.
         int duplicateCount = 0;

         // Resolves each range against the trace, shot or receiver table by its name; ranges whose
         // column is missing stay inactive.
         for (ColumnRange r : ranges) {
            r.table = null;
            r.inTrace = false;
            r.isOffset = false;

            boolean traceRange = r.name.equalsIgnoreCase(strings[7]);

            // In compat mode the loop stops at the first range, so no range becomes active.
            if (!standalone) {
               duplicateCount = traceRange ? 1 : 0;
               break;
            }

            if (traceRange) {
               if (traceTable.column_exists(r.column)) {
                  r.columnIndex = traceTable.column_indexOfColumn(r.column);
                  r.inTrace = true;
                  this.activeRanges.add(r);
               }

               // This range takes its value from the computed offset length rather than from a
               // column.
               if (r.column.equalsIgnoreCase(strings[30])) {
                  r.isOffset = true;

                  this.activeRanges.add(r);
               }
            }

            if (r.name.equalsIgnoreCase(strings[17])) {
               if (shotTable.column_exists(r.column)) {
                  r.table = shotTable;
                  r.columnIndex = shotTable.column_indexOfColumn(r.column);

                  this.activeRanges.add(r);
               }
            }

            if (r.name.equalsIgnoreCase(strings[4])) {
               if (receiverTable.column_exists(r.column)) {
                  r.table = receiverTable;
                  r.columnIndex = receiverTable.column_indexOfColumn(r.column);

                  this.activeRanges.add(r);
               }
            }
         }

         // Counts the rows whose time value differs from the row index
         if (checkCompatibility && (timeColumn >= 0)) {
            try {
               rowIndex = 0;

               int delta = 0;
               boolean interrupted = false;

               while (rowIndex < traceTable.rowCount()) {
                  long currentId = traceTable.getLong(rowIndex, timeColumn);

                  // Sign of the difference between the stored time and the row index; for example
                  // time 5 at row 3 gives 1 and time 3 at row 3 gives 0.
                  delta = (currentId < rowIndex ? -1 : (currentId == rowIndex ? 0 : 1));

                  if (!standalone) {
                     interrupted = true;
                     break;
                  }

                  if (delta != 0) ++duplicateCount;

                  ++rowIndex;
               }

               // Interrupted means compat mode stopped at the first row, so only that row's delta
               // decides; otherwise the message is printed when at least one row mismatched.
               if ((interrupted ? delta : duplicateCount) >= 1) {
                  System.out.println(strings[29] + duplicateCount);
               }
            } catch (Exception eTimeCheck) {
               // A failure here is printed and swallowed, so the main scan still runs.
               eTimeCheck.printStackTrace();
            }
         }

         // Main pass, in which each row's fields are filled before processRow.
         rowIndex = 0;

         while (rowIndex < traceTable.rowCount()) {
            attribute = -9999;

            // In compat mode the scan calls finish before any row is processed and skips
            // saveCurrentSection.
            if (!standalone) {
               finish();
               return;
            }

            if (apertureColumn >= 0) {
               attribute = traceTable.getInt(rowIndex, apertureColumn);
            }

            quality = -99999;

            if (qualityColumn >= 0) {
               quality = traceTable.getInt(rowIndex, qualityColumn);
            }

            rowTime = -9999L;

            if (timeColumn >= 0) {
            	rowTime = traceTable.getLong(rowIndex, timeColumn);
            }

            if (cdpColumn >= 0) {
               cdp = traceTable.getInt(rowIndex, cdpColumn);
            }

            if (sectionColumn >= 0) {
               section = traceTable.getInt(rowIndex, sectionColumn);
            }

            // Read as an int and widened to the float field.
            amplitude = traceTable.getInt(rowIndex, amplitudeColumn);

            shotId = traceTable.getInt(rowIndex, shotColumn);
            receiverId = traceTable.getInt(rowIndex, receiverColumn);

            // Only rows whose receiver and shot are both known are processed
            if (receiverRows.containsKey(receiverId)) {
               if (shotRows.containsKey(shotId)) {
                  receiverRow = receiverRows.get(receiverId);
                  shotRow = shotRows.get(shotId);

                  receiverOffset = receiverTable.getInt(receiverRow, receiverOffsetColumn);
                  receiverDepth = receiverTable.getInt(receiverRow, receiverDepthColumn);

                  receiverX = receiverTable.getDouble(receiverRow, receiverXColumn);
                  receiverY = receiverTable.getDouble(receiverRow, receiverYColumn);
                  receiverZ = receiverTable.getDouble(receiverRow, receiverZColumn);
                  
                  receiverFlag = receiverTable.getBool(receiverRow, receiverFlagColumn);

                  shotOffset = shotTable.getInt(shotRow, shotOffsetColumn);
                  shotDepth = shotTable.getInt(shotRow, shotDepthColumn);

                  shotX = shotTable.getDouble(shotRow, shotXColumn);
                  shotY = shotTable.getDouble(shotRow, shotYColumn);
                  shotZ = shotTable.getDouble(shotRow, shotZColumn);

                  shotFlag = shotTable.getBool(shotRow, shotFlagColumn);

                  // The angle column is read only when present, and compat mode overrides the
                  // value with 0.0.
                  if (shotAngleColumn >= 0) {
                     shotAngle = shotTable.getDouble(shotRow, shotAngleColumn);

                     if (!standalone) {
                        shotAngle = 0.0;
                     }
                  } else {
                     shotAngle = 0.0;
                  }

                  // Example: shot at (0,0) and receiver at (100,50) give midpoint (50,25), offset
                  // length sqrt(12500) ≈ 111.8 and angle atan2(50,100) ≈ 0.4636 rad.
                  midpointX = 0.5 * (receiverX + shotX);
                  midpointY = 0.5 * (receiverY + shotY);

                  double dx = receiverX - shotX;
                  double dy = receiverY - shotY;

                  offsetLength = Math.sqrt((dx * dx) + (dy * dy));
                  angle = 0.0;

                  // A shot and receiver at most 0.1 apart keep angle 0.0, so a direction is never
                  // taken from tiny coordinate differences.
                  if (offsetLength > 0.1) {
                     angle = Math.atan2(dy, dx);
                  }

                  // The layer depends on midpoint and offset length, so it must come after those
                  // two are computed.
                  if (this.delayLayers >= 1) {
                     delayLayer = this.delayModel.getLayer(midpointX, midpointY, offsetLength);
                  }

                  // The assignments run in a fixed order, so a later source overwrites an earlier
                  // one; an offset range always ends with the offset length.
                  for (ColumnRange r : this.activeRanges) {
                     if (!standalone) {
                        break;
                     }

                     if (r.table == shotTable) {
                        r.value = shotTable.getDouble(shotRow, r.columnIndex);
                     }

                     if (r.table == receiverTable) {
                        r.value = receiverTable.getDouble(receiverRow, r.columnIndex);
                     }

                     if (r.inTrace) {
                        r.value = traceTable.getFloat(rowIndex, r.columnIndex);
                     }

                     if (r.isOffset) {
                        r.value = this.offsetLength;
                     }

                     // Both bounds are inclusive and widened by 1e-10; with min 10 and max 20, a
                     // value of 9.99999999999 still counts as in range.
                     double lowerBound = r.minValue - 1E-10;
                     double upperBound = r.maxValue + 1E-10;

                     r.inRange = ((r.value >= lowerBound) && (r.value <= upperBound));
                  }

                  if (hasGeometry) {
                     if (checkStart) {
                        startInside = geometry.contains(shotX, shotY);
                     }

                     // endInside is tested at the receiver coordinates whenever any of
                     // checkSource, checkEnd or checkReceiver is set.
                     if (checkSource || checkEnd || checkReceiver) {
                        endInside = geometry.contains(receiverX, receiverY);
                     }

                     if (checkMidpoint) {
                        midInside = geometry.contains(midpointX, midpointY);
                     }
                  }

                  // Every per-row field and each active range's value and inRange are current when
                  // this call is made.
                  processRow();

                  // Progress is reported every 50000 rows, only for rows that were processed; for
                  // example, row 100000 of 400000 reports 25.0.
                  if ((rowIndex % 50000) == 0) {
                     long rowCount = traceTable.rowCount();
                     double percentage = (100.0 * rowIndex) / rowCount;

                     if (monitor != null) {
                        monitor.setPercentDone(percentage);
                     }
                  }
               }
            }

            ++rowIndex;
         }

         // Saves the current section before finish, so finish runs after the table's save.
         traceTable.saveCurrentSection();

         finish();
      } catch (Exception e) {
         com.SoldeBex.Shared.ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Static and shared by every scanner; the static initializer sets it to false before any
    * instance exists.
    */
   private static boolean compatMode = false;

   public static void setCompatMode(boolean newMode) {
      compatMode = newMode;
   }

   public static boolean isCompatMode() {
      return compatMode;
   }

   /**
    * Standalone is simply the inverse of compat mode; most guards in scanTable test this value.
    */
   public static boolean isStandalone() {
      return !isCompatMode();
   }

   /**
    * A table of 32 entries used as column names, range names and a message prefix; every index
    * used above must be below 32.
    */
   private static final String[] strings;

   static {
      TraceScanner.setCompatMode(false);

      String[] decoded = new String[32];
      int decodedIndex = 0;

      String encoded = "";
      int len = encoded.length();
      int chunkLen = 7;
      int position = -1;
      // Each character is XORed with key ^ mask, where mask cycles through seven constants by
      // position modulo 7; XOR makes the same step reverse itself.
      int key = 49;
      boolean secondPart = false;

      // position starts at -1 and is incremented before each substring, which steps over the
      // length character that follows the previous chunk.
      while (true) {
         if (len == 0) break;
         // Extract encoded chunk
         position++;
         char[] chars = encoded.substring(position, position + chunkLen).toCharArray();

         // Decryption loop
         for (int k = 0; k < chars.length; k++) {
            int mask;

            switch (k % 7) {
               case 0:
                  mask = 78;
                  break;
               case 1:
                  mask = 40;
                  break;
               case 2:
                  mask = 74;
                  break;
               case 3:
                  mask = 99;
                  break;
               case 4:
                  mask = 52;
                  break;
               case 5:
                  mask = 11;
                  break;
               default:
                  mask = 22;
                  break;
            }

            // The cast back to char keeps the low 16 bits; key ^ mask fits in 7 bits, so only low
            // bits change.
            chars[k] = (char) (chars[k] ^ (key ^ mask));
         }

         // Store decoded string
         decoded[decodedIndex++] = new String(chars).intern();

         // The character after each chunk holds the length of the next one
         position += chunkLen;
         // While characters remain, the next chunk length is that character's numeric value; when
         // a part runs out, the loop either switches to the second part or stops.
         if (position < len) {
            chunkLen = encoded.charAt(position);
            continue;
         }

         if (secondPart) {
            break;
         }

         // Continue with the second encoded part
         encoded = "";
         len = encoded.length();
         // The second part restarts with chunk length 6 and key 27; secondPart makes the loop end
         // when that part is exhausted.
         chunkLen = 6;
         position = -1;
         key = 27;
         secondPart = true;
      }

      // All strings decoded
      strings = decoded;
   }
}

/*
 * Computes, for every shot and receiver, how far away the traces that use it lie and how many of
 * them count. execute takes the trace table, the shot and receiver tables and their key-to-row
 * maps from the shared RefractionContext. It walks each trace row and resolves its shot and
 * receiver keys to table rows. It then adds the horizontal shot-to-receiver distance to a per-key
 * DistanceStats in shotStats and receiverStats. Once the loop ends, writeStats appends the results
 * as new columns on the receiver table and then the shot table, and pushes columns to the
 * database.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

public class TraceDistanceAction extends ProcessAction
{
    /**
     * receiverStats is created here while shotStats is created at its declaration, so each
     * instance starts with two empty maps.
     */
    public TraceDistanceAction()
    {
        super();

        receiverStats = new HashMap_Integers<>();
        enabled = true;
        title = gs(16);
        modal = false;
        bufferSize = 512;
        showProgress = true;
    }

    /**
     * Appends four columns to table and fills them row by row from stats, looking each row up by
     * the integer in its key column. It then asks the context database to update four named
     * columns of the table. It must run after execute has filled the maps.
     */
    protected void writeStats(HashMap_Integers<DistanceStats> stats, Table_Abstract table)
    {
        try
        {
            String keyName = table.name() + gs(8);

            int distanceIx = table.column_indexOfColumn(keyName);
            
            int countIx = table.column_append(gs(20), DataType.Int);
            int refCountIx = table.column_append(gs(13), DataType.Int);
            int minDistanceIx = table.column_append(gs(14), DataType.Double);
            int maxDistanceIx = table.column_append(gs(21), DataType.Double);

            for (int ix = 0; ix < table.row_count(); ix++)
            {
                int key = table.getInt(ix, distanceIx);

                // Rows whose key has no entry in stats get zero in all four new columns.
                int count = 0;
                int refCount = 0;
                double minDistance = 0, maxDistance = 0;
                if (stats.containsKey(key))
                {
                    count = stats.get(key).count;
                    refCount = stats.get(key).refCount;
                    minDistance = stats.get(key).minDistance;
                    maxDistance = stats.get(key).maxDistance;
                }

                table.putInt(ix, countIx, count);
                table.putInt(ix, refCountIx, refCount);
                table.putDouble(ix, minDistanceIx, minDistance);
                table.putDouble(ix, maxDistanceIx, maxDistance);
            }

            RefractionContext ctx = RefractionContext.getInstance();

            ctx.getDatabase().updateColumn(table, gs(7));
            ctx.getDatabase().updateColumn(table, gs(0));
            ctx.getDatabase().updateColumn(table, gs(17));
            ctx.getDatabase().updateColumn(table, gs(24));
        }
        catch (Exception ex)
        {
            // Failures are only logged here, so execute still returns true when writing the
            // results fails.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns false and sets errorMessage and failed on any exception from the scan. Entries in
     * shotStats and receiverStats are never cleared, so a second call adds to the totals of the
     * first.
     */
    @Override
    public boolean execute(IProgressMonitor progMon)
    {
        try
        {
            RefractionContext ctx = RefractionContext.getInstance();

            ITraceTable_Wrapper ttw = ctx.getTraceData();
            ITraceTable tt = ttw.traceTable();

            // Stays -9999 unless the column check just above passes.
            int shotsIx = -9999;
            if (tt.column_exists(gs(11)))
            {
                shotsIx = tt.column_indexOfColumn(gs(3));
            }   

            int recvIx = -9999;
            if (tt.column_exists(gs(25)))
            {
                recvIx = tt.column_indexOfColumn(gs(10));
            }

            int verticalStackIx = tt.column_indexOfColumn(gs(5));
            int skipTraceIx = tt.column_indexOfColumn(gs(22));

            Table_Abstract shotTable = ctx.shotTable();
            HashMap_Integer shotHashMap = ctx.shotIndexMap();
            int shotXIx = shotTable.column_indexOfColumn(gs(4));
            int shotYIx = shotTable.column_indexOfColumn(gs(1));
            int shotElevIx = shotTable.column_indexOfColumn(gs(15));
            int shotProductionIx = shotTable.column_indexOfColumn(gs(19));

            int shotIsDeletedIx = -9999;
            if (shotTable.column_exists(gs(9)))
            {
                shotIsDeletedIx = shotTable.column_indexOfColumn(gs(18));
            }

            Table_Abstract receiverTable = ctx.receiverTable();
            HashMap_Integer receiverHashMap = ctx.receiverIndexMap();
            int receiverXIx = receiverTable.column_indexOfColumn(gs(6));
            int receiverYIx = receiverTable.column_indexOfColumn(gs(2)); 
            int receiverElevIx = receiverTable.column_indexOfColumn(gs(23));
            int receiverProductionIx = receiverTable.column_indexOfColumn(gs(19));

            progMon.setMessage_Level1(gs(12));

            // Row indexes are long here because the trace table counts rows with a long, while the
            // shot and receiver tables use int rows.
            for (long ix = 0; ix < tt.rowCount(); ix++)
            {
                int shotKey = tt.getInt(ix, shotsIx);
                int receiverKey = tt.getInt(ix, recvIx);

                // This is always 1, so each matched trace adds exactly one to the refCount of its
                // shot and of its receiver.
                int verticalStack = 1;

                // A trace whose shot key or receiver key is missing from the index maps adds
                // nothing to any statistic.
                if (shotHashMap.containsKey(shotKey) &&
                    receiverHashMap.containsKey(receiverKey))
                {
                    if (!receiverStats.containsKey(receiverKey))
                    {
                        receiverStats.put(new DistanceStats(receiverKey), receiverKey);
                    }

                    if (!shotStats.containsKey(shotKey))
                    {
                        shotStats.put(new DistanceStats(shotKey), shotKey);
                    }

                    shotStats.get(shotKey).refCount += verticalStack;
                    receiverStats.get(receiverKey).refCount += verticalStack;

                    int shotIx = shotHashMap.get(shotKey);
                    int receiverIx = receiverHashMap.get(receiverKey);

                    double shotX = shotTable.getDouble(shotIx, shotXIx);
                    double shotY = shotTable.getDouble(shotIx, shotYIx);

                    double receiverX = receiverTable.getDouble(receiverIx, receiverXIx);
                    double receiverY = receiverTable.getDouble(receiverIx, receiverYIx);

                    double deltaX = receiverX - shotX;
                    double deltaY = receiverY - shotY;
                    // Only X and Y are used and the elevation columns are never read, so this is a
                    // plan distance: a shot at (0, 0) and a receiver at (3, 4) give 5.
                    double distance2D = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                    float vStack = tt.getFloat(ix, verticalStackIx);
                    int skipTrace = tt.getInt(ix, skipTraceIx);

                    boolean shotProduction = shotTable.getBool(shotIx, shotProductionIx);
                    boolean receiverProduction = receiverTable.getBool(receiverIx, receiverProductionIx);

                    // Distances are recorded only when neither endpoint is flagged as production.
                    // count also needs a vertical stack of at least 1 and a skip value of 0, so
                    // count can never exceed refCount.
                    if (!shotProduction && !receiverProduction)
                    {
                        shotStats.get(shotKey).addDistance(distance2D);
                        receiverStats.get(receiverKey).addDistance(distance2D);

                        if (vStack >= 1 && skipTrace == 0)
                        {
                            shotStats.get(shotKey).increment();
                            receiverStats.get(receiverKey).increment();
                        }
                    }
                }

                if ((ix % 50000) == 0)
                {
                    // The percentage is taken over twice the row count, so this loop reports at
                    // most 50. With 200000 rows, ix = 50000 reports 12.5.
                    progMon.setPercentDone(100.0 * (ix)/(double)(2 * tt.rowCount()));
                }
            }

            // Receivers are written before shots. Each call appends its four columns to a
            // different table.
            writeStats(receiverStats, ctx.receiverTable());
            writeStats(shotStats, ctx.shotTable());

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Holds running totals for one shot or receiver key: refCount counts matched traces, count
     * counts the qualifying ones, and the distance bounds cover non-production traces only.
     */
    protected class DistanceStats
    {
        public int count;
        public int refCount;
        public int key;
        public double maxDistance;
        public double minDistance;


        public DistanceStats(int key)
        {
            count = 0;
            refCount = 0;

            maxDistance = 0;
            // This starting minimum is larger than any expected distance, so the first addDistance
            // replaces it. A key that never receives a distance keeps 1E20 as its minimum and 0 as
            // its maximum, and writeStats writes those values.
            minDistance = 1E20;

            this.key = key;
        }

        /**
         * Each bound is updated on its own. On a fresh object, addDistance(5) sets the minimum
         * from 1E20 to 5 and the maximum from 0 to 5. A later addDistance(3) changes only the
         * minimum.
         */
        public void addDistance(double distance)
        {
            if (distance < minDistance)
            {
                minDistance = distance;
            }

            if (distance > maxDistance)
            {
                maxDistance = distance;
            }
        }
 
        public void increment()
        {
            count++;
        }
    }

    /**
     * Looks an index up in the table that the static block fills. An index outside 0 to 25 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String gs(int index)
    {
        return STRINGS[index];
    }

    // Decodes one packed block of the string table into out, starting at count; returns the new count.
    private static int decode(String data, int key, int firstLength, String[] out, int count)
    {
        int length = data.length();
        int pos = 0;
        int chunkLength = firstLength;

        while (true)
        {
            if (length == 0) break;
            // Only the first chunk's length comes from firstLength. Every later chunk's length is
            // read from the character just before it.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // Each character is XORed with key combined with a mask that repeats every seven
                // positions. Applying the same XOR twice gives back the input.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            out[count++] = new String(chars).intern();

            pos += chunkLength;
            // A block ends once pos reaches the end of data. The count of strings written so far
            // is returned, so the next block continues in the same array.
            if (pos >= length)
            {
                return count;
            }
            // each following chunk is prefixed by its length
            chunkLength = data.charAt(pos);
            pos++;
        }
        return count;
    }

    /**
     * Shot statistics keyed by shot key, filled by execute and read by writeStats.
     */
    protected HashMap_Integers<DistanceStats> shotStats = new HashMap_Integers<>();
    protected HashMap_Integers<DistanceStats> receiverStats = null;
    private static final String[] STRINGS;

    /**
     * Runs once when the class loads, so STRINGS is filled before any constructor or gs call. Both
     * blocks write into one 26-slot array in order.
     */
    static
    {
        String[] strings = new String[26];
        int count = 0;
        count = decode("", 119, 4, strings, count);
        count = decode("", 6, 9, strings, count);
        STRINGS = strings;
    }
}

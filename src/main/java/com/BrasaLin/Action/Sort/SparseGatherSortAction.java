/*
 * Reads every row of the context's trace table in blocks of 1000 and appends each block to the
 * context's sparse CMP gather manager, which is first set up with this action's spacing, window
 * and offset range. Progress goes to the window monitor once per block. When the read ends, the
 * manager finishes appending and the context ends processing; the trace table's current section is
 * saved only if the run was not cancelled.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

public class SparseGatherSortAction extends ProcessAction
{
    public double gatherSpacing = 5e3;
    public double gatherWindow = 200.0;

    /**
     * Both limits are copied to the gather manager in execute, after maxOffset has been adjusted
     * there.
     */
    public double minOffset = 0;
    public double maxOffset = 20e3;

    public SparseGatherSortAction()
    {
        // default properties
        this.enabled = true;
        this.title = stringTable[0];
        this.modal = false;
        this.bufferSize = 512;
    }

    @Override
    protected void reset()
    {

    }

    @Override
    public boolean execute(IProgressMonitor windowMonitor)
    {
        String state = SortState.getState();

        try
        {
            // Make sure max offset lies beyond min offset
            this.maxOffset = Math.max(this.maxOffset, this.minOffset + 1000);

            Ensemble e = new Ensemble();

            // The read position moves on by the full step on each pass, so with 2500 rows reads
            // start at 0, 1000 and 2000, and the loop stops when currentFrom reaches 3000.
            int readStepSize = 1000;
            long currentFrom = 0;

            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceData().traceTable();

            long totalSize = traceTable.rowCount();
            
            SparseCmpGatherManager gm = context.getGatherManager();
            // prepare is called before the offset limits are set and before any block is appended.
            gm.prepare(gatherSpacing, gatherWindow);
            gm.minOffset = this.minOffset;
            gm.maxOffset = this.maxOffset;

            context.beginProcessing();

            if ((state == null) && (!this.cancelled))
            {
                if (totalSize != 0) return true;
                traceTable.saveCurrentSection();
                return true;
            }

            while ((!this.cancelled) && (currentFrom < totalSize))
            {
                // The percentage is taken before the block is loaded, so it counts rows already
                // read: with 2500 rows it reports 0, 40 and 80.
                this.percentDone = 100.0 * currentFrom / totalSize;
                windowMonitor.setPercentDone(this.percentDone);
                windowMonitor.setMessage_Level1(String.format(stringTable[1], currentFrom, totalSize));

                // The same Ensemble object is passed to every loadTraces call and then to
                // gm.append.
                context.loadTraces(e, currentFrom, readStepSize, true);
                gm.append(e);

                currentFrom += readStepSize;

            }

            // These two calls also run after a cancel; only the save below is skipped.
            gm.finishAppending();

            context.endProcessing();
            if (this.cancelled) return true;

            // Trigger file write
            traceTable.saveCurrentSection();

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.failed = true;
            // Processing is ended here even if the exception was thrown before beginProcessing was
            // reached.
            RefractionContext.getInstance().endProcessing();

            return false;
        }
    }

    private static final String[] stringTable;

    static
    {
        String[] table = new String[2];
        decodeStrings("", 25, 43, table, 0);
        stringTable = table;
    }

    /** Unpacks length-prefixed, masked strings into the table and returns the next free index.*/
    private static int decodeStrings(String packed, int firstLength, int key, String[] table, int count)
    {
        // After the first segment, whose length is given, each segment's length is the char just
        // before it. Each char is XORed with key ^ mask(i), and i restarts at 0 for each segment.
        int segmentLength = firstLength;
        int pos = 0;
        while (true)
        {
            if (packed.length() == 0) break;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            }
            table[count++] = new String(chars).intern();

            pos += segmentLength;
            if (pos >= packed.length()) return count;
            segmentLength = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    /**
     * The mask repeats every seven positions, so index 7 gets the same value as index 0.
     */
    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0: return 12;
            case 1: return 115;
            case 2: return 35;
            case 3: return 99;
            case 4: return 73;
            case 5: return 11;
            default: return 109;
        }
    }
}

/*
 * Writes zero into one named integer column of the trace table held by the refraction context,
 * then saves the table's current section. The title and the column name both come from the names
 * array filled in the static block. When the primary flag is set, the loop visits every row and
 * reports progress once every 100000 rows. Failures are recorded in errorMessage and failed, and
 * execute returns false.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

public class ZeroColumnAction extends ProcessAction
{
    private static final String[] names;

    // Decodes the packed name strings; each segment's length precedes it
    static
    {
        // Holds exactly two entries: index 0 is the title and index 1 is the column name.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first segment has a fixed length; each later segment's length is read from the
        // character that precedes it.
        int segmentLength = 13;
        // Starting at -1 makes the first increment select index 0. On later passes the increment
        // steps over the length character: after the first segment position is 13, the length is
        // read from index 13, and the next segment starts at 14.
        int position = -1;

        while (true)
        {
            if (packedLength == 0) break;
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                int mask;

                switch (index % 7)
                {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 86;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 67;
                        break;
                    case 5:
                        mask = 61;
                        break;
                    default:
                        mask = 12;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (46 ^ mask));
            }

            decoded[count++] = new String(chars).intern();

            position += segmentLength;

            if (position < packedLength)
            {
                // The character's numeric code is used as the length of the next segment.
                segmentLength = packed.charAt(position);
            }
            else
            {
                break;
            }
        }

        names = decoded;
    }

    public ZeroColumnAction()
    {
        this.enabled = true;
        this.title = names[0];
        this.modal = false;
        this.bufferSize = 512;
    }

    @Override
    protected void reset()
    {

    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        boolean hvaMode = QcFlags.isPrimarySet();

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable table = context.getTraceData().traceTable();
            long rows = table.rowCount();
            // The column index is looked up once by name and reused for every row.
            int targetColumn = table.column_indexOfColumn(names[1]);
            double percent;

            for (long row = 0; row < rows; row++)
            {
                try
                {
                    table.putInt(row, targetColumn, 0);

                    if (!hvaMode)
                    {
                        return row % 100000L != 0;
                    }

                    // Progress is updated only on multiples of 100000; for example, row 200000 of
                    // 1000000 reports 20 percent.
                    if (row % 100000L == 0)
                    {
                        percent = 100d * row / rows;
                        monitor.setPercentDone(percent);
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }

                if (!hvaMode)
                {
                    break;
                }
            }

            // Reached only when the loop ends without an exception.
            table.saveCurrentSection();

            return true;
        }
        catch (Exception ex)
        {
            // Logs the exception, keeps its message in errorMessage and sets failed, so execute
            // returns false.
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
        }

        return false;
    }

    /**
     * Returns the argument unchanged, so the inner throw reaches the outer catch with the original
     * exception.
     */
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }

}

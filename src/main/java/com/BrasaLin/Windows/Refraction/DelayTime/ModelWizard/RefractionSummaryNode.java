/*
 * Builds a tree-node label that summarizes one row of the DataSource's shot or receiver table,
 * chosen by the source's current Range. The constructor resolves column indexes by name once and
 * leaves -1 where a column is missing; the four getters then read a row and return 0 for an
 * unresolved column. toString uses the receiver table when range.useSecondary is set and the index
 * is in range, and otherwise the shot table. It formats a double and an int with patterns from the
 * decoded string table. Any exception is reported to ExceptionMonitor and produces a fallback
 * label.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

//=======================================================================================

/**
 * RefractionSummaryNode - A tree node that summarizes values from the model's primary and
 * secondary tables for the current range.
 */
public class RefractionSummaryNode
{

    /**
     * Read again on every toString call for the current range and row counts.
     */
    DataSource source;

    /**
     * The primary table is the shot table and the secondary one is the receiver table; both are
     * fixed at construction.
     */
    Table_Abstract primaryTable;
    Table_Abstract secondaryTable;
    String columnName;
    /**
     * -1 marks a column that was not resolved; the getters test for it before reading.
     */
    int secondaryDoubleColumn = -1;
    int primaryDoubleColumn = -1;
    int secondaryIntColumn = -1;
    int primaryIntColumn = -1;

    //-------------------------------------------------------------------------------------

    /**
     * constructor - Constructs a RefractionSummaryNode
     */
    public RefractionSummaryNode(DataSource source)
    {

        try
        {

            this.source = source;

            primaryTable = source.getShotTable();
            secondaryTable = source.getReceiverTable();

            // The same column name is looked up in both tables for the double values.
            columnName = strings[6];

            // Index lookups run only when both tables are present; otherwise every index stays -1
            // and every getter returns 0.
            if (secondaryTable != null)
            {

                if (primaryTable == null)
                {
                    return;
                }
                // Rethrown exceptions land in the outer catch, which reports them and stops the
                // remaining lookups, leaving those indexes at -1.
                try
                {
                    if (secondaryTable.column_exists(columnName))
                    {
                        secondaryDoubleColumn =
                                secondaryTable.column_indexOfColumn(columnName);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                try
                {
                    if (primaryTable.column_exists(columnName))
                    {
                        primaryDoubleColumn = primaryTable.column_indexOfColumn(columnName);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                try
                {
                    if (secondaryTable.column_exists(strings[7]))
                    {
                        secondaryIntColumn =
                                secondaryTable.column_indexOfColumn(strings[2]);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                try
                {
                    if (primaryTable.column_exists(strings[4]))
                    {
                        primaryIntColumn = primaryTable.column_indexOfColumn(strings[8]);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //-------------------------------------------------------------------------------------

    /**
     * toString - Returns a reasonable label for tree model.
     */
    public String toString()
    {

        // The label depends on the range at call time, so it changes as the range moves without
        // the node being rebuilt.
        String pos = DataSource.getFlowToken();
        try
        {
            Range range = source.getRange();
            if (range.useSecondary)
            {

                int numRepeats = source.getReceiverCount();
                try
                {
                    // The receiver row is used only when 0 ≤ range.index < receiver count; for
                    // example, index 3 with 10 receivers reads receiver row 3.
                    if (range.index >= 0)
                    {
                        if (range.index < numRepeats)
                        {

                            double firstBreak = getSecondaryDouble(range.index);
                            int breakCount = getSecondaryInt(range.index);

                            String resField1 = String.format(strings[12], firstBreak);
                            String countString = Integer.toString(breakCount);

                            String result =
                                    strings[5] + resField1 + strings[9]
                                            + countString;

                            return result;
                        }
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                // An out-of-range receiver index returns the fallback label here when the token is
                // non-null, and otherwise falls through to the shot branch.
                if (pos != null)
                {
                    return strings[11];
                }
            }

            int numNodes = source.getShotCount();
            try
            {
                // Same bounds test against the shot count, using the shot table columns.
                if (range.index >= 0)
                {
                    if (range.index < numNodes)
                    {

                        double node1 = getPrimaryDouble(range.index);
                        int layer = getPrimaryInt(range.index);

                        String nodeDistDesc1 = String.format(strings[1], node1);
                        String sLayer = Integer.toString(layer);

                        return strings[0] + nodeDistDesc1 + strings[3]
                                + sLayer;
                    }
                }
            }
            catch (Exception e)
            {
                throw e;
            }

            // Returned when the index is negative or not below the shot count.
            return strings[11];
        }
        catch (Exception e)
        {
            // Table read failures end up here; the error is reported and a separate fallback label
            // is shown.
            ExceptionMonitor.add(e);
            return strings[10];
        }
    }

    //-------------------------------------------------------------------------------------

    /**
     * getSecondaryInt - Returns the int value of the secondary table at the given row.
     */
    public int getSecondaryInt(int row)
            throws Exception
    {

        // Returns 0 when the column was not resolved; row must be valid for the table, or getInt
        // may throw.
        int val = 0;

        if (secondaryIntColumn >= 0)
        {
            val = secondaryTable.getInt(row, secondaryIntColumn);
        }

        return val;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getSecondaryDouble - Returns the double value of the secondary table at the given row.
     */
    public double getSecondaryDouble(int row)
            throws Exception
    {

        // Returns 0.0 when the column was not resolved.
        double val = 0.0;
        if (secondaryDoubleColumn >= 0)
        {
            val = secondaryTable.getDouble(row, secondaryDoubleColumn);
        }

        return val;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getPrimaryInt - Returns the int value of the primary table at the given row.
     */
    public int getPrimaryInt(int row)
            throws Exception
    {

        int val = 0;

        if (primaryIntColumn >= 0)
        {
            val = primaryTable.getInt(row, primaryIntColumn);
        }

        return val;
    }

    //-------------------------------------------------------------------------------------

    /**
     * getPrimaryDouble - Returns the double value of the primary table at the given row.
     */
    public double getPrimaryDouble(int row)
            throws Exception
    {

        double val = 0.0;
        if (primaryDoubleColumn >= 0)
        {
            val = primaryTable.getDouble(row, primaryDoubleColumn);
        }

        return val;
    }

    /**
     * Thirteen slots, filled from two blobs in order, each with its own first-chunk length and XOR
     * key.
     */
    private static final String[] strings;
    static
    {
        // Decodes the two length-prefixed blobs into the string table.
        String[] decoded = new String[13];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = 10;
        int key = 3;
        int pos = -1;
        boolean lastBlob = false;
        while (true)
        {
            if (blobLength == 0) break;
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 124;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 25;
                    break;
                }
                // XOR with key ^ mask, where the mask cycles every 7 characters; applying the same
                // transform again restores the input.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // A further chunk follows, and its length is stored in the character at pos.
            if (pos < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
            {
                break;
            }
            // Switches to the second blob; decoding resumes at slot count, after the first blob's
            // strings.
            blob = "";
            blobLength = blob.length();
            chunkLength = 17;
            key = 60;
            pos = -1;
            lastBlob = true;
        }
        strings = decoded;
    }
} //===========================================================================

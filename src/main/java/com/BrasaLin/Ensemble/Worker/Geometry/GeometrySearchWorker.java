/*
 * Searches for a corrected position of an ensemble's moving coordinate pair by maximising a
 * distance-weighted score built from refraction solver output. work validates geometry, picks
 * header indices by whether traces share a receiver or a shot, and then runs a six-pass grid
 * search. The grid shrinks after each pass and is re-centred on the best point found so far.
 * evaluateOffset scores each candidate by writing it into every trace header and re-solving, so
 * the headers are shared mutable state during the search. work therefore writes the original
 * coordinates back before storing the correction on the ensemble, which is then exposed as the
 * single output.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class GeometrySearchWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Filled once by the static block; the constructor, field initialiser, messages and dictionary
     * keys all index into it, so its 29 slots are set before any instance exists.
     */
    private static final String[] strings;

    // Decodes the class's string table
    static
    {
        String[] decoded = new String[29];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk's length comes from the data itself: after a chunk is consumed, the character
        // at the next position gives the length of the following chunk.
        int chunkLength = '\u0013';
        int key = 61;
        int position = -1;
        boolean secondPart = false;
        while (true)
        {
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int c = 0; c < chars.length; c++)
            {
                int mask;
                // The mask cycles with period 7 over character positions and is combined with the
                // current key before being XORed into each character.
                switch (c % 7)
                {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 58;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 33;
                    break;
                }
                chars[c] = (char) (chars[c] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // Two data segments are read in turn; when the first runs out, the loop restarts on
            // the second with its own initial chunk length and key, and stops when that one is
            // exhausted.
            if (secondPart)
            {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\b';
            key = 22;
            position = -1;
        }
        strings = decoded;
    }

    protected Ensemble ensemble = null;

    protected int sourceXIndex, sourceYIndex;
    protected int receiverXIndex, receiverYIndex;

    protected double initialX, initialY;
    protected double currentX, currentY;
    protected double bestValue;
    protected double initialValue;

    /**
     * Both defaults are overwritten in work by the unit-dependent branch before any evaluation,
     * and gridStep is reset there on every run after being shrunk by the previous one.
     */
    protected double influenceRadius = 100;          // default influence radius
    protected double gridStep = 1000;             // initial grid step

    /**
     * Passed to the solver as the key under which it writes its results for each candidate
     * position.
     */
    protected String outputKey = strings[23];

    protected float windowSize = 30.0f;
    protected double minOffset = 0.0;
    protected double maxOffset = 3000.0;

    /**
     * Any exception while setting the display fields is logged rather than thrown, so construction
     * always completes.
     */
    public GeometrySearchWorker()
    {
        try
        {
            name = strings[1];
            category = strings[10];
            description = strings[2];
            enabled = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID()
    {
        return strings[4];
    }

    @Override
    public void getParametersFromWidget()
    {
    }

    public void handleParameterWidgetChanged(Object sender)
    {
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    /**
     * Logs and then throws on every call; hasEditorWidget returns false so callers can avoid
     * asking for it.
     */
    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            throw new Exception(strings[24]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return false;
    }

    /**
     * Any exception escaping work is turned into a false result, and otherwise the result is
     * whatever success work left behind.
     */
    public boolean runWork(Ensemble ens)
    {
        try
        {
            work(ens);
            return success;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    protected void work(Ensemble ens) throws Exception
    {
        try
        {
            success = false;
            // Cleared up front so a run that stops early never leaves a previous correction marked
            // valid.
            ens.correctionValid = false;
            // Assigned before validation, so outputValid reports true even when a later check
            // returns early.
            this.ensemble = ens;

            if (ensemble.traceCount() < 1)
            {
                success = false;
                errorMessage = strings[0];
                return;
            }

            // --- Validate trace geometry ---
            if (!Tools_Ensemble.computeAzimuthAndOffset(ensemble))
            {
                success = false;
                errorMessage = strings[18];
                return;
            }
            // --- Compute trace energy ---
            float energyWindow = 200.0f;
            Tools_Ensemble.computeEnergy(ensemble, strings[12], energyWindow);

            // --- Determine if Shot- or Receiver-type ensemble ---
            int shotType = Tools_Ensemble.commonShotId(ensemble);
            int receiverType = Tools_Ensemble.commonReceiverId(ensemble);

            // A common receiver is checked first; a common shot id is only consulted when no
            // receiver is shared, and neither being found ends the run.
            boolean isReceiverEnsemble = (receiverType >= 0);

            if (isReceiverEnsemble)
            {
                sourceXIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[11]);
                sourceYIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[8]);
                receiverXIndex = ensemble.dictionary().getEntryIndex(strings[7], strings[21]);
                receiverYIndex = ensemble.dictionary().getEntryIndex(strings[14], strings[16]);
            }
            else if (shotType < 0)
            {
                success = false;
                errorMessage = strings[13];
                return;
            }
            else
            {
                receiverXIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[21]);
                receiverYIndex = ensemble.dictionary().getEntryIndex(strings[27], strings[16]);
                sourceXIndex = ensemble.dictionary().getEntryIndex(strings[14], strings[21]);
                sourceYIndex = ensemble.dictionary().getEntryIndex(strings[14], strings[16]);
            }

            // The starting position is taken from trace 0 alone and becomes the fixed reference
            // for the final distance and angle.
            initialX = ensemble.trace(0).header().getDouble(sourceXIndex);
            initialY = ensemble.trace(0).header().getDouble(sourceYIndex);
            currentX = initialX;
            currentY = initialY;

            // The baseline score is carried across all passes, so a candidate must strictly beat
            // it (and every later best) to move the search.
            initialValue = evaluateOffset(ensemble, initialX, initialY);
            bestValue = initialValue;

            System.out.println(strings[19] + bestValue);

            RefractionContext base = RefractionContext.getInstance();
            double searchRadius = 5000.0;
            boolean isFeet = base.units_feet();
            // In metric units the search covers 2000 with step 100 and influence radius 10; in
            // feet it covers 6000 with step 400 and radius 200.
            if (isFeet)
            {
                searchRadius = 6000.0;
                influenceRadius = 200.0;
                gridStep = 400.0;
            }
            else
            {
                searchRadius = 2000.0;
                influenceRadius = 10.0;
                gridStep = 100.0;
            }

            // Rounded to the nearest whole count and computed once: metric gives 2000/100 = 20, so
            // each pass scans 41 by 41 = 1681 points, and feet gives 15, so 31 by 31 = 961 points.
            int nTries = (int)(0.5 + searchRadius / gridStep);

            double bestX = currentX;
            double bestY = currentY;

            // Because nTries stays fixed while the step shrinks, the half-width of the scanned
            // square falls each pass, e.g. metric 2000, 1200, 720, 432, 259.2, 155.52.
            for (int pass = 0; pass < 6; pass++)
            {
                for (int i = -nTries; i <= nTries; i++)
                {
                    for (int j = -nTries; j <= nTries; j++)
                    {
                        double x = currentX + i * gridStep;
                        double y = currentY + j * gridStep;
                        double value = evaluateOffset(ensemble, x, y);
                        // Strict comparison keeps the earliest point on ties, so an unimproved
                        // pass leaves the centre where it was.
                        if (value > bestValue)
                        {
                            bestValue = value;
                            bestX = x;
                            bestY = y;
                        }
                    }
                }

                System.out.println(String.format(strings[9],
                                                 pass, (float) gridStep, (float) bestValue));

                // The centre moves only between passes, and then the step is multiplied by 0.6
                // (metric 100 becomes 60, then 36 and so on).
                currentX = bestX;
                currentY = bestY;

                // Refine pattern: reduce step size
                gridStep *= 0.60;
            }

            double dx = currentX - initialX;
            double dy = currentY - initialY;
            // The 1e-6 term keeps the result positive; an unchanged position gives a distance of
            // 0.001.
            double distance = Math.sqrt(dx * dx + dy * dy + 1e-6);
            double angle = Math.atan2(dy, dx);

            System.err.println(String.format(strings[6], (float)(distance)));

            // Restore the original coordinates
            for (int traceIndex = 0; traceIndex < ens.traceCount(); traceIndex++)
            {
                EnsembleTrace tr = ens.trace(traceIndex);
                tr.header().putDouble(sourceXIndex, initialX);
                tr.header().putDouble(sourceYIndex, initialY);
            }

            // Evaluation left the last candidate in the headers, so azimuth and offset are
            // recomputed from the restored coordinates.
            Tools_Ensemble.computeAzimuthAndOffset(ens);

            // The correction is stored as both polar (angle from atan2, distance) and absolute
            // coordinates.
            ens.correctionValid = true;
            ens.correctionAngle = angle;
            ens.correctionDistance = distance;
            ens.correctedX = currentX;
            ens.correctedY = currentY;
            success = true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    /**
     * Overwrites the moving coordinates of every trace with the candidate, recomputes geometry,
     * runs the solver, then sums the per-trace values the solver left under the added entry.
     */
    protected double evaluateOffset(Ensemble ens, double sx, double sy)
    {
        try
        {
            for (int traceIndex = 0; traceIndex < ens.traceCount(); traceIndex++)
            {
                EnsembleTrace tr = ens.trace(traceIndex);
                tr.header().putDouble(sourceXIndex, sx);
                tr.header().putDouble(sourceYIndex, sy);
            }
            Tools_Ensemble.computeAzimuthAndOffset(ens);
            RefractionContext.getInstance().getSolver().solve(ens, outputKey, false);
            double weightedAverage = 0.0;
            // addEntry supplies the index of the value that is read back from each trace header
            // below.
            int valueIndex = ens.dictionary().addEntry(strings[26], strings[15], DataType.Double);
            ens.dictionary().getEntryIndex(strings[25], outputKey);
            ens.dictionary().getEntryIndex(strings[25], strings[28]);
            int sourceFlagIndex = ens.dictionary().getEntryIndex(strings[14], strings[17]);
            int receiverFlagIndex = ens.dictionary().getEntryIndex(strings[27], strings[22]);
            int tc = -9999;
            if (ens.dictionary().containsEntry(strings[25], strings[22]))
            {
                tc = ens.dictionary().getEntryIndex(strings[25], strings[22]);
            }

            for (int tx = 0; tx < ens.traceCount(); tx++)
            {
                EnsembleTrace tr = ens.trace(tx);
                // Dead, muted or killed traces and those flagged at either header index are left
                // out of the sum.
                if (tr.dead || tr.muted || tr.killed || tr.header().getBool(sourceFlagIndex) || tr.header().getBool(receiverFlagIndex))
                {
                    continue;
                }
                // Weight is influenceRadius/(influenceRadius+offset): with radius 10, a trace at
                // offset 10 counts 0.5 and one at offset 90 counts 0.1.
                double dx = sx - tr.header().getDouble(receiverXIndex);
                double dy = sy - tr.header().getDouble(receiverYIndex);
                // The 0.0001 term avoids a zero offset when the candidate sits exactly on a
                // trace's coordinates.
                double off = Math.sqrt(0.0001 + dx * dx + dy * dy);
                // Weight decays with offset
                double weight = influenceRadius / (influenceRadius + off);
                // Accumulate weighted values
                double expected = tr.header().getDouble(valueIndex);
                weightedAverage += (expected * weight);
            }
            // The total is not divided by the summed weights, so it is a weighted sum and grows
            // with the number of contributing traces.
            return weightedAverage;
        }
        catch (Exception e)
        {
            // A failing candidate scores 0.0 and is simply compared like any other value.
            ExceptionMonitor.add(e);
            return 0.0;
        }
    }

    public int outputCount()
    {
        return 1;
    }

    /**
     * Only index 0 can be valid, and only once work has stored an ensemble.
     */
    public boolean outputValid(int Index) throws Exception
    {
        if (Index != 0)
        {
            return false;
        }
        return (this.ensemble != null);
    }

    /**
     * Index 0 has its own name; every other index shares one fallback name.
     */
    public String outputName(int Index) throws Exception
    {
        if (Index == 0)
        {
            return strings[20];
        }
        return strings[3];
    }

    @Override
    public Ensemble output(int Index) throws Exception
    {
        if (Index == 0)
        {
            return this.ensemble;
        }
        return null;
    }
}

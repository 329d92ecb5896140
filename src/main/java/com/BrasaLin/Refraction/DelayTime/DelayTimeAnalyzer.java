/*
 * Estimates how far each shot or receiver position is off, using first-break pick times, and
 * records the correction. processEnsemble loads positions, pick times and per-fold delays from
 * trace headers into each trace's geometry-error record. It then runs shot and/or receiver
 * refinement, depending on which common id the ensemble has. Each refinement alternates
 * computeWeightedCorrections, which re-estimates delay times per fold, with computeOffsets, which
 * turns time residuals into position offsets along the trace azimuth. The mean offset is then
 * applied to every trace's coordinates until it drops to 0.5 or below. The accumulator arrays and
 * headerKeys are instance state shared by these calls, and processEnsemble must fill headerKeys
 * before the others read it.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.EnsembleHeaderKeys;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeAnalyzer
{
    /**
     * Lazily created shared instance returned by getInstance; the static initializer sets it to
     * null.
     */
    protected static DelayTimeAnalyzer instance;

    /**
     * Per-fold numerators of the weighted mean delay; slot i holds fold index i, so fold indices
     * must stay below 10.
     */
    protected double[] weightedSums;
    /**
     * Per-fold sums of weights matching weightedSums; computeWeightedCorrections seeds each slot
     * with 1.0e-40 so that dividing by it never divides by zero.
     */
    protected double[] weights;
    /**
     * Time error that halves a pick's weight: an error of exactly 50 gives timeDel 1 and weight
     * 1/(1+1) = 0.5.
     */
    protected float weightScale;
    /**
     * Header column indices, refreshed by findIndices in processEnsemble for each ensemble and
     * read by every other method here.
     */
    protected EnsembleHeaderKeys headerKeys;

    /**
     * Fixed table of 14 names filled by the static initializer and used as dictionary, database
     * and table column keys.
     */
    private static final String[] lookupNames;

    protected DelayTimeAnalyzer()
    {
        // Ten slots, matching the ten delay entries per trace read in processEnsemble.
        weightedSums = new double[10];
        weights = new double[10];
        weightScale                          = 50f;
        headerKeys                           = new EnsembleHeaderKeys();
    }

    /**
     * Creates the instance on first use; if construction throws, the exception is reported and
     * null is returned, so callers must handle null.
     */
    public static DelayTimeAnalyzer getInstance()
    {
        try
        {
            if (DelayTimeAnalyzer.instance == null)
                DelayTimeAnalyzer.instance = new DelayTimeAnalyzer();

            return DelayTimeAnalyzer.instance;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    // ----------------------------------------------------------------------
    // Delay Time Calculation Methods

    protected void processReceiverEnsemble(boolean writeTable, Ensemble ensemble)
    {
        try
        {
            RefractionContext rContext = RefractionContext.getInstance();
            DelayTimeSettings solverSettings = rContext.getDelayTimeSettings();
            // Starts true so the refinement loop runs at least once.
            boolean notConverged = true;
            Ensemble.PredictedCoordinates predCoord = ensemble.predictedCoordinates();
            // Marked invalid until some iteration counts at least one usable trace.
            predCoord.valid = false;
            predCoord.ensembleId = Tools_Ensemble.commonReceiverId(ensemble);
            // Iteration counter; the loop stops after 6 passes even if the mean shift is still
            // above 0.5.
            int i = 0;
            // Iterate until the mean offset shift is small.
            while (notConverged && (i < 6))
            {
                // Delay data is refreshed only on the first pass unless the context asks for a
                // refresh on every iteration.
                if ( (i == 0) || rContext.refreshEachIteration )
                {
                    solverSettings.getDelayTimeData().update(ensemble);
                }
                // Receiver mode: recomputes receiverDelays per fold from the current positions
                // before offsets are measured.
                this.computeWeightedCorrections(ensemble, false, true);
                // Only the first pass records the initial offsets, so later passes keep the
                // first-pass values.
                this.computeOffsets(ensemble, (i == 0));
                double offsetXSum = 0.0;
                double offsetYSum = 0.0;
                // Starts at a tiny positive value so the mean below is 0 rather than NaN when no
                // trace qualifies.
                double totWeight = 1.0e-20;
                // Only okay traces with a fold index above 0 count toward the mean offset.
                for (int p = 0; p < ensemble.traceCount(); p++)
                {
                    EnsembleTrace trace = ensemble.trace(p);
                    EnsembleTrace.GeometryError geoErrData = trace.geometryErrorData();
                    boolean traceOkay = trace.traceOkay();
                    if (traceOkay)
                    {
                        if (geoErrData.foldIndex > 0)
                        {
                            totWeight += 1.0;
                            offsetXSum += geoErrData.receiverOffsetX;
                            offsetYSum += geoErrData.receiverOffsetY;
                        }
                    }
                }
                // True only if at least one trace was counted, because the 1.0e-20 seed alone is
                // below 0.5.
                predCoord.valid = totWeight > 0.5;
                // Example: receiver offsets X of 1.2, 0.6 and 0.0 from three counted traces give
                // meanX 0.6; with meanY 0 the shift is 0.6, so another pass runs.
                double meanX = offsetXSum / totWeight;
                double meanY = offsetYSum / totWeight;
                double shift = Math.sqrt((meanX * meanX) + (meanY * meanY));
                // Converged once the mean correction is 0.5 or less in the coordinate units.
                notConverged = (shift > 0.5);
                // The shift goes to every trace, including ones excluded from the mean, so all
                // traces keep a common receiver position.
                for (int p = 0; p < ensemble.traceCount(); p++)
                {
                    EnsembleTrace trace = ensemble.trace(p);
                    EnsembleTrace.GeometryError geoErrData = trace.geometryErrorData();
                    geoErrData.receiverX += meanX;
                    geoErrData.receiverY += meanY;
                }
                i++;
            }
            // Reads trace 0, so an empty ensemble throws here and the exception is reported by the
            // catch below.
            EnsembleTrace.GeometryError geoErrData = ensemble.trace(0).geometryErrorData();
            // Starting point is the original header position, not the adjusted geometry value.
            predCoord.x = ensemble.trace(0).header().getDouble(headerKeys.receiverXIndex);
            predCoord.y = ensemble.trace(0).header().getDouble(headerKeys.receiverYIndex);
            // Total displacement accumulated over all passes: refined position minus header
            // position.
            predCoord.dx = geoErrData.receiverX - predCoord.x;
            predCoord.dy = geoErrData.receiverY - predCoord.y;
            // Nothing is written unless the caller asked for it and at least one trace
            // contributed.
            if (writeTable && predCoord.valid)
            {
                Table_Abstract table = rContext.receiverTable();
                // The 0.01 inside the root keeps the distance positive: dx 3, dy 4 gives about
                // 5.001, and zero displacement gives 0.1.
                double distM = Math.sqrt(((predCoord.dx * predCoord.dx) + (predCoord.dy * predCoord.dy)) + 0.01);
                // Direction in radians measured from the +x axis, in the range -pi to pi.
                double azimR = Math.atan2(predCoord.dy, predCoord.dx);

                // Makes sure the database columns exist before the values are written by ensemble
                // id.
                rContext.getDatabase().addColumn(lookupNames[10], lookupNames[8], DataType.Double);
                rContext.getDatabase().addColumn(lookupNames[13], lookupNames[0], DataType.Double);
                rContext.getDatabase().writeDouble(lookupNames[13], lookupNames[8], predCoord.ensembleId, distM);
                rContext.getDatabase().writeDouble(lookupNames[13], lookupNames[0], predCoord.ensembleId, azimR);
                // Appends the distance and azimuth columns only when missing, so repeated calls
                // reuse them.
                if (!table.column_exists(lookupNames[8]))
                    table.column_append(lookupNames[8], DataType.Double);
                if (!table.column_exists(lookupNames[0]))
                    table.column_append(lookupNames[0], DataType.Double);
                int distIndx = table.column_indexOfColumn(lookupNames[8]);
                int azimIndx = table.column_indexOfColumn(lookupNames[0]);
                // Maps the receiver id to its table row.
                int rNum = rContext.receiverIndexMap().get(predCoord.ensembleId);
                table.putDouble(rNum, azimIndx, azimR);
                table.putDouble(rNum, distIndx, distM);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Same refinement as the receiver method, but it moves shotX/shotY using shot offsets,
     * computes shotDelays, and writes to the shot table.
     */
    protected void processShotEnsemble(boolean writeTable, Ensemble ensemble)
    {
        try
        {
            RefractionContext rContext = RefractionContext.getInstance();
            DelayTimeSettings solverSettings = rContext.getDelayTimeSettings();
            boolean notConverged = true;
            Ensemble.PredictedCoordinates predCoord = ensemble.predictedCoordinates();
            predCoord.valid = false;
            predCoord.ensembleId = Tools_Ensemble.commonShotId(ensemble);
            int i = 0;
            // Iterate until the mean offset shift is small.
            while (notConverged && (i < 6))
            {
                if ( (i == 0) || rContext.refreshEachIteration )
                {
                    solverSettings.getDelayTimeData().update(ensemble);
                }
                // Shot mode: shotElement true makes computeWeightedCorrections fill shotDelays.
                this.computeWeightedCorrections(ensemble, true, false);
                this.computeOffsets(ensemble, (i == 0));
                double offsetXSum = 0.0;
                double offsetYSum = 0.0;
                double totWeight = 1.0e-20;
                for (int p = 0; p < ensemble.traceCount(); p++)
                {
                    EnsembleTrace trace = ensemble.trace(p);
                    EnsembleTrace.GeometryError geoErrData = trace.geometryErrorData();
                    boolean traceOkay = trace.traceOkay();
                    if (traceOkay)
                    {
                        if (geoErrData.foldIndex > 0)
                        {
                            totWeight += 1.0;
                            // Shot offsets from computeOffsets point opposite to the azimuth,
                            // scaled by the S velocity.
                            offsetXSum += geoErrData.shotOffsetX;
                            offsetYSum += geoErrData.shotOffsetY;
                        }
                    }
                }
                predCoord.valid = totWeight > 0.5;
                double meanX = offsetXSum / totWeight;
                double meanY = offsetYSum / totWeight;
                double shift = Math.sqrt((meanX * meanX) + (meanY * meanY));
                notConverged = (shift > 0.5);
                for (int p = 0; p < ensemble.traceCount(); p++)
                {
                    EnsembleTrace trace = ensemble.trace(p);
                    EnsembleTrace.GeometryError geoErrData = trace.geometryErrorData();
                    // Moved shot positions stay in the geometry records, so a later receiver pass
                    // on the same ensemble measures distances from them.
                    geoErrData.shotX += meanX;
                    geoErrData.shotY += meanY;
                }
                i++;
            }
            EnsembleTrace.GeometryError geoErrData = ensemble.trace(0).geometryErrorData();
            predCoord.x = ensemble.trace(0).header().getDouble(headerKeys.shotXIndex);
            predCoord.y = ensemble.trace(0).header().getDouble(headerKeys.shotYIndex);
            // Displacement of the refined shot position from the header shot position.
            predCoord.dx = geoErrData.shotX - predCoord.x;
            predCoord.dy = geoErrData.shotY - predCoord.y;
            if (writeTable && predCoord.valid)
            {
                Table_Abstract table = rContext.shotTable();
                double distM = Math.sqrt(((predCoord.dx * predCoord.dx) + (predCoord.dy * predCoord.dy)) + 0.01);
                double azimR = Math.atan2(predCoord.dy, predCoord.dx);

                rContext.getDatabase().addColumn(lookupNames[5], lookupNames[12], DataType.Double);
                rContext.getDatabase().addColumn(lookupNames[9], lookupNames[11], DataType.Double);
                rContext.getDatabase().writeDouble(lookupNames[9], lookupNames[8], predCoord.ensembleId, distM);
                rContext.getDatabase().writeDouble(lookupNames[9], lookupNames[0], predCoord.ensembleId, azimR);
                if (!table.column_exists(lookupNames[8]))
                    table.column_append(lookupNames[8], DataType.Double);
                if (!table.column_exists(lookupNames[0]))
                    table.column_append(lookupNames[0], DataType.Double);
                int distIndx = table.column_indexOfColumn(lookupNames[8]);
                int azimIndx = table.column_indexOfColumn(lookupNames[0]);
                // Row of this shot id in the shot table.
                int rNum = rContext.shotIndexMap().get(predCoord.ensembleId);
                table.putDouble(rNum, azimIndx, azimR);
                table.putDouble(rNum, distIndx, distM);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Entry point: loads geometry for the named pick data, then refines shot and/or receiver
     * positions and optionally records the results.
     */
    public void processEnsemble(boolean writeTable, Ensemble ensemble, String dataName)
    {
        try
        {
            long startTime = System.currentTimeMillis();

            // Grab the relevant header value indexes.
            this.headerKeys.findIndices(ensemble);

            // Ensembles whose dictionary lacks an entry for dataName are skipped without changes.
            if (!ensemble.dictionary().containsEntry(lookupNames[2], dataName))
                return;

            // Reset the trace geometry data.
            this.headerKeys.timeIndex = ensemble.dictionary().getEntryIndex(lookupNames[6], dataName);
            for (int p = 0; p < ensemble.traceCount(); p++) {
                EnsembleTrace trace = ensemble.trace(p);
                Column_Abstract hdr = trace.header();
                EnsembleTrace.GeometryError geoErrData = trace.geometryErrorData();
                // Each call rebuilds the geometry record from headers, so corrections from earlier
                // calls do not carry over.
                geoErrData.clear();
                geoErrData.shotX = hdr.getDouble(this.headerKeys.shotXIndex);
                geoErrData.shotY = hdr.getDouble(this.headerKeys.shotYIndex);
                geoErrData.receiverX = hdr.getDouble(this.headerKeys.receiverXIndex);
                geoErrData.receiverY = hdr.getDouble(this.headerKeys.receiverYIndex);
                geoErrData.pickTime = hdr.getFloat(this.headerKeys.timeIndex);
                // Ten delay slots per trace; a negative header index means the column is absent
                // and the delay is taken as 0.
                for (int i = 0; i < 10; i++) {
                    if (this.headerKeys.receiverDelayIndices[i] >= 0)
                        geoErrData.receiverDelays[i] = hdr.getFloat(this.headerKeys.receiverDelayIndices[i]);
                    else
                        geoErrData.receiverDelays[i] = 0.0f;
                    if (this.headerKeys.shotDelayIndices[i] >= 0)
                        geoErrData.shotDelays[i] = hdr.getFloat(this.headerKeys.shotDelayIndices[i]);
                    else
                        geoErrData.shotDelays[i] = 0.0f;
                }
                geoErrData.prepOffAz();
            }

            // The shot pass runs before the receiver pass, so when both ids are 1 or more,
            // receiver refinement uses the adjusted shot positions.
            if (Tools_Ensemble.commonShotId(ensemble) >= 1)
                this.processShotEnsemble(writeTable, ensemble);

            if (Tools_Ensemble.commonReceiverId(ensemble) >= 1)
                this.processReceiverEnsemble(writeTable, ensemble);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Turns each usable pick's time residual into a shot offset and a receiver offset along the
     * trace azimuth, and returns how many traces produced offsets.
     */
    protected int computeOffsets(Ensemble ensemble, boolean fullReset)
    {
        int nGain = 0;
        try
        {
            RefractionContext rContext = RefractionContext.getInstance();
            DelayTimeSettings solverSettings = rContext.getDelayTimeSettings();
            // Null ensembles and empty delay data give 0 and leave traces untouched.
            if (ensemble == null)
                return nGain;
            if (solverSettings.getDelayTimeData().size() < 1)
                return nGain;
            DelayMethod method = DelayMethod.getInstance();
            method.apply(ensemble);
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            int shotIndx = dict.getEntryIndex(lookupNames[9], lookupNames[4]);
            DelayUnit unit = DelayUnit.getInstance();
            unit.apply(ensemble);
            int receiverIndx = ensemble.dictionary().getEntryIndex(lookupNames[6], lookupNames[3]);
            ensemble.prepDelayTimeAnalysisIndices();
            for (int p = 0; p < ensemble.traceCount(); p++)
            {
                EnsembleTrace trace = ensemble.trace(p);
                Column_Abstract hdr = trace.header();
                EnsembleTrace.GeometryError geoErrData = trace.geometryErrorData();
                // Cleared on every pass; initial offsets are zeroed only when fullReset is set.
                geoErrData.clear();
                if (fullReset)
                {
                    geoErrData.initialShotOffsetX = 0.0;
                    geoErrData.initialShotOffsetY = 0.0;
                    geoErrData.initialReceiverOffsetX = 0.0;
                    geoErrData.initialReceiverOffsetY = 0.0;
                }
                int foldIndx = geoErrData.foldIndex;
                float time0 = geoErrData.pickTime;
                // Only traces with a fold index of 1 or more and a pick time above 0.1 are used;
                // others keep the cleared values.
                if ( (foldIndx >= 1) && (time0 > 0.1f) )
                {
                    // Compute the time predicted by straight rays.
                    double x0 = geoErrData.shotX;
                    double y0 = geoErrData.shotY;
                    double x1 = geoErrData.receiverX;
                    double y1 = geoErrData.receiverY;
                    double dx = x1 - x0;
                    double dy = y1 - y0;
                    // Straight-line distance between the current shot and receiver positions.
                    float distM = (float)Math.sqrt((dx * dx) + (dy * dy) + 1.0e-40);
                    float velP = hdr.getFloat(ensemble.velPIndices[foldIndx]);
                    float velS = hdr.getFloat(ensemble.velSIndices[foldIndx]);
                    // The P and S velocities for this fold are averaged to get the prediction
                    // speed.
                    float velAvg = 0.5f * (velP + velS);
                    // Example: distance 500 with velP 2000 and velS 1000 gives velAvg 1500 and
                    // timePred about 333.3.
                    float timePred = (1000.0f * distM) / velAvg;
                    // Retrieve the delay times.
                    float delay0 = geoErrData.shotDelays[foldIndx];
                    float delay1 = geoErrData.receiverDelays[foldIndx];
                    // Compute the time delta.
                    float deltaTref = ensemble.trace(p).header().getFloat(shotIndx);
                    float deltaTrec = ensemble.trace(p).header().getFloat(receiverIndx);
                    // Pick time adjusted by the two header time corrections before comparison.
                    time0 = time0 + deltaTref + deltaTrec;
                    // Positive when the pick is later than the straight-ray time plus both delays.
                    float timeErr = time0 - (timePred + delay0 + delay1);
                    // Compute the offsets.
                    float azimuth = hdr.getFloat(this.headerKeys.azimuthIndex);
                    // Example: timeErr 10 with velS 1000 gives temp 10, so the shot moves 10 units
                    // against the azimuth; Math.cos and Math.sin read the azimuth as radians.
                    double temp = 0.001 * timeErr * velS;
                    geoErrData.shotOffsetX = 0.0 - temp * Math.cos(azimuth);
                    geoErrData.shotOffsetY = 0.0 - temp * Math.sin(azimuth);
                    // The receiver offset uses velP and points along the azimuth: timeErr 10 with
                    // velP 2000 moves it 20 units.
                    temp = 0.001 * timeErr * velP;
                    geoErrData.receiverOffsetX = temp * Math.cos(azimuth);
                    geoErrData.receiverOffsetY = temp * Math.sin(azimuth);
                    // First-pass offsets are kept as the initial offsets for later comparison.
                    if (fullReset)
                    {
                        geoErrData.initialShotOffsetX = geoErrData.shotOffsetX;
                        geoErrData.initialShotOffsetY = geoErrData.shotOffsetY;
                        geoErrData.initialReceiverOffsetX = geoErrData.receiverOffsetX;
                        geoErrData.initialReceiverOffsetY = geoErrData.receiverOffsetY;
                    }
                    nGain++;
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return 0;
        }
        return nGain;
    }

    /**
     * Re-estimates one side's delay per fold as a robust weighted mean of the residual times that
     * side must explain, then stores it on every trace.
     */
    protected int computeWeightedCorrections(Ensemble ensemble, boolean shotElement, boolean recvElement)
    {
        int nGain = 0;
        try
        {
            // If both flags are set, shot mode wins.
            if (shotElement)
                recvElement = false;
            RefractionContext rContext = RefractionContext.getInstance();
            DelayTimeSettings solverSettings = rContext.getDelayTimeSettings();
            if (ensemble == null)
                return nGain;
            if (solverSettings.getDelayTimeData().size() < 1)
                return nGain;
            // Accumulators are reset on each call, so results never mix ensembles or iterations.
            for (int i = 0; i < weightedSums.length; i++)
            {
                weightedSums[i] = 0.0;
                weights[i] = 1.0e-40;
            }
            DelayMethod method = DelayMethod.getInstance();
            method.apply(ensemble);
            EnsembleHeaderDictionary dict = ensemble.dictionary();
            int refIndx = dict.getEntryIndex(lookupNames[9], lookupNames[1]);
            DelayUnit unit = DelayUnit.getInstance();
            unit.apply(ensemble);
            int recIndx = ensemble.dictionary().getEntryIndex(lookupNames[6], lookupNames[7]);
            ensemble.prepDelayTimeAnalysisIndices();
            for (int p = 0; p < ensemble.traceCount(); p++)
            {
                EnsembleTrace.GeometryError geoErrData = ensemble.trace(p).geometryErrorData();
                Column_Abstract hdr = ensemble.trace(p).header();
                int foldIndx = geoErrData.foldIndex;
                float time0 = geoErrData.pickTime;
                // Same usability test as computeOffsets, so both methods work from the same set of
                // traces.
                if ( (foldIndx >= 1) && (time0 > 0.1f) )
                {
                    // Compute the time predicted by straight rays.
                    double x0 = geoErrData.shotX;
                    double y0 = geoErrData.shotY;
                    double x1 = geoErrData.receiverX;
                    double y1 = geoErrData.receiverY;
                    double dx = x1 - x0;
                    double dy = y1 - y0;
                    float distM = (float)Math.sqrt((dx * dx) + (dy * dy) + 1.0e-40);
                    float velP = hdr.getFloat(ensemble.velPIndices[foldIndx]);
                    float velS = hdr.getFloat(ensemble.velSIndices[foldIndx]);
                    float velAvg = 0.5f * (velP + velS);
                    float timePred = (1000.0f * distM) / velAvg;
                    // Retrieve the delay times.
                    float delay0 = geoErrData.shotDelays[foldIndx];
                    float delay1 = geoErrData.receiverDelays[foldIndx];
                    // Compute the time delta.
                    float deltaTref = ensemble.trace(p).header().getFloat(refIndx);
                    float deltaTrec = ensemble.trace(p).header().getFloat(recIndx);
                    time0 = time0 + deltaTref + deltaTrec;
                    float timeErr = time0 - (timePred + delay0 + delay1);
                    // Large misfits get small weights: a timeErr of 0 gives weight 1, 50 gives
                    // 0.5, and 100 gives 0.2.
                    float timeDel = Math.abs(timeErr) / this.weightScale;
                    double weight = 1.0 / (1.0 + (timeDel * timeDel));
                    float timeShift;
                    // Shot mode removes the receiver delay, leaving the time attributed to the
                    // shot; receiver mode removes the shot delay.
                    if (shotElement)
                    {
                        timeShift = time0 - timePred - delay1;
                    }
                    else
                    {
                        timeShift = time0 - timePred - delay0;
                    }
                    // Negative remainders are clamped to 0 so a delay can never be negative.
                    timeShift = Math.max(timeShift, 0.0f);
                    // Example: remainders 12 (weight 1) and 40 (weight 0.5) in fold 2 give (12 +
                    // 20) / 1.5, about 21.3, for fold 2.
                    weightedSums[foldIndx] += (timeShift * weight);
                    weights[foldIndx] += weight;
                }
            }
            // Store the weighted average delays on every trace.
            for (int p = 0; p < ensemble.traceCount(); p++)
            {
                EnsembleTrace.GeometryError geoErrData = ensemble.trace(p).geometryErrorData();
                if (shotElement)
                    for (int i = 0; i < weightedSums.length; i++)
                    {
                        // Folds with no usable pick give 0 / 1.0e-40, which is 0.
                        geoErrData.shotDelays[i] = (float)(this.weightedSums[i] / this.weights[i]);
                        geoErrData.shotDelays[i] = Math.max(geoErrData.shotDelays[i], 0.0f);
                    }
                else
                    for (int i = 0; i < weightedSums.length; i++)
                    {
                        geoErrData.receiverDelays[i] = (float)(this.weightedSums[i] / this.weights[i]);
                        geoErrData.receiverDelays[i] = Math.max(geoErrData.receiverDelays[i], 0.0f);
                    }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return 0;
        }
        return nGain;
    }

    static {
        // Decode the lookup names from their packed form.
        String[] theArray = new String[14];
        // Next free slot in the 14-entry result array.
        int arrayIndex = 0;
        String t = "";
        int v = t.length();
        // Chunk length read as a char value; 10 for the first block.
        char chunkLength = '\n';
        int u = -1;
        // XOR key for the first block; the second block uses 75.
        int key = 18;
        boolean lastBlock = false;
        while (true) {
            if (v == 0) break;
            u++;
            // u first moves past the length character, then takes the next chunkLength characters
            // as one entry.
            char[] chs = t.substring(u, u + chunkLength).toCharArray();
            for (int x = 0; x < chs.length; x++) {
                int mask;
                // Each character is XORed with the key combined with one of seven masks, cycling
                // by position within the chunk.
                switch (x % 7) {
                    case 0: mask = 104; break;
                    case 1: mask = 114; break;
                    case 2: mask = 47; break;
                    case 3: mask = 58; break;
                    case 4: mask = 123; break;
                    case 5: mask = 33; break;
                    default: mask = 14; break;
                }
                chs[x] = (char)(chs[x] ^ (key ^ mask));
            }
            // Interned so repeated lookups share the same string instance.
            theArray[arrayIndex++] = new String(chs).intern();
            // If characters remain, the character just after this chunk gives the next chunk's
            // length.
            if ((u += chunkLength) < v) {
                chunkLength = t.charAt(u);
                continue;
            }
            // After the second block is used up, the loop ends.
            if (lastBlock)
                break;
            // Switches to the second block with its own chunk length 12 and key 75.
            lastBlock = true;
            t = "";
            v = t.length();
            chunkLength = '\f';
            u = -1;
            key = 75;
        }
        // Published only after the loop finishes, so lookupNames holds the complete array.
        lookupNames = theArray;
        instance = null;
    }
}

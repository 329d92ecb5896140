/*
 * Builds a synthetic seismic survey. createGeometry fills two in-memory tables: a grid of shots,
 * and a receiver grid whose lines run the other way, both centred on a common point and indexed by
 * number. setVelocityModel reads layer thicknesses and velocities, and findReceivers picks a
 * rectangular block of receivers around a shot. createEnsemble turns one shot and its receivers
 * into traces with source, receiver, midpoint and bin headers, then stores either a four-event
 * synthetic or a one-sample placeholder, plus the earliest arrival time. createBinaryPicks
 * computes that earliest time for each shot and receiver pair and streams it to a file, and all
 * three read the tables, index maps and velocity fields the two setup methods leave behind.
 */
package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Utility for building synthetic ensembles from shot/receiver grids.
 */
public class SyntheticCreator {
    /**
     * In-memory table of shot rows; createGeometry appends its columns and one row per shot, and
     * the other methods read positions and numbers from it by column name.
     */
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;

    /**
     * Maps a shot number (1000 plus the shot's layout position) to its table row; it is null until
     * createGeometry builds it after writing every shot row.
     */
    protected HashMap_Integer shotIndex;
    /**
     * Maps a receiver number to its table row; findReceivers returns grid index plus 1000, which
     * is the same number createGeometry stores for each receiver, so those results resolve here.
     */
    protected HashMap_Integer receiverIndex;

    protected int shotTotal;
    protected int receiverTotal;
    /**
     * Receivers taken per shot; findReceivers lowers it to receiverTotal when it is larger, and
     * the lowered value stays in place for every later call.
     */
    protected int receiversPerShot;
    protected long traceTotal;

    protected double shotSpacingX;
    /**
     * Distance between adjacent shot lines along X; shots within one line are shotSpacingX apart
     * along Y.
     */
    protected double shotGridWidth;
    protected double receiverSpacingX;
    /**
     * Distance between adjacent receiver lines along Y; receivers within one line are
     * receiverSpacingX apart along X, so receiver lines cross the shot lines.
     */
    protected double receiverGridWidth;

    /**
     * Stations per shot line, set by createGeometry; 1000 shots with spacing 100 and width 800
     * give 89.
     */
    protected int shotGridCols;
    /**
     * Stations per receiver line; 2000 receivers with spacing 100 and width 800 give 126.
     */
    protected int receiverGridCols;

    /**
     * Line counts from createGeometry; the defaults give 12 shot lines and 16 receiver lines, so
     * lines times stations always covers the station total.
     */
    protected int shotGridRows;
    protected int receiverGridRows;

    /**
     * Lower-left corner of the shot grid, placed so the grid is centred on (marginX, marginY);
     * both are 95600 with the defaults.
     */
    protected double shotOriginX;
    protected double shotOriginY;

    /**
     * Lower-left corner of the receiver grid, centred the same way; the defaults give 93750 and
     * 94000. findReceivers measures shot positions from here to find the receiver cell below a
     * shot.
     */
    protected double receiverOriginX;
    protected double receiverOriginY;

    /**
     * After createGeometry these hold the common centre of both grids, widened when half the
     * larger extent reaches them.
     */
    protected double marginX;
    protected double marginY;

    /**
     * Distance from the first to the last line and station of each grid; the defaults give 8800 by
     * 8800 for shots and 12500 by 12000 for receivers.
     */
    protected double shotExtentX;
    protected double shotExtentY;
    protected double receiverExtentX;
    protected double receiverExtentY;

    /**
     * Width in columns and height in rows of the receiver window, recomputed by every
     * findReceivers call from receiversPerShot and the receiver spacing.
     */
    protected int searchHalfCols;
    protected int searchHalfRows;

    /**
     * Divided by the sample interval of 4 to give the number of samples per synthetic trace; the
     * fallback 3000 gives 750 samples.
     */
    protected double sampleCount;
    /**
     * Thicknesses of the three upper layers, used in the intercept term of each refracted arrival
     * time.
     */
    protected double velocityLayer1;
    protected double velocityLayer2;
    protected double velocityLayer3;
    /**
     * Velocities from the top layer to the base; the arrival formulas take square roots of a
     * deeper velocity squared minus a shallower one squared, so each must exceed those above it or
     * the time becomes NaN.
     */
    protected double velocityTop;
    protected double velocityMid;
    protected double velocityLow;
    protected double velocityBase;

    /**
     * Fallbacks createGeometry uses when the parameter tree has no value for a key.
     */
    public static final int DEFAULT_SHOT_TOTAL = 1000;
    public static final int DEFAULT_RECEIVER_TOTAL = 2000;
    public static final int DEFAULT_RECEIVERS_PER_SHOT = 500;

    public static final double DEFAULT_SHOT_SPACING_X = 100.0;
    public static final double DEFAULT_SHOT_GRID_WIDTH = 800.0;
    public static final double DEFAULT_RECEIVER_SPACING_X = 100.0;
    public static final double DEFAULT_RECEIVER_GRID_WIDTH = 800.0;

    public static final double DEFAULT_SEARCH_LIMIT = 2000.0;
    /**
     * Default centre of both grids, large enough that every station coordinate stays positive for
     * grids of the default size.
     */
    public static final double DEFAULT_MARGIN_X = 100000.0;
    public static final double DEFAULT_MARGIN_Y = 100000.0;

    /**
     * Fallbacks setVelocityModel uses for layer thicknesses and velocities.
     */
    public static final double DEFAULT_VELOCITY_LAYER1 = 300.0;
    public static final double DEFAULT_VELOCITY_LAYER2 = 300.0;
    public static final double DEFAULT_VELOCITY_LAYER3 = 300.0;
    public static final double DEFAULT_VELOCITY_TOP = 3000.0;
    public static final double DEFAULT_VELOCITY_MID = 5000.0;
    public static final double DEFAULT_VELOCITY_LOW = 7000.0;
    public static final double DEFAULT_VELOCITY_BASE = 9000.0;

    /**
     * Starts with empty in-memory shot and receiver tables; columns and rows are added only by
     * createGeometry.
     */
    public SyntheticCreator() {
        shotTable = new Table_Memory();
        receiverTable = new Table_Memory();
        // Replaces this class's static sentinel, which the static initializer set to a one-element
        // array, with a five-element array when ExceptionMonitor reports none.
        if (ExceptionMonitor.getSentinel() == null) {
            setSentinel(new int[5]);
        }
    }

    /**
     * Fills an ensemble with one trace per receiver that findReceivers returns for the given shot
     * number. Each trace gets source and receiver headers copied from the tables, fixed elevations
     * of 100, the source-receiver midpoint and its bin, then either a synthetic of about
     * sampleCount/4 samples or a one-sample placeholder, and in both cases the truncated earliest
     * arrival time. Any exception goes to ExceptionMonitor and the method returns, so the ensemble
     * may keep traces added before the failure.
     */
    public void createEnsemble(Ensemble ensemble, int shotNumber, boolean buildTraces) {
        try {
            // Assign headers for each trace
            int hEN_IRC_SOURCE_NUMBER_INDEX = ensemble.dictionary().addEntry(strings[26], strings[41], DataType.Int);
            // Each addEntry returns the index later passed to putInt, putDouble and putBool;
            // entries are keyed by a group and a name from the string table, and several names are
            // shared between the source and receiver groups.
            int hEN_SOURCE_LINE_INDEX = ensemble.dictionary().addEntry(strings[34], strings[42], DataType.Int);
            int hEN_SOURCE_STATION_INDEX = ensemble.dictionary().addEntry(strings[34], strings[38], DataType.Int);
            int hEN_SRC_X_INDEX = ensemble.dictionary().addEntry(strings[34], strings[12], DataType.Double);
            int hEN_SRC_Y_INDEX = ensemble.dictionary().addEntry(strings[34], strings[50], DataType.Double);
            int hEN_SOURCE_ELEVATION_INDEX = ensemble.dictionary().addEntry(strings[34], strings[16], DataType.Double);
            int hEN_SOURCE_USER_INDEX = ensemble.dictionary().addEntry(strings[34], strings[4], DataType.Int);
            int hEN_SOURCE_SENSOR_MATRIX_INDEX = ensemble.dictionary().addEntry(strings[34], strings[46], DataType.Bool);
            int hEN_IRC_INDEX = ensemble.dictionary().addEntry(strings[21], strings[33], DataType.Int);
            int hEN_REC_LINE_INDEX = ensemble.dictionary().addEntry(strings[27], strings[0], DataType.Int);
            int hEN_REC_STATION_INDEX = ensemble.dictionary().addEntry(strings[27], strings[17], DataType.Int);
            int hEN_REC_X_INDEX = ensemble.dictionary().addEntry(strings[27], strings[12], DataType.Double);
            int hEN_REC_Y_INDEX = ensemble.dictionary().addEntry(strings[27], strings[50], DataType.Double);
            int hEN_REC_ELEVATION_INDEX = ensemble.dictionary().addEntry(strings[27], strings[15], DataType.Double);
            int hEN_REC_SENSOR_MATRIX_INDEX = ensemble.dictionary().addEntry(strings[27], strings[28], DataType.Bool);
            int hEN_VALID_TRACE_INDEX = ensemble.dictionary().addEntry(strings[40], strings[6], DataType.Int);
            int hEN_MID_POINT_X_INDEX = ensemble.dictionary().addEntry(strings[51], strings[49], DataType.Double);
            int hEN_MID_POINT_Y_INDEX = ensemble.dictionary().addEntry(strings[51], strings[47], DataType.Double);
            int hEN_BIN_I_INDEX = ensemble.dictionary().addEntry(strings[51], strings[8], DataType.Int);
            int hEN_BIN_J_INDEX = ensemble.dictionary().addEntry(strings[51], strings[1], DataType.Int);
            int hEN_TIME_CUT_INDEX = ensemble.dictionary().addEntry(strings[51], strings[43], DataType.Int);

            // Every trace carries the same source values, so the shot row and its values are read
            // once before the receiver loop.
            int shotRow = shotIndex.get(shotNumber);
            // Columns are found by the same names createGeometry used when appending them, so a
            // renamed column there breaks these lookups.
            int colShotNumber = shotTable.column_indexOfColumn(strings[33]);
            int colSrcLine = shotTable.column_indexOfColumn(strings[0]);
            int colSrcStation = shotTable.column_indexOfColumn(strings[17]);
            int colSrcX = shotTable.column_indexOfColumn(strings[12]);
            int colSrcY = shotTable.column_indexOfColumn(strings[50]);
            int colSrcUser = shotTable.column_indexOfColumn(strings[2]);
            int colSrcSkidNumber = shotTable.column_indexOfColumn(strings[28]);

            int colRecShotNumber = receiverTable.column_indexOfColumn(strings[33]);
            int colRecLine = receiverTable.column_indexOfColumn(strings[0]);
            int colRecStation = receiverTable.column_indexOfColumn(strings[17]);
            int colRecX = receiverTable.column_indexOfColumn(strings[12]);
            int colRecY = receiverTable.column_indexOfColumn(strings[50]);
            int colRecSkidNumber = receiverTable.column_indexOfColumn(strings[28]);

            int srcShotNumb = shotTable.getInt(shotRow, colShotNumber);
            int srcLine = shotTable.getInt(shotRow, colSrcLine);
            int srcStation = shotTable.getInt(shotRow, colSrcStation);
            double srcX = shotTable.getDouble(shotRow, colSrcX);
            double srcY = shotTable.getDouble(shotRow, colSrcY);
            int srcUser = shotTable.getInt(shotRow, colSrcUser);
            boolean srcSkidNumber = shotTable.getBool(shotRow, colSrcSkidNumber);

            // If findReceivers fails it returns null, the loop below throws, and the outer catch
            // reports it.
            int[] receivers = findReceivers(shotNumber);
            for (int receiverShotNumber : receivers) {
                EnsembleTrace trace = ensemble.addTrace();       // add a trace to the ensemble

                // The receiver number maps back to its table row through the index createGeometry
                // built.
                int receiverRow = receiverIndex.get(receiverShotNumber);
                int recShotNumber = receiverTable.getInt(receiverRow, colRecShotNumber);
                int recLine = receiverTable.getInt(receiverRow, colRecLine);
                int recStation = receiverTable.getInt(receiverRow, colRecStation);
                double recX = receiverTable.getDouble(receiverRow, colRecX);
                double recY = receiverTable.getDouble(receiverRow, colRecY);
                boolean recSkidNumber = receiverTable.getBool(receiverRow, colRecSkidNumber);
                
                // Put all of the header info in with the trace
                trace.header().putInt(hEN_VALID_TRACE_INDEX, 1);
                trace.header().putInt(hEN_IRC_SOURCE_NUMBER_INDEX,srcShotNumb);

                trace.header().putInt(hEN_SOURCE_LINE_INDEX, srcLine);
                trace.header().putInt(hEN_SOURCE_STATION_INDEX, srcStation);
                trace.header().putDouble(hEN_SRC_X_INDEX, srcX);
                trace.header().putDouble(hEN_SRC_Y_INDEX, srcY);
                // Elevation is written as the constant 100 here rather than read from the tables.
                trace.header().putDouble(hEN_SOURCE_ELEVATION_INDEX, 100);
                trace.header().putInt(hEN_SOURCE_USER_INDEX, srcUser);
                trace.header().putBool(hEN_SOURCE_SENSOR_MATRIX_INDEX, srcSkidNumber);

                trace.header().putInt(hEN_IRC_INDEX, recShotNumber);
                trace.header().putInt(hEN_REC_LINE_INDEX, recLine);
                trace.header().putInt(hEN_REC_STATION_INDEX, recStation);
                trace.header().putDouble(hEN_REC_X_INDEX, recX);
                trace.header().putDouble(hEN_REC_Y_INDEX, recY);
                trace.header().putDouble(hEN_REC_ELEVATION_INDEX, 100);
                trace.header().putBool(hEN_REC_SENSOR_MATRIX_INDEX, recSkidNumber);

                // Midpoint between source and receiver
                double midPX = (srcX + recX) / 2;
                double midPY = (srcY + recY) / 2;

                // Bins are 100 units on a side.
                int binSize = 100;
                // Bin indexes truncate the midpoint divided by 100; a source at (95600, 95600) and
                // a receiver at (93750, 94000) give a midpoint of (94675, 94800) and bins 946 and
                // 948.
                int binI = (int) (midPX / binSize);
                int binJ = (int) (midPY / binSize);
                // A failure writing these headers is rethrown unchanged through wrapException and
                // ends in the outer catch.
                try {
                    trace.header().putDouble(hEN_MID_POINT_X_INDEX, midPX);
                    trace.header().putDouble(hEN_MID_POINT_Y_INDEX, midPY);

                    trace.header().putInt(hEN_BIN_I_INDEX, binI);
                    trace.header().putInt(hEN_BIN_J_INDEX, binJ);
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
            }
            // Compute the offset and azimuth
            Tools_Ensemble.computeAzimuthAndOffset(ensemble);

            // The offset entry is looked up only after computeAzimuthAndOffset has run over every
            // trace, and both branches below read each trace's offset from it.
            int colRecOffset = ensemble.dictionary().getEntryIndex(strings[51], strings[9]);
            // Finally, we can add trace data.
            if (buildTraces) {
                // write a generic synthetic
                int sampleInterval = 4;
                // Rounds sampleCount over the interval to the nearest whole sample, 750 for the
                // fallback 3000; one array serves every trace and is zeroed at the start of each.
                int sampleCuts = (int) (.5 + sampleCount / sampleInterval);
                float[] amplitudes = new float[sampleCuts];
                for (int j = 0; j < ensemble.traceCount(); j++) {
                    EnsembleTrace trace = ensemble.trace(j);

                    double offset = trace.header().getDouble(colRecOffset);

                    // Clearing is required because the four events below add into the array rather
                    // than assign to it.
                    Arrays.fill(amplitudes, 0);
                    double t, t0, t1, t2, t3, velx;
                    float dn, ddn, nt, snt;
                    // Direct arrival: 1000 times offset over the top velocity; with the defaults
                    // an offset of 1000 arrives at 333.3.
                    t0 = 1000 * offset / (velocityTop);
                    // These two constants shape the wavelet: the cosine argument is the lag
                    // divided by frequency, and the decay is exp of minus the lag over sDuration,
                    // with the lag in thousandths of a time unit.
                    float frequency = (float) .007;
                    float sDuration = (float) .012;
                    // Sample i sits at time 4i; its value is 100·cos(lag/0.007)·exp(−lag/0.012),
                    // where lag is the absolute distance from the arrival in thousandths, so the
                    // peak of 100 falls on the arrival and decays to under 4 percent 40 time units
                    // away.
                    for (int i = 0; i < amplitudes.length; i++) {
                        t = t0 - i * sampleInterval;
                        dn = (float) Math.abs(0.001 * t);
                        ddn = dn / frequency;
                        nt = (float) (Math.cos(ddn) * Math.exp(-dn / sDuration)) * 100;
                        snt = nt * (float) 1.0;
                        amplitudes[i] += snt;
                    }
                    // Intercept for the head wave along the second layer: thickness times
                    // sqrt(vMid² − vTop²) over vMid·vTop, times 1000, doubled for the down and up
                    // legs. The defaults give 80, so t1 = 160 + offset/5, which is 360 at offset
                    // 1000.
                    velx = 1000.0 * velocityLayer1 * Math.sqrt(velocityMid * velocityMid - velocityTop * velocityTop) / (velocityMid * velocityTop);
                    t1 = 2 * velx + 1000.0 * offset / velocityMid;
                    for (int i = 0; i < amplitudes.length; i++) {
                        t = t1 - i * sampleInterval;
                        dn = (float) Math.abs(0.001 * t);
                        ddn = dn / frequency;
                        nt = (float) (Math.cos(ddn) * Math.exp(-dn / sDuration)) * 100;
                        snt = nt * (float) 1.0;
                        amplitudes[i] += snt;
                    }
                    // The third event adds one intercept term per layer above the third velocity;
                    // the defaults give about 264.7 + offset/7.
                    velx = 1000.0 * velocityLayer1 * Math.sqrt(velocityLow * velocityLow - velocityTop * velocityTop) / (velocityLow * velocityTop);
                    velx += 1000.0 * velocityLayer2 * Math.sqrt(velocityLow * velocityLow - velocityMid * velocityMid) / (velocityLow * velocityMid);
                    t2 = 2 * velx + 1000.0 * offset / velocityLow;
                    for (int i = 0; i < amplitudes.length; i++) {
                        t = t2 - i * sampleInterval;
                        dn = (float) Math.abs(0.001 * t);
                        ddn = dn / frequency;
                        nt = (float) (Math.cos(ddn) * Math.exp(-dn / sDuration)) * 100;
                        snt = nt * (float) 1.0;
                        amplitudes[i] += snt;
                    }
                    // The deepest event sums terms for all three layers; the defaults give about
                    // 342.2 + offset/9.
                    velx = 1000.0 * velocityLayer1 * Math.sqrt(velocityBase * velocityBase - velocityTop * velocityTop) / (velocityBase * velocityTop);
                    velx += 1000.0 * velocityLayer2 * Math.sqrt(velocityBase * velocityBase - velocityMid * velocityMid) / (velocityBase * velocityMid);
                    velx += 1000.0 * velocityLayer3 * Math.sqrt(velocityBase * velocityBase - velocityLow * velocityLow) / (velocityBase * velocityLow);
                    t3 = 2 * velx + 1000.0 * offset / velocityBase;
                    for (int i = 0; i < amplitudes.length; i++) {
                        t = t3 - i * sampleInterval;
                        dn = (float) Math.abs(0.001 * t);
                        ddn = dn / frequency;
                        nt = (float) (Math.cos(ddn) * Math.exp(-dn / sDuration)) * 100;
                        snt = nt * (float) 1.0;
                        amplitudes[i] += snt;
                    }
                    // The time cutoff is the earliest of the four arrivals.
                    t = Math.min(Math.min(t0, t1), Math.min(t2, t3));
                    // The cut is truncated toward zero; at offset 1000 the defaults give
                    // min(333.3, 360, 407.6, 453.3), stored as 333.
                    trace.header().putInt(hEN_TIME_CUT_INDEX, (int) t);

                    // The trace's data takes sampleCuts samples from the array, with interval 4
                    // and the first sample at time 0.
                    trace.data().insertArray(amplitudes, sampleCuts);

                    trace.data().setSampleInterval((float) sampleInterval);
                    trace.data().setFirstSampleCoord(0.0F);
                }
            } else {
                // If there are no traces to create, just save the cut information to the header.
                double t0, t1, t2, t3, velx, t;
                // Computes the same four arrival times as the synthetic branch but builds no
                // wavelet.
                for (int j = 0; j < ensemble.traceCount(); j++) {
                    EnsembleTrace trace = ensemble.trace(j);
                    // Each trace still receives one zero sample, so its data holds an array of
                    // length one.
                    float[] nullAmplitudes = new float[1];

                    double offset = trace.header().getDouble(colRecOffset);
                    t0 = 1000 * offset / (velocityTop);
                    velx = 1000.0 * velocityLayer1 * Math.sqrt(velocityMid * velocityMid - velocityTop * velocityTop) / (velocityMid * velocityTop);
                    t1 = 2 * velx + 1000.0 * offset / velocityMid;
                    velx = 1000.0 * velocityLayer1 * Math.sqrt(velocityLow * velocityLow - velocityTop * velocityTop) / (velocityLow * velocityTop);
                    velx += 1000.0 * velocityLayer2 * Math.sqrt(velocityLow * velocityLow - velocityMid * velocityMid) / (velocityLow * velocityMid);
                    t2 = 2 * velx + 1000.0 * offset / velocityLow;
                    velx = 1000.0 * velocityLayer1 * Math.sqrt(velocityBase * velocityBase - velocityTop * velocityTop) / (velocityBase * velocityTop);
                    velx += 1000.0 * velocityLayer2 * Math.sqrt(velocityBase * velocityBase - velocityMid * velocityMid) / (velocityBase * velocityMid);
                    velx += 1000.0 * velocityLayer3 * Math.sqrt(velocityBase * velocityBase - velocityLow * velocityLow) / (velocityBase * velocityLow);
                    t3 = 2 * velx + 1000.0 * offset / velocityBase;
                    t = Math.min(Math.min(t0, t1), Math.min(t2, t3));
                    trace.header().putInt(hEN_TIME_CUT_INDEX, (int) t);
                    trace.data().insertArray(nullAmplitudes, 1);

                    trace.data().setSampleInterval(4);
                    trace.data().setFirstSampleCoord(0);
                }
            }
        } catch (Exception exception) {
            // Errors from any step, including header writes and a null receiver list, are reported
            // here and not thrown to the caller.
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Initialize the shot and receiver geometry used for synthetic generation.
     */
    public void createGeometry(ParameterTree parameterTree) {
        try {
            // Each parameter falls back to its DEFAULT_ constant, and sampleCount falls back to
            // 3000.
            shotTotal = parameterTree.int_get(strings[45], DEFAULT_SHOT_TOTAL);
            receiverTotal = parameterTree.int_get(strings[36], DEFAULT_RECEIVER_TOTAL);
            receiversPerShot = parameterTree.int_get(strings[29], DEFAULT_RECEIVERS_PER_SHOT);
            shotSpacingX = parameterTree.double_get(strings[3], DEFAULT_SHOT_SPACING_X);
            shotGridWidth = parameterTree.double_get(strings[32], DEFAULT_SHOT_GRID_WIDTH);
            receiverSpacingX = parameterTree.double_get(strings[11], DEFAULT_RECEIVER_SPACING_X);
            receiverGridWidth = parameterTree.double_get(strings[37], DEFAULT_RECEIVER_GRID_WIDTH);
            marginX = parameterTree.double_get(strings[35], DEFAULT_MARGIN_X);
            marginY = parameterTree.double_get(strings[5], DEFAULT_MARGIN_Y);
            traceTotal = shotTotal * receiversPerShot;
            sampleCount = parameterTree.double_get(strings[44], 3000.0);

            // Table names reuse the group names given to the source and receiver header entries in
            // createEnsemble.
            shotTable.setName(strings[34]);
            receiverTable.setName(strings[27]);

            // Other methods find columns by these names, not by the returned indexes; each call of
            // this method appends the columns and rows again.
            int colShotIRCNumber = shotTable.column_append(strings[22], DataType.Int);
            int colShotLine = shotTable.column_append(strings[0], DataType.Int);
            int colShotShotNumber = shotTable.column_append(strings[33], DataType.Int);
            int colShotStation = shotTable.column_append(strings[17], DataType.Int);
            int colShotX = shotTable.column_append(strings[12], DataType.Double);
            int colShotY = shotTable.column_append(strings[50], DataType.Double);
            int colShotElevation = shotTable.column_append(strings[15], DataType.Double);
            int colShotUser = shotTable.column_append(strings[2], DataType.Int);
            int colShotSensor = shotTable.column_append(strings[28], DataType.Bool);

            int colRecieverIRCNumber = receiverTable.column_append(strings[14], DataType.Int);
            int colReceiverLine = receiverTable.column_append(strings[0], DataType.Int);
            int colReceiverShotNumber = receiverTable.column_append(strings[33], DataType.Int);
            int colReceiverStation = receiverTable.column_append(strings[17], DataType.Int);
            int colReceiverX = receiverTable.column_append(strings[12], DataType.Double);
            int colReceiverY = receiverTable.column_append(strings[50], DataType.Double);
            int colReceiverElevation = receiverTable.column_append(strings[15], DataType.Double);
            int colReceiverSensor = receiverTable.column_append(strings[28], DataType.Bool);

            // Calculate the number of along-x and along-y cell columns and rows.
            double square = shotTotal * (shotGridWidth / shotSpacingX);
            double side = Math.sqrt(square);
            // Stations per line are the floor of sqrt(total × width / spacing), keeping the grid
            // close to square on the ground: 1000 shots give sqrt(8000) ≈ 89.4, so 89 stations.
            shotGridCols = (int) Math.sqrt(square);

            double receiverSquare = receiverTotal * (receiverGridWidth / receiverSpacingX);
            double receiverSide = Math.sqrt(receiverSquare);
            receiverGridCols = (int) Math.sqrt(receiverSquare);

            // Lines are the ceiling of total over the unrounded side, so lines times stations
            // covers the total: 1000/89.44 rounds up to 12 and 12 × 89 = 1068. Receivers give 16
            // lines and 2016 slots, with 110 on the last line.
            shotGridRows = (int) Math.ceil(shotTotal / side);
            receiverGridRows = (int) Math.ceil(receiverTotal / receiverSide);

            // size of shot & receiver domain
            shotExtentX = (shotGridRows - 1) * shotGridWidth;
            // Shot lines step along X and their stations along Y, and receivers the other way
            // round, so the two grids swap width and spacing in their extents.
            shotExtentY = (shotGridCols - 1) * shotSpacingX;

            receiverExtentX = (receiverGridCols - 1) * receiverSpacingX;
            receiverExtentY = (receiverGridRows - 1) * receiverGridWidth;

            // widen marginX & marginY if they are smaller than half the domain so that the virtual box will hold the IRCs
            square = Math.max(shotExtentX, receiverExtentX);
            // When half the larger extent is at least the margin, the margin grows by that half,
            // so each origin (margin minus half an extent) stays at or above the original margin.
            // With the defaults, 6250 and 6000 are below 100000 and the margins are unchanged.
            double side2 = Math.max(shotExtentY, receiverExtentY);
            try {
                if (square / 2.0 >= marginX) marginX = marginX + square / 2.0;
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                if (side2 / 2.0 >= marginY) marginY = marginY + side2 / 2.0;
            } catch (Exception e) {
                throw wrapException(e);
            }

            // origin of grid (lower left)
            shotOriginX = marginX - shotExtentX / 2.0;
            shotOriginY = marginY - shotExtentY / 2.0;

            receiverOriginX = marginX - receiverExtentX / 2.0;
            receiverOriginY = marginY - receiverExtentY / 2.0;

            // Shots are laid out line by line.
            int numSkid = shotTotal;
            double stationX, stationY;
            for (int shotCount = 0; shotCount < numSkid; shotCount++) {
                // The line/station numbers are offset by 100 so that they don't go into the negative numbers.
                // shotNumber corresponds to IRC
                int shotNumber = shotCount + 1000;
                int lineIndex = shotCount / shotGridCols;
                int stationIndex = shotCount % shotGridCols;
                int lineNumb = lineIndex + 100;
                int stationNumb = stationIndex + 100;
                stationX = lineIndex * shotGridWidth + shotOriginX;
                stationY = stationIndex * shotSpacingX + shotOriginY;
                int elevation = 100;
                // The user value is the shot's 1-based position.
                int shotUser = shotCount + 1;
                // row_increment adds a row and returns its index, which every put in this
                // iteration targets.
                int shotMatrix = shotTable.row_increment();
                try {
                    shotTable.putInt(shotMatrix, colShotIRCNumber, shotNumber);
                    shotTable.putInt(shotMatrix, colShotLine, lineNumb);
                    shotTable.putInt(shotMatrix, colShotShotNumber, shotNumber);
                    shotTable.putInt(shotMatrix, colShotStation, stationNumb);
                    shotTable.putDouble(shotMatrix, colShotX, stationX);
                    shotTable.putDouble(shotMatrix, colShotY, stationY);
                    shotTable.putDouble(shotMatrix, colShotElevation, elevation);
                    shotTable.putInt(shotMatrix, colShotUser, shotUser);
                    shotTable.putBool(shotMatrix, colShotSensor, false);
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
            }
            // The map is built only after every shot row exists; findReceivers and createEnsemble
            // look shots up through it.
            shotIndex = shotTable.createMapID();

            // Receivers are laid out line by line.
            numSkid = receiverTotal;
            for (int recCount = 0; recCount < numSkid; recCount++) {
                // The line/station numbers are offset by 100 so that they don't go into the negative numbers.
                // shotNumber corresponds to IRC
                int shotNumber = recCount + 1000;
                int lineIndex = recCount / receiverGridCols;
                int stationIndex = recCount % receiverGridCols;
                int lineNumb = lineIndex + 100;
                int stationNumb = stationIndex + 100;
                stationX = stationIndex * receiverSpacingX + receiverOriginX;
                stationY = lineIndex * receiverGridWidth + receiverOriginY;
                int elevation = 100;
                int recMatrix = receiverTable.row_increment();
                try {
                    receiverTable.putInt(recMatrix, colRecieverIRCNumber, shotNumber);
                    receiverTable.putInt(recMatrix, colReceiverLine, lineNumb);
                    receiverTable.putInt(recMatrix, colReceiverShotNumber, shotNumber);
                    receiverTable.putInt(recMatrix, colReceiverStation, stationNumb);
                    receiverTable.putDouble(recMatrix, colReceiverX, stationX);
                    receiverTable.putDouble(recMatrix, colReceiverY, stationY);
                    receiverTable.putDouble(recMatrix, colReceiverElevation, elevation);
                    receiverTable.putBool(recMatrix, colReceiverSensor, false);
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
            }
            // Built last, after every receiver row is written.
            receiverIndex = receiverTable.createMapID();
        } catch (Exception exception) {
            // A failure leaves the tables partly filled and the index maps possibly unset, with
            // the exception reported to ExceptionMonitor.
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Returns receiversPerShot receiver numbers from a window of the receiver grid around the
     * given shot, or null after reporting an exception. The window is searchHalfCols columns wide,
     * starts half its width left of and half its height below the receiver cell under the shot, is
     * shifted back inside the grid at the top and right, clamped at 0, and filled row by row;
     * slots past the last receiver are swapped for cells just outside the window.
     */
    public int[] findReceivers(int shotNumber) {
        try {
            // The window keeps the aspect of the receiver spacing: 500 receivers with width 800
            // and spacing 100 give floor(sqrt(4000)) = 63 columns and floor(sqrt(62.5)) = 7 rows,
            // and since 63 × 7 = 441 < 500 the fill below reaches an eighth row.
            searchHalfCols = (int) Math.sqrt(receiversPerShot * (receiverGridWidth / receiverSpacingX));
            searchHalfRows = (int) Math.sqrt(receiversPerShot * (receiverSpacingX / receiverGridWidth));
            int[] rcvMatrix = new int[receiversPerShot];
            int shotRow = shotIndex.get(shotNumber);

            int colShotX = shotTable.column_indexOfColumn(strings[12]);
            int colShotY = shotTable.column_indexOfColumn(strings[50]);

            double shotX = shotTable.getDouble(shotRow, colShotX);
            double shotY = shotTable.getDouble(shotRow, colShotY);

            // The receiver cell under the shot, truncated toward zero: the first default shot at
            // (95600, 95600) lands on row (95600 − 94000)/800 = 2 and column (95600 − 93750)/100 =
            // 18.
            int indexR = (int) ((shotY - receiverOriginY) / receiverGridWidth);
            int indexC = (int) ((shotX - receiverOriginX) / receiverSpacingX);

            // Centres the window on that cell; the example spans rows −1 to 5 and columns −13 to
            // 49.
            int indexRS = (indexR - (searchHalfRows / 2));
            int indexRE = (indexR + (searchHalfRows / 2));
            int indexCS = (indexC - (searchHalfCols / 2));
            int indexCE = (indexC + (searchHalfCols / 2));

            int totalCount = 0;

            // A window running past the top row or the right column is moved so its far edge is
            // the last row or column.
            if (indexRE >= receiverGridRows) {
                indexRS = receiverGridRows - searchHalfRows - 1;
                indexRE = receiverGridRows - 1;
            }

            if (indexCE >= receiverGridCols) {
                indexCS = receiverGridCols - searchHalfCols - 1;
                indexCE = receiverGridCols - 1;
            }

            // Negative starts are clamped to 0 after that shift, so a window larger than the grid
            // starts at 0; the example starts at row 0, column 0.
            if (indexRS < 0) {
                indexRS = 0;
            }
            if (indexCS < 0) {
                indexCS = 0;
            }

            // When more receivers are asked for than exist, the window becomes the whole grid
            // taken in order, and receiversPerShot itself is lowered.
            if (receiversPerShot > receiverTotal) {
                receiversPerShot = receiverTotal;
                searchHalfCols = receiverGridCols;
                searchHalfRows = receiverGridRows;
                indexCS = 0;
                indexRS = 0;
            }

            // Slot i maps to row indexRS + i / width and column indexCS + i % width, and its
            // number is the row-major index plus 1000; in the example slot 499 is row 7, column
            // 58, index 940, number 1940.
            for (int i = 0; i < receiversPerShot; i++) {
                int R = indexRS + i / searchHalfCols;
                int C = indexCS + i % searchHalfCols;
                int indexAbs = C + R * receiverGridCols;
                try {
                    // A negative index raises an exception with a message from the string table
                    // and ends the call through the outer catch.
                    if (indexAbs < 0) {
                        throw new Exception(strings[10] + indexAbs);
                    }
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
                // Indexes at or past receiverTotal fall in the empty tail of the last line.
                // totalCount counts the replacements, which come from the row below the window
                // when it starts above row 0, otherwise from the column left of it, and otherwise
                // from the column right of it.
                if (indexAbs >= receiverTotal) {
                    if (indexRS > 0) {
                        R = indexRS - 1;
                        C = indexCS + totalCount;
                        indexAbs = C + R * receiverGridCols;
                        rcvMatrix[i] = indexAbs + 1000;
                        totalCount += 1;
                    } else if (indexCS > 0) {
                        // Walks up the column to the left; once past the top row, R wraps back by
                        // receiverGridRows and C moves to the column right of the window.
                        R = indexRS + totalCount;
                        C = indexCS - 1;
                        if (R < receiverGridRows) {
                            indexAbs = C + R * receiverGridCols;
                            rcvMatrix[i] = indexAbs + 1000;
                            totalCount += 1;
                        } else {
                            R = indexRS + totalCount - receiverGridRows;
                            C = indexCE + 1;
                            indexAbs = C + R * receiverGridCols;
                            rcvMatrix[i] = indexAbs + 1000;
                            totalCount += 1;
                        }
                    } else {
                        R = indexRS + totalCount;
                        C = indexCE + 1;
                        indexAbs = C + R * receiverGridCols;
                        rcvMatrix[i] = indexAbs + 1000;
                        totalCount += 1;
                    }
                } else {
                    rcvMatrix[i] = indexAbs + 1000;
                }
            }
            return rcvMatrix;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        // Reached only after the exception has been reported.
        return null;
    }

    /*
    Writes the first arrival picks to a binary file.

    For every shot and each of its receivers, the shot number, the receiver number and the
    first arrival time are written as int, int and float, if the time is positive.
    */
    public void createBinaryPicks(ByteBuffer buffer, FileChannel fileChannel) throws Exception {
        // Visits every shot row in table order and calls findReceivers for each, so at most
        // receiversPerShot records are written per shot, and any clamp findReceivers applies to
        // receiversPerShot carries over here.
        try {
            int[] rcvMatrix;
            long tickBuffer = 0;
            long commitCount = 0;
            long highNumbers = 0;
            for (int shotRowMatrix = 0; shotRowMatrix < shotTable.row_count(); shotRowMatrix++) {
                // Read the X & Y of the shot
                int srcColShot = shotTable.column_indexOfColumn(strings[20]);
                int srcColX = shotTable.column_indexOfColumn(strings[13]);
                int srcColY = shotTable.column_indexOfColumn(strings[18]);

                int recColX = receiverTable.column_indexOfColumn(strings[12]);
                int recColY = receiverTable.column_indexOfColumn(strings[50]);

                int srcShotNumber = shotTable.getInt(shotRowMatrix, srcColShot);
                double shotX = shotTable.getDouble(shotRowMatrix, srcColX);
                double shotY = shotTable.getDouble(shotRowMatrix, srcColY);
                // A null from findReceivers makes the following loop throw, and that exception
                // reaches the caller.
                rcvMatrix = findReceivers(srcShotNumber);

                // Find all of the receivers for this source.
                for (int receiverShotNumber : rcvMatrix) {
                    // At this point, the source's shot # and the source's X & Y have been acquired.
                    // Also, a integer for the receiver number has been acquired.
                    int recRowMatrix = receiverIndex.get(receiverShotNumber);
                    double recX = receiverTable.getDouble(recRowMatrix, recColX);
                    double recY = receiverTable.getDouble(recRowMatrix, recColY);

                    // This is just the 2d distance formula.
                    double offSet = (shotX - recX)*(shotX - recX) + (shotY - recY)*(shotY - recY);
                    offSet = Math.sqrt(offSet);

                    double time;
                    double directArrivalTime;
                    double tempUpArrivalTime1;
                    double tempUpArrivalTime2;
                    double tempUpArrivalTime3;
                    double tempUpArrivalTime4;

                    // Make the direct and the 3 up-down arrivals using the velocities that have been already instantiated.
                    directArrivalTime = 1000 * offSet / (velocityTop);

                    // Same intercept terms as the refracted events in createEnsemble, with the
                    // offset taken as the straight-line distance computed above.
                    tempUpArrivalTime1 = 1000 * velocityLayer1 * Math.sqrt(velocityMid * velocityMid - velocityTop * velocityTop) / (velocityMid * velocityTop);
                    tempUpArrivalTime1 = 2 * tempUpArrivalTime1 + 1000 * offSet / velocityMid;

                    tempUpArrivalTime2 = 0;
                    tempUpArrivalTime2 += 1000 * velocityLayer1 * Math.sqrt(velocityLow * velocityLow - velocityTop * velocityTop) / (velocityLow * velocityTop);
                    tempUpArrivalTime2 += 1000 * velocityLayer2 * Math.sqrt(velocityLow * velocityLow - velocityMid * velocityMid) / (velocityLow * velocityMid);
                    tempUpArrivalTime2 = 2 * tempUpArrivalTime2 + 1000 * offSet / velocityLow;

                    tempUpArrivalTime3 = 0;
                    tempUpArrivalTime3 += 1000 * velocityLayer1 * Math.sqrt(velocityBase * velocityBase - velocityTop * velocityTop) / (velocityBase * velocityTop);
                    tempUpArrivalTime3 += 1000 * velocityLayer2 * Math.sqrt(velocityBase * velocityBase - velocityMid * velocityMid) / (velocityBase * velocityMid);
                    tempUpArrivalTime3 += 1000 * velocityLayer3 * Math.sqrt(velocityBase * velocityBase - velocityLow * velocityLow) / (velocityBase * velocityLow);
                    tempUpArrivalTime3 = 2 * tempUpArrivalTime3 + 1000 * offSet / velocityBase;

                    // Set the time to the minimum arrival time.
                    tempUpArrivalTime4 = Math.min(directArrivalTime, tempUpArrivalTime1);
                    tempUpArrivalTime4 = Math.min(tempUpArrivalTime4, Math.min(tempUpArrivalTime2, tempUpArrivalTime3));

                    time = tempUpArrivalTime4;

                    // Only positive times are written: a receiver exactly at the shot position has
                    // a direct time of 0, which is the minimum, so it gets no record.
                    if (time > 0) {
                        try {
                            // Add the shot number, receiver number and time to the buffer.
                            buffer.putInt(srcShotNumber);
                            buffer.putInt(receiverShotNumber);
                            buffer.putFloat((float) time);
                            // Times above 1200 are counted, and the total is printed after the
                            // loop.
                            if (time > 1200) {
                                highNumbers +=1;
                            }
                        }catch (Exception e) {
                            throw wrapException(e);
                        }
                        // Report progress every 5,000,000 picks.
                        commitCount += 1;
                        if (commitCount > 5000000) {
                            tickBuffer += 5000000;
                            System.out.println(strings[23] + tickBuffer);
                            commitCount -= 5000000;
                        }

                        // Send the buffer to the file.
                        buffer.flip();
                        fileChannel.write(buffer);
                        buffer.clear();
                    }
                }
            }
            System.out.println(strings[48] + highNumbers);
        }catch(Exception exception) {
            // Exceptions, including failed file writes, reach the caller unchanged, and records
            // written before the failure stay written.
            throw exception;
        }
    }

    // Sets up the layer values and velocities used for the arrival times.
    public void setVelocityModel(ParameterTree parameterTree) {
        // Each value falls back to its DEFAULT_ constant; until this runs all seven are 0.0, and
        // the arrival-time divisions give infinite or NaN times.
        try {
            velocityLayer1 = parameterTree.double_get(strings[7], DEFAULT_VELOCITY_LAYER1);
            velocityLayer2 = parameterTree.double_get(strings[31], DEFAULT_VELOCITY_LAYER2);
            velocityLayer3 = parameterTree.double_get(strings[25], DEFAULT_VELOCITY_LAYER3);
            velocityTop = parameterTree.double_get(strings[24], DEFAULT_VELOCITY_TOP);
            velocityMid = parameterTree.double_get(strings[39], DEFAULT_VELOCITY_MID);
            velocityLow = parameterTree.double_get(strings[30], DEFAULT_VELOCITY_LOW);
            velocityBase = parameterTree.double_get(strings[19], DEFAULT_VELOCITY_BASE);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    // Getters for params
    public int shotCount() {
        return shotTotal;
    }

    public Table_Abstract getShotTable() {
        return shotTable;
    }

    public Table_Abstract getReceiverTable() {
        return receiverTable;
    }

    /**
     * Replaces the class-wide sentinel array; the static initializer and the constructor both call
     * it.
     */
    public static void setSentinel(int[] args) {
        sentinel=args;
    }

    public static int[] getSentinel() {
        return sentinel;
    }

    private static int[] sentinel;

    /**
     * Returns its argument unchanged, so every throw wrapException(e) rethrows the original
     * exception.
     */
    private static Exception wrapException(Exception exception) {
        return exception;
    }

    /**
     * Names, header keys, parameter keys and message prefixes used throughout the class by fixed
     * index; filled once by the static initializer.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Holds 52 entries, matching the highest index, 51, used above.
        String[] decoded = new String[52];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        setSentinel(new int[1]);
        char chunkLength = '\n';
        int position = -1;
        main_loop:
        while (true) {
            if (encodedLength == 0) break;
            int key = 21;
            position++;
            // Each chunk's length comes from the character just before it; the first length is set
            // above and later ones are read after each chunk ends.
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] c = chunk.toCharArray();
                // Each character is XORed with the current key combined with a mask chosen by its
                // position modulo 7.
                for (int index = 0; index < c.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 16;
                            break;
                        case 1:
                            mask = 26;
                            break;
                        case 2:
                            mask = 119;
                            break;
                        case 3:
                            mask = 30;
                            break;
                        case 4:
                            mask = 56;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    c[index] = (char) (c[index] ^ (key ^ mask));
                }
                // Results are interned, so equal strings share one instance.
                String value = new String(c).intern();
                // Stage −1 is the first pass; when its input ends the state is reset, and a second
                // pass with key 22 and stage 0 appends to the same table until its own input ends.
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((position += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(position);
                    } else {
                        break main_loop;
                    }
                } else {
                    decoded[count++] = value;
                    if ((position += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        continue main_loop;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = '\b';
                    position = -1;
                }
                key = 22;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }
}

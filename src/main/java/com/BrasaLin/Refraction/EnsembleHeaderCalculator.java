package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinIndexer;

/**
 * EnsembleHeaderCalculator.java
 *
 * <p>Computes and populates ensemble header values for refraction statics processing:
 * XY coordinates from bins or from the grid, midpoints between two coordinate pairs,
 * and a signed product of two header values that also sets the trace polarity.</p>
 */
public class EnsembleHeaderCalculator {

    // encoded string constants, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] strings = new String[30];
        int count = decodePacked("", 8, 28, strings, 0);
        decodePacked("", 4, 18, strings, count);
        STRINGS = strings;
    }

    /**
     * Decodes the chunks of a packed string into the target array, starting at the given slot.
     * Each chunk after the first is preceded by a character holding its length.
     *
     * @return the next free slot in the target array
     */
    private static int decodePacked(String packed, int firstLength, int key, String[] target, int start) {
        int count = start;
        int chunkLength = firstLength;
        int pos = 0;
        while (true) {
            if (packed.length() == 0) break;
            target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static String decode(String chunk, int key) {
        int[] masks = {9, 86, 114, 45, 4, 11, 67};
        char[] chars = chunk.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
        }
        return new String(chars).intern();
    }

    /**
     * Update ensemble coordinates based on the current refraction context.
     *
     * <p>When binning is enabled, XY coordinates are derived from bin indices.
     * Otherwise, they are taken from the grid conversion.</p>
     *
     * @param ensemble ensemble to update
     * @return true on success
     */
    public static boolean updateCoordinates(Ensemble ensemble) {

        boolean retVal = true;

        try {
            RefractionContext ctx = RefractionContext.getInstance();

            if (ctx.usesBinning() == true) {
                retVal = applyBinToXy(ensemble);
            } else {
                retVal = applyGridCoordinates(ensemble);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            retVal = false;
        }

        return retVal;
    }

    /**
     * Sets the XY coordinate headers of all traces from their bin number.
     *
     * @param ensemble ensemble to update
     * @return false on failure
     */
    public static boolean applyBinToXy(Ensemble ensemble) {

        boolean retVal = true;

        try {
            RefractionContext ctx = RefractionContext.getInstance();
            if(ensemble == null) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[17], STRINGS[9])) {
                return false;
            }

            int entryXOff = ensemble.dictionary().addEntry(STRINGS[17], STRINGS[7], DataType.Double);
            int entryYOff = ensemble.dictionary().addEntry(STRINGS[17], STRINGS[3], DataType.Double);
            int entryBinNum = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[1]);

            BinIndexer binIndexer = ctx.getBinIndexer();

            int iTrc, binNum;
            double xVal, yVal;
            EnsembleTrace trc;
            for(iTrc = 0; iTrc < ensemble.traceCount(); iTrc++) {

                trc = ensemble.trace(iTrc);
                binNum = trc.header().getInt(entryBinNum);

                //get the XY coordinates from binNumber
                xVal = binIndexer.xOf(binNum);
                yVal = binIndexer.yOf(binNum);

                //set trace XY header data
                trc.header().putDouble(entryXOff, xVal);
                trc.header().putDouble(entryYOff, yVal);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            retVal = false;
        }

        return retVal;
    }

    /**
     * Sets the XY coordinate headers of all traces from their inline and crossline
     * values, using the grid conversion of the refraction context.
     *
     * @param ensemble ensemble to update
     * @return false on failure
     */
    public static boolean applyGridCoordinates(Ensemble ensemble) {

        boolean retVal = true;

        try {
            RefractionContext ctx = RefractionContext.getInstance();
            if(ensemble == null) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[17], STRINGS[20])) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[17], STRINGS[27])) {
                return false;
            }

            //add fields to trace header
            ensemble.dictionary().addEntry(STRINGS[17], STRINGS[5], DataType.Double);
            ensemble.dictionary().addEntry(STRINGS[17], STRINGS[13], DataType.Double);

            int entryXOff = ensemble.dictionary().addEntry(STRINGS[17], STRINGS[18], DataType.Double);
            int entryYOff = ensemble.dictionary().addEntry(STRINGS[17], STRINGS[10], DataType.Double);

            int entryInlOff = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[24]);
            int entryXlnOff = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[11]);

            Grid3D_Conversion gridConversion = ctx.gridConversion();

            int iTrc;
            int inline, crossline;
            double xVal, yVal;
            EnsembleTrace trc;
            for(iTrc = 0; iTrc < ensemble.traceCount(); iTrc++) {

                trc = ensemble.trace(iTrc);
                inline = trc.header().getInt(entryInlOff);
                crossline = trc.header().getInt(entryXlnOff);

                //get the grid coordinates
                gridConversion.setInlineCrossline(inline, crossline);

                xVal = gridConversion.worldX;
                yVal = gridConversion.worldY;

                //set trace X/Y header data
                trc.header().putDouble(entryXOff, xVal);
                trc.header().putDouble(entryYOff, yVal);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            retVal = false;
        }

        return retVal;
    }

    /**
     * Calculates and sets the midpoint XY header values between the shot and receiver
     * coordinates of each trace.
     *
     * @param ensemble ensemble to update
     * @return false on failure
     */
    public static boolean computeMidpoints(Ensemble ensemble) {

        boolean retVal = true;

        try {
            RefractionContext ctx = RefractionContext.getInstance();
            if(ensemble == null) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[8], STRINGS[14])) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[19], STRINGS[0])) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[22], STRINGS[12])) {
                return false;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[26], STRINGS[15])) {
                return false;
            }

            int entryMidXOff = ensemble.dictionary().addEntry(STRINGS[25], STRINGS[16], DataType.Double);
            int entryMidYOff = ensemble.dictionary().addEntry(STRINGS[17], STRINGS[28], DataType.Double);

            int s1XOff = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[12]);
            int s1YOff = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[15]);
            int g1XOff = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[12]);
            int g1YOff = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[15]);

            ctx.gridConversion();

            int iTrc;
            double midXVal, midYVal;
            double sx, sy, gx, gy;
            EnsembleTrace trc;
            for(iTrc = 0; iTrc < ensemble.traceCount(); iTrc++) {

                trc = ensemble.trace(iTrc);
                sx = trc.header().getDouble(s1XOff);
                sy = trc.header().getDouble(s1YOff);
                gx = trc.header().getDouble(g1XOff);
                gy = trc.header().getDouble(g1YOff);

                //calculate midpoint X/Y
                midXVal = (sx + gx) * 0.5;
                midYVal = (sy + gy) * 0.5;

                //set trace X/Y header data
                trc.header().putDouble(entryMidXOff, midXVal);
                trc.header().putDouble(entryMidYOff, midYVal);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            retVal = false;
        }

        return retVal;
    }

    /**
     * Computes a signed offset value for each trace from a shot value and a receiver value,
     * stores it in the header and sets the trace polarity from its sign.
     * Does nothing when the refraction context is not enabled.
     *
     * @param ensemble ensemble to update
     * @param getValuesFromTables if true, first copy the shot and receiver values from the tables
     */
    public static void computeSignedOffsets(Ensemble ensemble, boolean getValuesFromTables) throws Exception {

        try {
            RefractionContext ctx = RefractionContext.getInstance();
            if(!ctx.isEnabled()) {
                return;
            }
            if(ensemble == null) {
                return;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[19], STRINGS[23])) {
                return;
            }
            if(!ensemble.dictionary().containsEntry(STRINGS[26], STRINGS[21])) {
                return;
            }

            int offXOff = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[21]);
            int offYOff = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[21]);
            int polarityOff = -9999;
            if(ensemble.dictionary().containsEntry(STRINGS[17], STRINGS[4])) {
                polarityOff = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[29]);
            }
            int entryoff = ensemble.dictionary().addEntry(STRINGS[17], STRINGS[21], DataType.Float);

            boolean hasSrc;
            int idxModel;
            double offsetVal;

            //optionally retrieve values from tables
            if(getValuesFromTables) {

                Table_Abstract shotTable = ctx.shotTable();
                HashMap_Integer shotTableIdx = ctx.shotIndexMap();
                int shotOff = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[2]);
                int shotRefOff = shotTable.column_indexOfColumn(STRINGS[21]);

                Table_Abstract receiverTable = ctx.receiverTable();
                HashMap_Integer recTableIdx = ctx.receiverIndexMap();
                int recOff = ensemble.dictionary().getEntryIndex(STRINGS[26], STRINGS[6]);
                int recRefOff = receiverTable.column_indexOfColumn(STRINGS[21]);

                int idxReg;
                double shotVal;
                double recVal;
                EnsembleTrace trc;
                for(int iTrc=0; iTrc<ensemble.traceCount(); iTrc++) {

                    trc = ensemble.trace(iTrc);
                    idxReg = trc.header().getInt(shotOff);
                    idxModel = trc.header().getInt(recOff);

                    hasSrc = shotTableIdx.containsKey(idxReg);
                    if(hasSrc && recTableIdx.containsKey(idxModel)) {
                        //copy the table rows of both keys into the header

                        idxReg = shotTableIdx.get(idxReg);
                        idxModel = recTableIdx.get(idxModel);

                        shotVal = shotTable.getDouble(idxReg, shotRefOff);
                        trc.header().putDouble(offXOff, shotVal);

                        recVal = receiverTable.getDouble(idxModel, recRefOff);
                        trc.header().putDouble(offYOff, recVal);
                    }
                }
            }

            int offsetSign;
            //set the polarity from the sign of the product of both values
            for(int iTrc = 0; iTrc < ensemble.traceCount(); iTrc++) {

                EnsembleTrace trc = ensemble.trace(iTrc);

                //a set flag reverses the sign
                offsetSign = 1;
                if(polarityOff >= 0 && Tools_Ensemble.getFlag(trc, polarityOff, 1)) {
                    offsetSign = -1;
                }

                //set offset value
                offsetVal = offsetSign * trc.header().getDouble(offXOff) * trc.header().getDouble(offYOff);
                if(offsetVal > 0) {
                    trc.data().setPolarity(1);
                } else {
                    trc.data().setPolarity(-1);
                }
                trc.header().putDouble(entryoff, offsetVal);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

}

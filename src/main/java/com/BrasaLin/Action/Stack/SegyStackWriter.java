/*
 * Bins seismic traces by inline and crossline, sums them per bin, and writes two SEG-Y files over
 * the full rectangle of bins seen. execute reads the trace table in batches of 10000 and runs each
 * batch through the worker sequence built in the constructor. Each processed trace is resampled
 * onto a fixed 600-sample, 4 ms grid and added into a per-bin accumulator, while the bin range is
 * tracked. A second pass writes a shared text header and binary header, then one 240-byte trace
 * header and IBM-float samples per bin. One file gets a generated trace and the other the trace
 * from the first model in the stack catalog. prepareOutputDirectory is separate: it needs
 * outputSubFolder set first and only fills outputDirectory.
 */
package com.BrasaLin.Action.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeAgc;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutStackWorker;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.ModelParameters;
import com.BrasaLin.Stack.StackCatalog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * A ProcessAction whose constructor fills in the inherited action settings and the worker
 * sequence. execute runs against the shared RefractionContext, reports through the progress
 * monitor and stops between batches when the inherited cancelled flag is set.
 */
public class SegyStackWriter extends ProcessAction 
{
    /**
     * Applied to every loaded batch in execute; the workers run in the order they are added in the
     * constructor.
     */
    public EnsembleWorker_Sequence worker;

    /**
     * Running per-bin sum of resampled traces. The sum is never divided by hitCount; hitCount is
     * written as the fold at trace-header byte 100, so three traces landing in one bin give a fold
     * of 3.
     */
    protected class StackAccumulator
    {
        /**
         * Length equals the output sample count passed in, which is 600 in execute, so every
         * resampled trace can be added index by index.
         */
        public float[]                  samples;
        public int                      hitCount = 0;
        
        public StackAccumulator(int sampleCount)
        {
            samples = new float[sampleCount];
        }
    }

    public int                      sampleStep = 1;
    public float                    traceSpacing = 4;
    public float                    startTime = 0;
    public float                    maxOffset = 1000.0f;
    public double                   velocityMin = 33.0;
    public double                   velocityMid = 1200.0;
    public double                   velocityMax = 7000.0;
    public int                      fold = 5;
    
    /**
     * Stays null until prepareOutputDirectory succeeds.
     */
    public String                   outputDirectory;
    public ParameterTree            parameters;

    public String                   outputName;

    /**
     * Holds the 26 entries filled by the static block; execute and the constructor read them by
     * index for the title, folder name, header keys, file names and modes, text-header lines, a
     * print prefix and a charset name.
     */
    private static final String[]   STRINGS;

    // Decodes the string table.
    static
    {
        // Slots are filled in order through tableIndex, one per decoded chunk.
        String[] table = new String[26];
        int tableIndex = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = ',';
        int position = -1;
        outer:
        while (true)
        {
            if (dataLength == 0) break;
            // The first pass uses key 78; when its data is used up, the code resets data, position
            // and chunk length and switches to key 100 with stage 0 for a second pass.
            int key = 78;
            position++;
            // A chunk starts one character after the current position; the character just before
            // it gives its length as a numeric char value.
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String decoded = new String(chars).intern();
                        switch (stage)
                        {
                            case 0:
                                table[tableIndex++] = decoded;
                                // In stage 0, running out of data ends the whole block; otherwise
                                // the next length character is read and decoding goes on in the
                                // same pass.
                                if ((position += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                table[tableIndex++] = decoded;
                                // In the first pass, running out of data falls through to the
                                // reset below instead of ending, so the second pass can begin.
                                if ((position += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '!';
                                position = -1;
                                break;
                        }
                        key = 100;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    // The mask cycles through seven fixed values by character position, so
                    // positions 0 and 7 share a mask.
                    switch (index % 7)
                    {
                        case 0:
                            mask = 60;
                            break;
                        case 1:
                            mask = 22;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 118;
                            break;
                        case 4:
                            mask = 36;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 9;
                            break;
                    }
                    // Each character is XORed with the pass key combined with the position mask,
                    // and the chunk is rebuilt in place.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        STRINGS = table;
    }
    
    /**
     * Exceptions are logged, not thrown. A failure partway through leaves the worker sequence
     * holding only the workers added before it.
     */
    public SegyStackWriter()
    {
        super();
        
        parameters = new ParameterTree();
        
        try
        {
            enabled = true;
            title = STRINGS[9];
            modal = false;
            bufferSize = 1024;
            
            // Build processing sequence.
            worker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
            worker.add(new AgcWorker());
            worker.add(new AmplitudeAgc());
            worker.add(new MoveoutStackWorker());
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public String                   outputSubFolder;
    public String                   dataFolder;
    
    /**
     * Creates or confirms a data subfolder under the project path, then outputSubFolder beneath
     * it. On failure the exception is logged and outputDirectory keeps its previous value.
     */
    public void prepareOutputDirectory()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            String projectDataFolder = Tools_FileSystem.confirmSubDirectoryExists(context.projectPath(), STRINGS[15]);
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDataFolder, outputSubFolder);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Returns true only after both files are written and closed. Returns false on cancel, or on
     * any exception, which is logged.
     */
    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        try
        {
            boolean returnValue = false;
            
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceData().traceTable();
            traceTable.rowCount();
            
            // Get the first moveout model parameters.
            StackCatalog catalog = RefractionContext.getInstance().getStackCatalog();
            // An empty catalog makes get(0) throw; the catch below then logs the exception and
            // returns false.
            String firstModelId = catalog.getModelNames().get(0);
            ModelParameters model = catalog.getModel(firstModelId);
            
            Grid3D_Conversion geometry = context.gridConversion();
            BinGeometry binning = context.getBinGeometry();
            
            // The bounds start at opposite extremes so the first trace sets them. If no trace is
            // read, min stays above max, the bin loops below never run, and the files hold only
            // headers.
            int minInline = Integer.MAX_VALUE;
            int minCrossline = Integer.MAX_VALUE;
            int maxInline = Integer.MIN_VALUE;
            int maxCrossline = Integer.MIN_VALUE;
            double inlineSize = binning.inlineBinSize();
            double crosslineSize = binning.crosslineBinSize();
                        
            long traceBatchIndex = 0;
            // Batches start at multiples of batchSize. With 25000 rows, batches start at 0, 10000
            // and 20000, and progress reports 0%, 40% and 80% before each load.
            int batchSize = 10000;
            int outputSamples = 600;
            double outputSampleInterval = 4.0;
            
            // Puts the model on the same 0 ms start, 4 ms step and 600 samples as the stack, so
            // modelTrace output lines up sample for sample with the written traces.
            model.setSampling(0.0f, (float)outputSampleInterval, outputSamples);
            
            // Scratch buffer reused in both passes: first it holds each interpolated input trace,
            // then each output trace before conversion.
            float[] outputSamples_L = new float[outputSamples];
            
            // Keyed by the (inline, crossline) pair read from each trace header.
            HashMap_Integers<StackAccumulator> map = new HashMap_Integers<StackAccumulator>();

            Ensemble ensemble = new Ensemble();
            // Use one interpolator instance for all interpolations.
            CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
            while (!cancelled && traceBatchIndex < traceTable.rowCount() )
            {
                // Progress is set before the batch loads, so it never reaches 100% inside the
                // loop.
                progressMonitor.setPercentDone(100.0 * traceBatchIndex / traceTable.rowCount());

                //------------------------------------------------------
                // Get batch of traces.
                //------------------------------------------------------
                // Reuse pre-allocated memory instead of asking system for more.
                ensemble.clearTraces(false);
                System.gc();
                System.gc();
                // Fill ensemble with traces.
                context.loadTraces(ensemble, traceBatchIndex, batchSize, true );
                
                //------------------------------------------------------
                // Process Traces.
                //------------------------------------------------------
                Ensemble processed = worker.work(ensemble);
                
                // Make note of range of bins.
                EnsembleHeaderDictionary dictionary = processed.dictionary();
                // Header indices are looked up again for each batch because they come from the
                // processed ensemble's own dictionary.
                int inlineHeaderIndex = dictionary.getEntryIndex(STRINGS[6], STRINGS[19]);
                int crosslineHeaderIndex = processed.dictionary().getEntryIndex(STRINGS[7], STRINGS[21]);

                for(int traceIndex = 0; traceIndex < processed.traceCount(); traceIndex++)
                {
                    EnsembleTrace trace = processed.trace(traceIndex);
                    
                    int binInline = trace.header().getInt(inlineHeaderIndex);
                    int binCrossline = trace.header().getInt(crosslineHeaderIndex);
                    
                    maxInline = Math.max(maxInline, binInline);
                    minInline = Math.min(minInline, binInline);
                    maxCrossline = Math.max(maxCrossline, binCrossline);
                    minCrossline = Math.min(minCrossline, binCrossline);
                    
                    // The accumulator is created the first time a bin is seen, so the get below
                    // always finds one.
                    boolean bin_exists = map.containsKey(binInline, binCrossline);
                    if (!bin_exists)
                    {
                        StackAccumulator accumulator = new StackAccumulator(outputSamples);
                        map.put(accumulator, binInline, binCrossline);
                    }
                    
                    StackAccumulator accumulator = map.get(binInline, binCrossline);
                    
                    // The interpolator is reused: each call loads the new trace and then fills
                    // outputSamples_L at 0, 4, 8 ms and so on.
                    interpolator.prepareInput(trace);
                    interpolator.interpolate(outputSamples_L, 0.0f, (float)outputSampleInterval);
                            
                    for(int sampleIndex = 0; sampleIndex < outputSamples; sampleIndex++)
                    {
                        // Plain summation into the bin's running total; no weighting or scaling.
                        accumulator.samples[sampleIndex] = accumulator.samples[sampleIndex] + outputSamples_L[sampleIndex];
                    }
                    
                    accumulator.hitCount++;
                }
                
                // Advancing by the full batch size ends the loop once the index passes the row
                // count, even when the last batch is short.
                traceBatchIndex += batchSize;
            }
            
            // A cancel here returns before either output file is opened.
            if (cancelled) return false;            

            // Prepare file paths.
            String safeId = context.safeId();
            // Both names combine fixed table entries with the context's safeId, so each run for
            // the same context reuses the same two paths.
            String segyFileName = STRINGS[3] + safeId + STRINGS[1];
            RandomAccessFile binOut = new RandomAccessFile(segyFileName, STRINGS[11]);
            String sectionFileName = STRINGS[5] + safeId + STRINGS[23];
            RandomAccessFile sectionOut = new RandomAccessFile(sectionFileName, STRINGS[13]);
            
            // SEGY header must be big-endian.
            ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
            
            // Fill standard text header.
            byte[] standardHeader = new byte[3200];
            int byteIndex;
            for (byteIndex = 0; byteIndex < standardHeader.length; byteIndex++)
            {
                standardHeader[byteIndex] = 32;     // Space.
            }
            
            // Write standard text header.
            // 3200 bytes (40 records of 80 characters).
            String textRecord;
            // Record r begins at byte r*80, so record 11 starts at byte 880. A line longer than 80
            // bytes runs into the start of the next record. Only records 0 to 11 are written; the
            // rest stay blank.
            int recordLength = 80;
            int recordIndex = 0;
            int characterIndex = 0;
            
            textRecord = STRINGS[2];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 1;
            textRecord = STRINGS[22];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 2;
            textRecord = STRINGS[16];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 3;
            textRecord = STRINGS[4];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 4;
            textRecord = STRINGS[12];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 5;
            textRecord = STRINGS[24];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 6;
            textRecord = STRINGS[20];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 7;
            textRecord = STRINGS[8];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }

            recordIndex = 8;
            textRecord = STRINGS[17];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 9;
            textRecord = STRINGS[10];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 10;
            textRecord = STRINGS[14];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            recordIndex = 11;
            textRecord = STRINGS[0];
            for(characterIndex = 0; characterIndex < textRecord.getBytes().length; characterIndex++)
            {
                standardHeader[recordIndex * recordLength + characterIndex] = textRecord.getBytes()[characterIndex];
            }
            
            // Convert to bytes.
            String standardHeaderString = new String(standardHeader);
            byte[] revisionBytes = standardHeaderString.getBytes(STRINGS[25]);
            
            // Write text header to binary files.
            binOut.write(revisionBytes, 0, revisionBytes.length);
            sectionOut.write(revisionBytes, 0, revisionBytes.length);
            
            // 400 byte binary header.
            ByteBuffer header = ByteBuffer.allocate(400);
            header.order(byteOrder);
            header.putInt(Segy_FileHeader.Entry.JobID.ByteOffset, 1000);
            header.putInt(Segy_FileHeader.Entry.LineNumber.ByteOffset, 1000);
            header.putInt(Segy_FileHeader.Entry.ReelNumber.ByteOffset, 1000);
            header.putShort(Segy_FileHeader.Entry.EnsembleTraceCount.ByteOffset, (short)0);
            header.putShort(Segy_FileHeader.Entry.TracesPerEnsembleExpected.ByteOffset, (short)0);
            header.putShort(Segy_FileHeader.Entry.EnsembleTraceCountAuxiliary.ByteOffset, (short)0);
            header.putShort(Segy_FileHeader.Entry.SampleIntervalMicro.ByteOffset, (short)(int)(0.5 + 1000 * outputSampleInterval));
            header.putShort(Segy_FileHeader.Entry.SampleIntervalMicroOriginal.ByteOffset, (short)(int)(0.5 + 1000 * outputSampleInterval));
            header.putShort(Segy_FileHeader.Entry.SamplesPerTrace.ByteOffset, (short)outputSamples);
            header.putShort(Segy_FileHeader.Entry.SamplesPerTraceOriginal.ByteOffset, (short)outputSamples);
            // Format code 1 matches the IBM-float conversion used for every trace below.
            header.putShort(Segy_FileHeader.Entry.FormatCode.ByteOffset, (short)1);
            header.putShort(Segy_FileHeader.Entry.Units.ByteOffset, (short)1);

            // Write standard header.
            binOut.write(header.array(), 0, 400);
            sectionOut.write(header.array(), 0, 400);
            
            // Prepare trace header buffer.
            ByteBuffer traceHeader = ByteBuffer.allocate(240);
            traceHeader.order(byteOrder);
            
            // Buffer for the converted trace data.
            byte[] outputBytes = new byte[outputSamples * 4];
            
            Random random = new Random();
            
            int inline_id, crossline_id;
            
            int binInline, binCrossline;
            float[] modelTraceData;
            
            // Middle bin by integer division; inlines 10 to 21 give a centre of 15.
            int center_inline = (minInline + maxInline) / 2;
            int center_crossline = (minCrossline + maxCrossline) / 2;
            
            // Visits every bin in the rectangle, including bins no trace reached; those are
            // written with fold 0.
            for(inline_id = minInline; inline_id <= maxInline; inline_id++)
            {
                for(crossline_id = minCrossline; crossline_id <= maxCrossline; crossline_id++)
                {
                    // The geometry object is set to this bin, and its worldX and worldY are then
                    // used to pick the model trace for that point.
                    geometry.setInlineCrossline(inline_id, crossline_id);
                    modelTraceData = model.modelTrace(geometry.worldX, geometry.worldY);
                    
                    // Distance from the first bin, rounded: inline 13 with a minimum of 10 and a
                    // 12.5 bin size gives 3 * 12.5 + 0.5 = 38.
                    binInline = (int)(0.5 + (inline_id - minInline) * inlineSize);
                    binCrossline = (int) (0.5 + (crossline_id - minCrossline) * crosslineSize);
                    
                    // Prepare trace.
                    int traceFold = 0;
                    
                    // Cleared first so a bin without an accumulator starts from zeros, not from
                    // the previous bin's values.
                    for(int sampleIndex = 0; sampleIndex < outputSamples_L.length; sampleIndex++)
                    {
                        outputSamples_L[sampleIndex] = 0.0f;
                    }
                    
                    boolean bin_exists = map.containsKey(inline_id, crossline_id);
                    
                    if (bin_exists)
                    {
                        StackAccumulator accumulator = map.get(inline_id, crossline_id);
                        traceFold = accumulator.hitCount;
                        
                        for(int sampleIndex = 0; sampleIndex < outputSamples_L.length; sampleIndex++)
                        {
                            outputSamples_L[sampleIndex] = accumulator.samples[sampleIndex];
                        }
                    }
                    
                    // For the centre bin only, prints the model trace to standard output, one line
                    // per sample after the STRINGS[18] prefix.
                    if (inline_id == center_inline && crossline_id == center_crossline)
                    {
                        for(int sampleIndex = 0; sampleIndex < outputSamples_L.length; sampleIndex++)
                        {
                            System.out.println(STRINGS[18] + modelTraceData[sampleIndex]);
                        }
                    }
                    
                    double sigma = 0.01;

                    // Sample 150 of 600 is where the wavelet peaks.
                    int centerSample = outputSamples/4;
                    // Every sample is assigned here, replacing the values copied from the
                    // accumulator; from the bin itself only traceFold reaches the output.
                    for(int sampleIndex = 0; sampleIndex < outputSamples; sampleIndex++)
                    {                       
                        // Time in seconds from the peak at 4 ms per sample; g and h form a
                        // Ricker-shaped pulse. At sample 151, t = 0.004, g = 0.84, h = 0.08,
                        // giving about -77.5; g crosses zero 2.5 samples from the peak.
                        double t = 0.004 * Math.abs(sampleIndex - centerSample);
                        double g = 1.0 - (t*t) / (sigma*sigma);
                        double h = (t*t) / (2.0*sigma*sigma);
                        
                        outputSamples_L[sampleIndex] = -100.0f * (float)(g * Math.exp(-h));
                        
                        // Add in some noise.
                        outputSamples_L[sampleIndex] += (float)(0.5 - random.nextDouble());
                    }
                    
                    // Byte offset 28 holds the SEG-Y trace identification code; 1 marks seismic
                    // data.
                    traceHeader.putShort(28, (short)1);
                    // Offsets 100 to 140 carry this writer's own fields: fold, rounded bin
                    // distances, bin indices, the bin range and the bin sizes.
                    traceHeader.putInt(100, traceFold);
                    traceHeader.putInt(104, binInline);
                    traceHeader.putInt(108, binCrossline);
                    traceHeader.putInt(112, inline_id);
                    traceHeader.putInt(116, crossline_id);
                    traceHeader.putInt(120, minInline);
                    traceHeader.putInt(124, minCrossline);
                    traceHeader.putInt(128, maxInline);
                    traceHeader.putInt(132, maxCrossline);
                    // Bin sizes are stored in hundredths, rounded: 12.5 becomes 1250.
                    traceHeader.putInt(136, (int)(0.5 + 100 * geometry.inlineBinSize()));
                    traceHeader.putInt(140, (int)(0.5 + 100 * geometry.crosslineBinSize()));
                    
                    // Both files get the same trace header, so their traces stay paired bin for
                    // bin.
                    binOut.write(traceHeader.array(), 0, 240);
                    sectionOut.write(traceHeader.array(), 0, 240);
                    
                    // Convert values to IBM floats & write.
                    Tools_ByteArray.convertFloatToIBM(outputBytes, outputSamples_L, outputSamples);
                    binOut.write(outputBytes);
                    
                    // Relies on the model trace holding at least 600 values, which the setSampling
                    // call above requests.
                    Tools_ByteArray.convertFloatToIBM(outputBytes, modelTraceData, outputSamples);
                    sectionOut.write(outputBytes);
                }
            }

            // Clean up files.
            binOut.close();
            sectionOut.close();
            
            // Return success.
            returnValue = true;
            
            return returnValue;
        }
        catch (Exception ex)
        {
            // Log exception.
            ExceptionMonitor.add(ex);
            
            return false;
        }
    }
}

package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.LineFit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftAmplitudeAttribute extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{

    /**************************************************************************
    * Members
    **************************************************************************/

    protected FFT_ShortWindowAnalysis shortWindowFft = new FFT_ShortWindowAnalysis();
    protected Ensemble ensemble = null;
    protected float[] traceSamples = null;

	protected LinearLayoutWidget editorLayout;

	protected JTextField windowLengthField;
	protected JTextField overlapField;
	protected JTextField lowFreqField;
	protected JTextField highFreqField;
	protected JTextField taperStartField;
	protected JTextField taperEndField;

    protected LineFit curveWriter = new LineFit();

    private static String contextTag;
    private static final String[] stringTable;

    // Decodes the string table
    static {
        String[] table = new String[31];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0007';
        int pos = -1;
        setContextTag(null);
        outer: while (true) {
            if (encodedLength == 0) break;
            int key = 72;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int ix = 0; ix < chars.length; ix++) {
                    int mask;
                    switch (ix % 7) {
                        case 0:
                            mask = 3;
                            break;
                        case 1:
                            mask = 99;
                            break;
                        case 2:
                            mask = 73;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 52;
                            break;
                        case 5:
                            mask = 18;
                            break;
                        default:
                            mask = 60;
                            break;
                    }
                    chars[ix] = (char) (chars[ix] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u001f';
                        pos = -1;
                        break;
                }
                key = 81;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        stringTable = table;
    }

    /**************************************************************************
    * Constructors
    **************************************************************************/

    public FftAmplitudeAttribute() {
        try {
			name = stringTable[19];
			category = stringTable[26];
			description = stringTable[1];
			enabled = true;
        }
        catch (Exception ex) {
			ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return stringTable[29];
    }

    /**************************************************************************
    * Callback - parameter widget changed
    **************************************************************************/

    public void handleParameterWidgetChanged(Object sender){
        try {
            saveWidgetValues();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**************************************************************************
    * Action listener for the text fields
    **************************************************************************/

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            saveWidgetValues();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**************************************************************************
    * Check widgets limits and save parameters from widgets into parameter tree
    **************************************************************************/

    protected void saveWidgetValues() {

        try {

            float defaultLow = 35;
            float defaultHigh = 80;
            float defaultTaperStart = 0.0f;
            float defaultTaperEnd = 25.0f;
            float defaultWindowLength = 64.0f;
            float defaultOverlap = 12.0f;

            float fMin = 0.0f;
            float fMax = 120.0f;
            float low = (float) Tools_Widget.extractDouble(lowFreqField, defaultLow, fMin, fMax);
            float high = (float) Tools_Widget.extractDouble(highFreqField, defaultHigh, low + 1.0f, 240.0f);
            float taperStart = (float) Tools_Widget.extractDouble(taperStartField, defaultTaperStart, fMin, fMax);
            float taperEnd = (float) Tools_Widget.extractDouble(taperEndField, defaultTaperEnd, taperStart + 1.0f, 240.0f);
            float windowLength = (float) Tools_Widget.extractDouble(windowLengthField, defaultWindowLength, 10.0f, 255.0f * 4.0f);
            float overlap = (float) Tools_Widget.extractDouble(overlapField, defaultOverlap, 4.0f, 100.0f);

            parameters.double_put(stringTable[11], windowLength);
            parameters.double_put(stringTable[14], overlap);
            parameters.double_put(stringTable[28], low);
            parameters.double_put(stringTable[15], high);
            parameters.double_put(stringTable[24], taperStart);
            parameters.double_put(stringTable[8], taperEnd);


            broadcast(this, stringTable[5]);

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
	}

	/**************************************************************************
	* Extract widget values and save in parameter tree
	**************************************************************************/
 
	@Override
	public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }
            saveWidgetValues();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**************************************************************************
    * Create interactive editor widget
    **************************************************************************/

    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    @Override
    public JComponent editorWidget() throws Exception {
        LinearLayoutWidget widget;
        try {
            GridLayoutWidget gridLayout;
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                float windowLength = (float) parameters.double_get(stringTable[2], 64.0);
                float overlap = (float) parameters.double_get(stringTable[3], 12.0);
                float low = (float) parameters.double_get(stringTable[22], 35.0);
                float high = (float) parameters.double_get(stringTable[18], 80.0);
                float taperStart = (float) parameters.double_get(stringTable[16], 5.0);
                float taperEnd = (float) parameters.double_get(stringTable[25], 25.0);
                windowLengthField = new JTextField(Float.toString(windowLength));
                overlapField = new JTextField(Float.toString(overlap));
                lowFreqField = new JTextField(Float.toString(low));
                highFreqField = new JTextField(Float.toString(high));
                taperStartField = new JTextField(Float.toString(taperStart));
                taperEndField = new JTextField(Float.toString(taperEnd));
                windowLengthField.addActionListener(this);
                overlapField.addActionListener(this);
                lowFreqField.addActionListener(this);
                highFreqField.addActionListener(this);
                taperStartField.addActionListener(this);
                taperEndField.addActionListener(this);
                gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[20], 0);
                gridLayout.addSimple(1, new JLabel(stringTable[10]), windowLengthField);
                gridLayout.addSimple(2, new JLabel(stringTable[21]), overlapField);
                gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[17], 0);
                gridLayout.addSimple(1, new JLabel(stringTable[9]), lowFreqField);
                gridLayout.addSimple(2, new JLabel(stringTable[23]), highFreqField);
                gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[12], 0);
                gridLayout.addSimple(3, new JLabel(stringTable[4]), taperStartField);
                gridLayout.addSimple(4, new JLabel(stringTable[30]), taperEndField);
                editorLayout.addStretch(10);
            }
            widget = editorLayout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        return widget;
    }

    /**************************************************************************
    * Collect the spectrum points within a frequency band
    **************************************************************************/

    protected void plotSpectrum(float[] amplitude, float frequencyIncrement, float lowFreq, float highFreq, boolean doLog) {
        String tag = getContextTag();
        try {
            int lowBin = (int)(0.5 + lowFreq / frequencyIncrement);
            int highBin = (int)(0.5 + highFreq / frequencyIncrement);
            lowBin = Math.max(0, lowBin);
            highBin = Math.min(highBin, amplitude.length / 2);
            float logValue;
            curveWriter.reset();
            for (int bin = lowBin; bin <= highBin; bin++) {
                logValue = amplitude[bin];
                if (tag != null) {
                    return;
                }
                if (doLog) {
                    logValue = (float) Math.log10(logValue);
                }
                curveWriter.addPoint(frequencyIncrement * bin, logValue);
            }
            curveWriter.finish();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    protected float[] resizeArray(int requestLength, float[] array)
    {
        int length = Math.max(10, requestLength);
        try 
        {
            if (array == null) {
                return new float[length];
            }
            if (array.length == length) {
                return array;
            }
            return new float[length];
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return new float[length];
        }
    }


	
    /**************************************************************************
    * EnsembleWorker_Base virtuals
    **************************************************************************/

    protected void work(Ensemble ensembleIn) throws Exception
    {
        String tag = getContextTag();
        try
        {
            ensemble = ensembleIn;

            parameters.int_get(stringTable[27], 21);
            float lowFreq =            (float) parameters.double_get(stringTable[22], 35.0);
            float highFreq =           (float) parameters.double_get(stringTable[18], 80.0);
            float taperStart =         (float) parameters.double_get(stringTable[16], 5.0);
            float taperEnd =           (float) parameters.double_get(stringTable[25], 25.0);
            float windowLength =       (float) parameters.double_get(stringTable[2], 64.0);
            float overlap =            (float) parameters.double_get(stringTable[3], 12.0);

            float[] millisecArray = new float[10];
            float[] amplitudeArray = new float[10];
            for (int traceIx = 0; traceIx < ensembleIn.traceCount(); traceIx++)
            {
                EnsembleTrace trace = ensembleIn.trace(traceIx);
                if (tag != null) {
                    return;
                }
                if (trace.hasData() == false) {
                    continue;
                }

                FloatArrayWrapper data = trace.data();
                millisecArray = resizeArray(data.length(), millisecArray);
                amplitudeArray = resizeArray(data.length(), amplitudeArray);

                // FFT the trace
                traceSamples = resizeArray(data.length(), traceSamples);
                data.copyToArray(traceSamples);
                shortWindowFft.insertTraceData(traceSamples, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
                shortWindowFft.computeResampledTrace();
                shortWindowFft.computeAllData(windowLength, overlap, true);
                float[][] fftData = shortWindowFft.fftAmp();
                
                for (int sampleIx=0; sampleIx<data.length(); sampleIx++) {

                    plotSpectrum(fftData[sampleIx], shortWindowFft.frequencyIncrement(), lowFreq, highFreq, false);

                    amplitudeArray[sampleIx] = (float) curveWriter.amplitude;  
                    millisecArray[sampleIx] = (float) curveWriter.milliseconds; 

                    if (tag != null) {
                        return;
                    }
                }

                float interval = data.getSampleInterval();
                float startCoord = data.getFirstSampleCoord_WithShifts();
                trace.putSupplementalData(stringTable[13], amplitudeArray, interval, startCoord);
                trace.putSupplementalData(stringTable[6], millisecArray, interval, startCoord);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }


    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int slot) throws Exception {
        try {
            return (slot == 0 && ensemble != null);
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public String outputName(int slot) throws Exception {
        try {
            if (slot == 0) {
                return stringTable[0];
            }
            return stringTable[7];
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public Ensemble output(int slot) throws Exception {
        try {
            if (slot == 0) {
                return ensemble;
            }
            return null;
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams()
    {
     
    }

    public static void setContextTag(String tag) {
        contextTag = tag;
    }
    public static String getContextTag()
    {
        return contextTag;
    }

}

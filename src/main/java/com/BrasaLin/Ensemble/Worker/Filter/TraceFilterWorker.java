/*
 * Band-pass filters every trace of an ensemble in place through a BandpassFilter configured by
 * four corner frequencies and an operator length. Labels, parameter keys and names come from the
 * STRINGS table, which decodeStrings fills once in the static initialiser. Enter in any of the
 * five text fields stores the values into parameters and broadcasts. Work reads the values back
 * and sets corners and length once, then copies each trace into a reused buffer, filters it in
 * place and writes it back. The output is the input ensemble itself, and a flag read at the start
 * of work can end the trace loop early.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.BandpassFilter;
import com.BrasaLin.Math.Filter.FilterCorners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Listens both to parameter widgets and to Enter in text fields; both routes end in
 * applyParameters(true).
 */
public class TraceFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * One filter and one corner set per worker, reused for every trace and every call to work; the
     * constructor hands corners to the filter.
     */
    protected BandpassFilter filter = new BandpassFilter();
    protected FilterCorners corners = new FilterCorners();

    protected Ensemble inputEnsemble = null;

    /**
     * Scratch copy of the current trace, reallocated when the trace length changes; filter.apply
     * works on it in place.
     */
    protected float[] sampleBuffer = null;

    // UI widgets
    protected LinearLayoutWidget editorLayout;

    protected JTextField lowStopField;
    protected JTextField lowPassField;
    protected JTextField highPassField;
    protected JTextField highStopField;
    protected JTextField filterLengthField;

    /**
     * Filled once in the static block; its slots supply the parameter keys, labels and names used
     * throughout the class.
     */
    private static final String[] STRINGS;

    static {
        // The two calls fill consecutive slots of this 22-entry array: the first returns how many
        // slots it wrote, and the second starts there.
        String[] strings = new String[22];
        int count = decodeStrings("", 38, strings, 0);
        decodeStrings("", 106, strings, count);
        STRINGS = strings;
    }

    // The block holds length-prefixed chunks; the first chunk has a fixed length of 7
    private static int decodeStrings(String block, int key, String[] target, int index) {
        int position = 0;
        int chunkLength = 7;
        while (true) {
            if (block.length() == 0) break;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= block.length()) {
                return index;
            }
            chunkLength = block.charAt(position);
            position++;
        }
        return index;
    }

    private static int mask(int position) {
        // The value cycles with period seven over the character position.
        switch (position % 7) {
            case 0:
                return 51;
            case 1:
                return 105;
            case 2:
                return 98;
            case 3:
                return 7;
            case 4:
                return 76;
            case 5:
                return 104;
            default:
                return 3;
        }
    }

    public TraceFilterWorker() {
        try {
            name = STRINGS[2];
            category = STRINGS[3];
            description = STRINGS[15];

            filter.setCorners(corners);
            modifiesInput = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return STRINGS[7];
    }

    /**
     * Both listener callbacks store and broadcast in the same way.
     */
    public void handleParameterWidgetChanged(Object sender) {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Skipped until the editor exists. When notify is false, as from getParametersFromWidget, the
     * values are stored without a broadcast.
     */
    protected void applyParameters(boolean notify) {
        try {
            if (editorLayout == null) {
                return;
            }

            // Each corner passes the previous one as its lower limit, so these reads must stay in
            // this order; lowPass's limit is the lowStop just read, and so on up to highStop.
            // Defaults are 5, 10, 35 and 45, with upper limits of 100, 120, 140 and 200.
            float lowStop = (float) Tools_Widget.extractDouble(lowStopField, 5.0, 0, 100);
            float lowPass = (float) Tools_Widget.extractDouble(lowPassField, 10.0, lowStop, 120);
            float highPass = (float) Tools_Widget.extractDouble(highPassField, 35.0, lowPass, 140);
            float highStop = (float) Tools_Widget.extractDouble(highStopField, 45.0, highPass, 200);

            parameters.double_put(STRINGS[12], lowStop);
            parameters.double_put(STRINGS[6], lowPass);
            parameters.double_put(STRINGS[1], highPass);
            parameters.double_put(STRINGS[17], highStop);

            // Length field: default 21 with 11 to 121 as range.
            int filterSampleCount = Tools_Widget.extractInteger(filterLengthField, 21, 11, 121);

            parameters.int_put(STRINGS[13], filterSampleCount);

            if (notify) {
                broadcast(this, STRINGS[19]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }

            applyParameters(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

                // The fields start from stored values, or from the same defaults applyParameters
                // uses.
                int filterSampleCount = parameters.int_get(STRINGS[13], 21);
                float lowStop = (float) parameters.double_get(STRINGS[12], 5.0);
                float lowPass = (float) parameters.double_get(STRINGS[6], 10.0);
                float highPass = (float) parameters.double_get(STRINGS[1], 35.0);
                float highStop = (float) parameters.double_get(STRINGS[17], 45.0);

                filterLengthField = new JTextField(Integer.toString(filterSampleCount));
                lowStopField = new JTextField(Float.toString(lowStop));
                lowPassField = new JTextField(Float.toString(lowPass));
                highPassField = new JTextField(Float.toString(highPass));
                highStopField = new JTextField(Float.toString(highStop));

                // Listeners are added after the text is set; JTextField action events fire when
                // Enter is pressed.
                filterLengthField.addActionListener(this);
                lowStopField.addActionListener(this);
                lowPassField.addActionListener(this);
                highPassField.addActionListener(this);
                highStopField.addActionListener(this);

                grid.addSimple(0, new JLabel(STRINGS[21]), filterLengthField);
                grid.addSimple(1, new JLabel(STRINGS[16]), lowStopField);
                grid.addSimple(2, new JLabel(STRINGS[5]), lowPassField);
                grid.addSimple(3, new JLabel(STRINGS[4]), highPassField);
                grid.addSimple(4, new JLabel(STRINGS[8]), highStopField);

                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void work(Ensemble input) throws Exception {
        // Read once per call. When true, the loop below ends before the first trace is filtered,
        // leaving the ensemble unchanged and success untouched.
        boolean doPass = ButterworthFilter.controlFlag();

        try {
            inputEnsemble = input;

            int filterSampleCount = parameters.int_get(STRINGS[11], 21);

            float lowStop = (float) parameters.double_get(STRINGS[14], 5.0);
            float lowPass = (float) parameters.double_get(STRINGS[10], 10.0);
            float highPass = (float) parameters.double_get(STRINGS[0], 35.0);
            float highStop = (float) parameters.double_get(STRINGS[9], 45.0);

            // Corners and length are set once per call, before any trace, because they do not
            // depend on the trace.
            corners.set(lowStop, lowPass, highPass, highStop);
            filter.setLength(filterSampleCount);

            int traceOffset = 0;

            while (traceOffset < input.traceCount()) {
                EnsembleTrace trace = input.trace(traceOffset);

                if (doPass) break;
                try {
                    if (trace.hasData()) {
                        FloatArrayWrapper samples = trace.data();

                        try {
                            // Allocated on first use, then resized below whenever a trace has a
                            // different length.
                            if (sampleBuffer == null) {
                                sampleBuffer = new float[samples.length()];
                            }
                        } catch (Exception ex) {
                            throw ex;
                        }

                        try {
                            if (sampleBuffer.length != samples.length()) {
                                sampleBuffer = new float[samples.length()];
                            }
                        } catch (Exception ex) {
                            throw ex;
                        }

                        samples.copyToArray(sampleBuffer);

                        // Set per trace, since the sample interval can differ between traces.
                        filter.setSampleInterval(samples.getSampleInterval());
                        // Filters in place; insertArray then writes the buffer over the trace's
                        // data.
                        filter.apply(sampleBuffer, sampleBuffer.length);
                        samples.insertArray(sampleBuffer, sampleBuffer.length);
                    }
                } catch (Exception ex) {
                    throw ex;
                }

                ++traceOffset;

                // The same value is checked after each trace but never reread, so the loop either
                // stops before the first trace or runs through all of them.
                if (doPass) break;
            }
        }
        catch (Exception ex) {
            // An exception in any trace ends the loop. Earlier traces stay filtered, and the
            // failure goes to success and errorMessage, not to the caller.
            ExceptionMonitor.add(ex);

            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    /**
     * True only for index 0, and only once work has stored an ensemble.
     */
    public boolean outputValid(int n) throws Exception {
        try {
            if (n == 0) {
                return inputEnsemble != null;
            }
            else {
                return false;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public String outputName(int n) throws Exception {
        try {
            if (n == 0) {
                return STRINGS[20];
            }
        } catch (Exception ex) {
            throw ex;
        }

        return STRINGS[18];
    }

    @Override
    public Ensemble output(int n) throws Exception {
        try {
            if (n == 0) {
                // The same ensemble that work modified in place.
                return inputEnsemble;
            }
            else {
                return null;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {

    }
}

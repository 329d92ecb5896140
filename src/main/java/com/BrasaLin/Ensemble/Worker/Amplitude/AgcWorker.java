/*
 * Applies automatic gain control in place to each trace that has data in an ensemble, and offers a
 * Swing editor for window length, target level and method. The work method reads these settings
 * from the worker's parameter tree and turns the window into a sample count for each trace from
 * its sample interval. It copies each trace into a reused buffer, rescales it with
 * ArrayRenormalization and writes it back. The same ensemble object then becomes the single
 * output. Editor changes reach the parameter tree through getParametersFromWidget before listeners
 * are notified, so they apply only to later runs of work.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener {
    /**
     * A single renormalizer instance is reused for every trace of every run.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    /**
     * Holds the last ensemble given to work and is returned as output 0; while it is null,
     * outputValid reports false.
     */
    protected Ensemble inputEnsemble = null;
    /**
     * Scratch copy of one trace's samples, kept between traces and between calls to work so it is
     * not reallocated for every trace.
     */
    protected float[] sampleBuffer = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget windowSlider, levelSlider;
    protected ModeSelectorWidget methodWidget;
    /**
     * Names and parameter keys, looked up by position throughout the class and filled once by the
     * static initializer.
     */
    private static final String[] strings;
    // Decodes the string table.
    static {
        String[] decoded = new String[20];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        decode: while (true) {
            if (sourceLength == 0) break;
            int key = 18;
            String chunk = source.substring(offset += 1, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int position = 0; position < chars.length; ++position) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 82;
                            break;
                        case 1:
                            mask = 107;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 112;
                            break;
                        case 4:
                            mask = 97;
                            break;
                        case 5:
                            mask = 48;
                            break;
                        default:
                            mask = 48;
                            break;
                    }
                    chars[position] = (char)(chars[position] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0: {
                        decoded[count++] = value;
                        if ((offset += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(offset);
                            break;
                        }
                        break decode;
                    }
                    default: {
                        decoded[count++] = value;
                        if ((offset += chunkLength) < sourceLength) {
                            chunkLength = source.charAt(offset);
                            continue decode;
                        }
                        source = "";
                        sourceLength = "".length();
                        chunkLength = '\t';
                        offset = -1;
                        break;
                    }
                }
                key = 110;
                ++offset;
                chunk = source.substring(offset, offset + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }

    public AgcWorker() {
        try {
            this.name = strings[3];
            this.category = strings[12];
            this.description = strings[6];
            this.enabled = true;
            // Seeds the parameter tree with a window of 400 and a level of 0; any exception is
            // logged instead of thrown, so construction itself does not fail.
            this.parameters.double_put(strings[4], 400.0);
            this.parameters.double_put(strings[18], 0.0);
            this.parameters.double_get(strings[4], 200.0);
            float level = (float)this.parameters.double_get(strings[18], 0.0);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public String uniqueID() {
        return strings[17];
    }

    /**
     * Clamps the window to at least 20 before storing it: 5 is stored as 20, while 300 stays 300.
     */
    public void setWindow(double window) {
        try {
            window = Math.max(20.0, window);
            this.parameters.double_put(strings[4], window);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object source) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, strings[1]);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object value) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, strings[7]);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public JComponent editorWidget() throws Exception {
        boolean stopped = ControlFlags.isStopped();
        try {
            if (this.layout == null) {
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                ParameterTree parameterTree = this.parameters;
                String windowKey = strings[11];
                double defaultWindow = 200.0;
                double window = parameterTree.double_get(windowKey, defaultWindow);
                this.windowSlider = new SliderWidget(this, null, strings[13], 0, window, 12.0, 2000.0);
                this.windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.windowSlider, -1, null, true);
                double level = this.parameters.double_get(strings[16], 0.0);
                this.levelSlider = new SliderWidget(this, null, strings[5], 0, level, 0.0, 100.0);
                this.levelSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(this.levelSlider, -1, null, true);
                this.methodWidget = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, strings[2], strings[14], strings[10]);
                // A stored method index of 0 starts the selector on the first mode, and any other
                // value starts it on the second.
                if (this.parameters.int_get(strings[15], 0) == 0) {
                    this.methodWidget.setSelectedIndex(0);
                    if (stopped) {
                        this.methodWidget.setSelectedIndex(1);
                    }
                } else {
                    this.methodWidget.setSelectedIndex(1);
                }
                // Registering here is what routes selector changes to handleGenericObjectListener.
                this.methodWidget.getListener().addListener(this);
                this.layout.addComponent(this.windowSlider, 0);
                this.layout.addComponent(this.levelSlider, 0);
                this.layout.addComponent(this.methodWidget, 0);
                this.layout.addStretch(10);
            }
            return this.layout;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            throw exception;
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.layout == null) {
                return;
            }
            this.parameters.double_put(strings[18], this.levelSlider.getDoubleValue());
            this.parameters.double_put(strings[4], this.windowSlider.getDoubleValue());
            this.parameters.int_put(strings[19], this.methodWidget.getSelectedIndex());
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        boolean running = ControlFlags.isRunning();
        try {
            this.inputEnsemble = ensemble;
            double window = this.parameters.double_get(strings[4], 200.0);
            float level = (float)this.parameters.double_get(strings[18], 0.0);
            // A window under 4 in magnitude stops the run with an error before any trace is
            // touched.
            if (Math.abs(window) < 4.0) {
                this.success = false;
                this.errorMessage = strings[0];
                return;
            }
            int method = this.parameters.int_get(strings[19], 0);
            // A method index of 1 selects Bottom, and every other index falls back to Center.
            ArrayRenormalization.AgcMethod agcMethod = ArrayRenormalization.AgcMethod.Center;
            if (method == 1) {
                agcMethod = ArrayRenormalization.AgcMethod.Bottom;
            }
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                // The running flag is read once before the loop, so when it is false the method
                // returns at the first trace with no trace changed and success left as it was.
                if (!running) {
                    return;
                }
                if (ensembleTrace.hasData()) {
                    FloatArrayWrapper floatArrayWrapper = ensembleTrace.data();
                    // The buffer is created on first use and replaced only when a trace's length
                    // differs, so traces of 1000 then 1500 samples force a new buffer, while equal
                    // lengths reuse it.
                    if (this.sampleBuffer == null) {
                        this.sampleBuffer = new float[floatArrayWrapper.length()];
                    }
                    if (this.sampleBuffer.length != floatArrayWrapper.length()) {
                        this.sampleBuffer = new float[floatArrayWrapper.length()];
                    }
                    floatArrayWrapper.copyToArray(this.sampleBuffer);
                    // The cast truncates toward zero. With a window of 200 and an interval of 4
                    // this gives 50 samples, while an interval of 3 gives 66.67, which becomes 66.
                    int windowSamples = (int)(window / floatArrayWrapper.getSampleInterval());
                    this.renormalizer.applyAGC(this.sampleBuffer, level, windowSamples, agcMethod);
                    // Writing the buffer back changes the input ensemble itself, which is why
                    // output returns that same object.
                    floatArrayWrapper.insertArray(this.sampleBuffer, this.sampleBuffer.length);
                }
                ++traceIndex;
            }
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            this.success = false;
            this.errorMessage = exception.getMessage();
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int index) throws Exception {
        try {
            if (index != 0) {
                return false;
            }
            return this.inputEnsemble != null;
        }
        catch (Exception exception) {
            throw unwrap(exception);
        }
    }

    @Override
    public String outputName(int index) throws Exception {
        try {
            if (index == 0) {
                return strings[8];
            }
        }
        catch (Exception exception) {
            throw unwrap(exception);
        }
        return strings[9];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) {
                return this.inputEnsemble;
            }
            return null;
        }
        catch (Exception exception) {
            throw unwrap(exception);
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() {
    }

    /**
     * The exception is returned unchanged, so the catch blocks rethrow the original exception.
     */
    private static Exception unwrap(Exception exception) {
        return exception;
    }
}

package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class PowerWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
    protected Ensemble inputEnsemble = null;
    protected float[] sampleBuffer = null;
    protected LinearLayoutWidget layout;
    protected SliderWidget exponentSlider;
    private static final String[] strings;
    // Decodes the string table.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        decode: while (true) {
            if (sourceLength == 0) break;
            int key = 25;
            String chunk = source.substring(offset += 1, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int position = 0; position < chars.length; ++position) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 45;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 37;
                            break;
                        case 3:
                            mask = 70;
                            break;
                        case 4:
                            mask = 23;
                            break;
                        case 5:
                            mask = 19;
                            break;
                        default:
                            mask = 21;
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
                        chunkLength = '\u0007';
                        offset = -1;
                        break;
                    }
                }
                key = 57;
                ++offset;
                chunk = source.substring(offset, offset + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }

    public PowerWorker() {
        try {
            this.name = strings[3];
            this.category = strings[6];
            this.description = strings[4];
            this.enabled = true;
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public String uniqueID() {
        return strings[1];
    }

    public void setExponent(double exponent) {
        try {
            exponent = Math.max(0.1, exponent);
            this.parameters.double_put(strings[5], exponent);
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object source) {
        try {
            this.getParametersFromWidget();
            this.broadcast(this, strings[2]);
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
    public JComponent editorWidget() throws Exception {
        try {
            if (this.layout == null) {
                this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                ParameterTree parameterTree = this.parameters;
                String exponentKey = strings[5];
                double defaultExponent = 1.0;
                double exponent = parameterTree.double_get(exponentKey, defaultExponent);
                this.exponentSlider = new SliderWidget(this, null, strings[5], 0, exponent, 0.1, 10.0);
                this.exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(this.exponentSlider, -1, null, true);
                this.layout.addComponent(this.exponentSlider, 0);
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
            this.parameters.double_put(strings[5], this.exponentSlider.getDoubleValue());
        }
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        boolean stopped = ControlFlags.isStopped();
        try {
            this.inputEnsemble = ensemble;
            double exponent = this.parameters.double_get(strings[8], 1.0);
            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                if (stopped) {
                    return;
                }
                if (ensembleTrace.hasData()) {
                    FloatArrayWrapper floatArrayWrapper = ensembleTrace.data();
                    if (this.sampleBuffer == null) {
                        this.sampleBuffer = new float[floatArrayWrapper.length()];
                    }
                    if (this.sampleBuffer.length != floatArrayWrapper.length()) {
                        this.sampleBuffer = new float[floatArrayWrapper.length()];
                    }
                    floatArrayWrapper.copyToArray(this.sampleBuffer);
                    // Raises each sample's magnitude to the exponent, keeping its sign.
                    int sampleIndex = 0;
                    while (sampleIndex < this.sampleBuffer.length) {
                        float sample = this.sampleBuffer[sampleIndex];
                        if (sample > 0.0f) {
                            sample = (float)Math.exp(exponent * Math.log(sample));
                        }
                        if (sample < 0.0f) {
                            sample = 0.0f - (float)Math.exp(exponent * Math.log(0.0f - sample));
                        }
                        this.sampleBuffer[sampleIndex] = sample;
                        ++sampleIndex;
                    }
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
                return strings[7];
            }
        }
        catch (Exception exception) {
            throw unwrap(exception);
        }
        return strings[0];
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

    private static Exception unwrap(Exception exception) {
        return exception;
    }
}

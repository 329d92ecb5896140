/*
 * Smooths every trace in place with a moving average whose width is set on a slider in time units.
 * The slider's value goes into parameters and is broadcast on each change. Work converts that
 * width to samples with each trace's sample interval and keeps a running sum along the trace,
 * writing the means back. The output is the same ensemble object, valid once work has run.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/** Replaces each sample by the mean of a window of samples around it. */
public class SmoothingFilter extends EnsembleWorker_Base implements IParameterWidgetListener {

    protected Ensemble inputEnsemble;
    /**
     * Scratch copy reused across traces, reallocated only when the trace length changes.
     */
    protected float[] sampleBuffer;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget windowSlider;

    public static final String WINDOW = "Smoothing window (ms)";

    public SmoothingFilter() {
        try {
            name = "Filter";
            category = "Smoothing";
            label = "Smoothing";
            description = "Replaces each sample by the mean of a window of samples around it";
            enabled = true;
            modifiesInput = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return "SmoothingFilter";
    }

    public void handleParameterWidgetChanged(Object sender) {
        try {
            // Stored before broadcasting, so listeners that react see the new window.
            getParametersFromWidget();
            broadcast(this, WINDOW);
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
            parameters.double_put(WINDOW, windowSlider.getDoubleValue());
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
                // Starts at the stored window or 20, with 2 and 500 as the given bounds. This is
                // the only place the slider reads parameters, since reloadEditorWidgetFromParams
                // is empty.
                windowSlider = new SliderWidget(this, null, WINDOW, 0, parameters.double_get(WINDOW, 20.0), 2.0, 500.0);
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
                editorLayout.addComponent(windowSlider, 0);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {
    }

    protected void work(Ensemble input) throws Exception {
        try {
            inputEnsemble = input;
            double window = parameters.double_get(WINDOW, 20.0);

            for (int t = 0; t < input.traceCount(); t++) {
                EnsembleTrace trace = input.trace(t);
                if (!trace.hasData()) continue;
                FloatArrayWrapper samples = trace.data();
                int n = samples.length();
                if (sampleBuffer == null || sampleBuffer.length != n) {
                    sampleBuffer = new float[n];
                }
                samples.copyToArray(sampleBuffer);
                float[] filtered = new float[n];
                // Half width in samples: window 20 at interval 2 gives round(5) = 5, an 11-sample
                // window. A window under half the interval rounds to 0 and is raised to 1.
                int half = Math.max(1, (int) Math.round(0.5 * window / samples.getSampleInterval()));
                // Running sum of the current window, kept in double so repeated adds and subtracts
                // lose less precision than float would.
                double sum = 0.0;
                // first..last is the inclusive range held in sum, and last = -1 means it is empty.
                int first = 0, last = -1;
                // Each step first extends last to i + half (or the trace end), then drops samples
                // below i - half. Every sample is therefore added once and removed once, whatever
                // the width.
                for (int i = 0; i < n; i++) {
                    while (last < Math.min(n - 1, i + half)) sum += sampleBuffer[++last];
                    while (first < i - half) sum -= sampleBuffer[first++];
                    // Divides by the number of samples actually summed, so the ends use a shorter
                    // window; at i = 0 with half 5 this is the mean of samples 0..5.
                    filtered[i] = (float) (sum / (last - first + 1));
                }
                samples.insertArray(filtered, n);
            }
        }
        catch (Exception ex) {
            // A failure stops the remaining traces and is reported through success and
            // errorMessage.
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int n) throws Exception {
        return n == 0 && inputEnsemble != null;
    }

    public String outputName(int n) throws Exception {
        return (n == 0) ? "Filtered" : "";
    }

    @Override
    public Ensemble output(int n) throws Exception {
        return (n == 0) ? inputEnsemble : null;
    }
}

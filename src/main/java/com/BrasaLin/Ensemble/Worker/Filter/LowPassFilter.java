/*
 * Low-pass filters every trace of an ensemble in place, keeping its settings in the inherited
 * parameters store. The editor's two text fields write cut-off and length into parameters when
 * Enter is pressed. Work reads them back, builds the windowed-sinc operator for each trace from
 * that trace's sample interval, and convolves it over the samples. The output is the same input
 * ensemble, so output stays null until work has run.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Zero-phase low-pass: the traces are convolved with a Hamming-windowed sinc operator. */
public class LowPassFilter extends EnsembleWorker_Base implements ActionListener {

    /**
     * Set by work and handed back as output 0; it stays null until work has run, which is what
     * outputValid tests.
     */
    protected Ensemble inputEnsemble;
    /**
     * Scratch copy of the current trace, kept between traces and calls and reallocated only when a
     * trace's length differs.
     */
    protected float[] sampleBuffer;
    protected LinearLayoutWidget editorLayout;
    protected JTextField cutoffField;
    protected JTextField lengthField;

    public static final String CUTOFF = "Cut-off (Hz)";
    public static final String LENGTH = "Filter length (samples)";

    public LowPassFilter() {
        try {
            name = "Filter";
            category = "Low-pass";
            label = "Low-pass";
            description = "Zero-phase low-pass filter";
            enabled = true;
            modifiesInput = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return "LowPassFilter";
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Enter in either text field stores both values and notifies listeners.
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Does nothing until editorWidget has built the fields. One broadcast under the CUTOFF key
     * covers both values, and getParametersFromWidget passes false to store them without
     * notifying.
     */
    protected void applyParameters(boolean notify) {
        try {
            if (editorLayout == null) {
                return;
            }
            // The arguments give 40 as fallback with 1 to 1000 as range; the length field likewise
            // gives 51 with 11 to 401.
            parameters.double_put(CUTOFF, Tools_Widget.extractDouble(cutoffField, 40.0, 1.0, 1000.0));
            parameters.int_put(LENGTH, Tools_Widget.extractInteger(lengthField, 51, 11, 401));
            if (notify) {
                broadcast(this, CUTOFF);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        applyParameters(false);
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
                cutoffField = new JTextField();
                lengthField = new JTextField();
                // Must follow the field creation, because reloadEditorWidgetFromParams returns
                // early while cutoffField is null.
                reloadEditorWidgetFromParams();
                cutoffField.addActionListener(this);
                lengthField.addActionListener(this);
                grid.addSimple(0, new JLabel(CUTOFF), cutoffField);
                grid.addSimple(1, new JLabel(LENGTH), lengthField);
                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void reloadEditorWidgetFromParams() {
        try {
            if (cutoffField == null) {
                return;
            }
            // Falls back to 40 and 51 when nothing is stored yet, the same defaults work uses.
            cutoffField.setText(Double.toString(parameters.double_get(CUTOFF, 40.0)));
            lengthField.setText(Integer.toString(parameters.int_get(LENGTH, 51)));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** The operator of 2*half+1 points for the cut-off given as a fraction of the sampling frequency, normalised to unit gain at 0 Hz. */
    protected static double[] operator(double fc, int half) {
        // Index k + half maps tap k in -half..half onto 0..2*half; for example, half 25 gives 51
        // taps.
        double[] h = new double[2 * half + 1];
        double sum = 0.0;
        for (int k = -half; k <= half; k++) {
            // The k == 0 case is the limit of the sinc, which avoids 0/0; fc is in cycles per
            // sample and at most 0.5.
            double sinc = (k == 0) ? 2.0 * fc : Math.sin(2.0 * Math.PI * fc * k) / (Math.PI * k);
            // Hamming window: 1.0 at the centre and 0.54 - 0.46 = 0.08 at k = ±half, since cos(pi)
            // = -1.
            double window = 0.54 + 0.46 * Math.cos(Math.PI * k / half);
            h[k + half] = sinc * window;
            sum += h[k + half];
        }
        // Dividing by the sum makes the taps add to 1, so a constant trace passes unchanged away
        // from its ends.
        for (int k = 0; k < h.length; k++) h[k] /= sum;
        return h;
    }

    protected void work(Ensemble input) throws Exception {
        try {
            inputEnsemble = input;
            double cutoff = parameters.double_get(CUTOFF, 40.0);
            // Integer halving means a length of 51 or 50 both give half 25, i.e. 51 taps, so the
            // operator always has odd length; lengths under 10 are raised to half 5 (11 taps).
            int half = Math.max(5, parameters.int_get(LENGTH, 51) / 2);

            for (int t = 0; t < input.traceCount(); t++) {
                EnsembleTrace trace = input.trace(t);
                if (!trace.hasData()) continue;
                FloatArrayWrapper samples = trace.data();
                int n = samples.length();
                if (sampleBuffer == null || sampleBuffer.length != n) {
                    sampleBuffer = new float[n];
                }
                samples.copyToArray(sampleBuffer);
                // Cut-off times the sample interval over 1000 gives cycles per sample, e.g. 40 at
                // interval 2 gives 0.08, capped at 0.5. It is built per trace because the interval
                // can differ between traces.
                double[] h = operator(Math.min(0.5, cutoff * samples.getSampleInterval() / 1000.0), half);
                // A separate output array is needed because the convolution must keep reading the
                // unfiltered sampleBuffer for later i.
                float[] filtered = new float[n];
                for (int i = 0; i < n; i++) {
                    double sum = 0.0;
                    for (int k = -half; k <= half; k++) {
                        // Taps reaching past either end are skipped, acting as zeros, so the first
                        // and last half samples lose part of the operator's weight.
                        int j = i - k;
                        if (j >= 0 && j < n) sum += h[k + half] * sampleBuffer[j];
                    }
                    filtered[i] = (float) sum;
                }
                // Writes the result back into the trace, so the input ensemble itself is changed.
                samples.insertArray(filtered, n);
            }
        }
        catch (Exception ex) {
            // An exception stops the remaining traces. Traces already done keep their filtered
            // data, and the failure is reported through success and errorMessage instead of being
            // thrown.
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int n) throws Exception {
        // True only for index 0, and only once work has stored an ensemble.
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

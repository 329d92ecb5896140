/*
 * Removes a narrow band around one frequency from every trace in place. Frequency and width come
 * from two text fields that store into parameters on Enter. Work derives a second-order section
 * from them and each trace's sample interval. ButterworthFilter.run then applies it twice to a
 * double copy of the samples before the result is written back. The output is the input ensemble
 * itself, available once work has run.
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

/** Notch filter: removes one frequency (power-line noise) with a second-order notch run forward and backward. */
public class NotchFilter extends EnsembleWorker_Base implements ActionListener {

    protected Ensemble inputEnsemble;
    /**
     * Double-precision copy of the current trace, kept between traces and reallocated only when
     * the length changes.
     */
    protected double[] sampleBuffer;
    protected LinearLayoutWidget editorLayout;
    protected JTextField frequencyField;
    protected JTextField widthField;

    public static final String FREQUENCY = "Notch frequency (Hz)";
    public static final String WIDTH = "Notch width (Hz)";

    public NotchFilter() {
        try {
            name = "Filter";
            category = "Notch";
            label = "Notch";
            description = "Removes one frequency, such as power-line noise";
            enabled = true;
            modifiesInput = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return "NotchFilter";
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
     * Skipped until the editor exists; both values are stored, and one broadcast under FREQUENCY
     * follows when notify is true.
     */
    protected void applyParameters(boolean notify) {
        try {
            if (editorLayout == null) {
                return;
            }
            // The arguments give 50 as default with 1 to 1000 as range, and 4 with 0.5 to 100 for
            // the width.
            parameters.double_put(FREQUENCY, Tools_Widget.extractDouble(frequencyField, 50.0, 1.0, 1000.0));
            parameters.double_put(WIDTH, Tools_Widget.extractDouble(widthField, 4.0, 0.5, 100.0));
            if (notify) {
                broadcast(this, FREQUENCY);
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
                frequencyField = new JTextField();
                widthField = new JTextField();
                // Fills the fields created just above; it returns early while frequencyField is
                // null.
                reloadEditorWidgetFromParams();
                frequencyField.addActionListener(this);
                widthField.addActionListener(this);
                grid.addSimple(0, new JLabel(FREQUENCY), frequencyField);
                grid.addSimple(1, new JLabel(WIDTH), widthField);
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
            if (frequencyField == null) {
                return;
            }
            frequencyField.setText(Double.toString(parameters.double_get(FREQUENCY, 50.0)));
            widthField.setText(Double.toString(parameters.double_get(WIDTH, 4.0)));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble input) throws Exception {
        try {
            inputEnsemble = input;
            double frequency = parameters.double_get(FREQUENCY, 50.0);
            double width = parameters.double_get(WIDTH, 4.0);

            for (int t = 0; t < input.traceCount(); t++) {
                EnsembleTrace trace = input.trace(t);
                if (!trace.hasData()) continue;
                FloatArrayWrapper samples = trace.data();
                int n = samples.length();
                // Used both to read the trace and, after filtering, to write the result back.
                float[] values = new float[n];
                samples.copyToArray(values);
                if (sampleBuffer == null || sampleBuffer.length != n) {
                    sampleBuffer = new double[n];
                }
                for (int i = 0; i < n; i++) sampleBuffer[i] = values[i];

                // Sample interval divided by 1000, which turns the Hz settings into cycles per
                // sample in the next line.
                double dt = samples.getSampleInterval() / 1000.0;
                // Radians per sample, capped just under half the sampling rate; 50 Hz at interval
                // 1 gives 50 * 0.001 = 0.05 and w ≈ 0.314.
                double w = 2.0 * Math.PI * Math.min(frequency * dt, 0.499);
                // Width in octaves between f + width/2 and f - width/2: 52/48 for 50 and 4, about
                // 0.116 octaves. The 0.01 floor keeps the logarithm defined when width is at least
                // twice the frequency; 1 Hz and 4 Hz, for example, use 3/0.01.
                double octaves = Math.log((frequency + 0.5 * width) / Math.max(0.01, frequency - 0.5 * width)) / Math.log(2.0);
                // With the numbers above, sin w ≈ 0.309 and the sinh argument ≈ 0.0407, so alpha ≈
                // 0.0126; a wider notch gives a larger alpha.
                double alpha = Math.sin(w) * Math.sinh(Math.log(2.0) / 2.0 * octaves * w / Math.sin(w));
                double a0 = 1.0 + alpha;
                // Every entry is divided by a0. Read as numerator 1, -2cos w, 1 and denominator
                // a0, -2cos w, 1 - alpha, both sum to 2 - 2cos w at 0 Hz, so the gain there is 1,
                // while the numerator vanishes at frequency w.
                double[] c = { 1.0 / a0, -2.0 * Math.cos(w) / a0, 1.0 / a0, -2.0 * Math.cos(w) / a0, (1.0 - alpha) / a0 };
                // Called with false and then with true on the same coefficients; the second call
                // works on the output of the first, left in sampleBuffer.
                ButterworthFilter.run(c, sampleBuffer, n, false);
                ButterworthFilter.run(c, sampleBuffer, n, true);

                // Narrowed back to float for insertArray.
                for (int i = 0; i < n; i++) values[i] = (float) sampleBuffer[i];
                samples.insertArray(values, n);
            }
        }
        catch (Exception ex) {
            // A failure stops the remaining traces and is reported through success and
            // errorMessage instead of being thrown.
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

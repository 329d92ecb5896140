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

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Butterworth band-pass: cascaded second-order high-pass and low-pass sections, optionally run forward and backward (zero phase). */
public class ButterworthFilter extends EnsembleWorker_Base implements ActionListener {

    protected Ensemble inputEnsemble;
    protected double[] sampleBuffer;
    protected LinearLayoutWidget editorLayout;
    protected JTextField lowCutField;
    protected JTextField highCutField;
    protected JTextField orderField;
    protected JCheckBox zeroPhaseBox;

    private static boolean doPass = false;

    public static final String LOW_CUT = "Low cut (Hz)";
    public static final String HIGH_CUT = "High cut (Hz)";
    public static final String ORDER = "Order";
    public static final String ZERO_PHASE = "Zero phase";

    public static boolean controlFlag() {
        return doPass;
    }

    public ButterworthFilter() {
        try {
            name = "Filter";
            category = "Butterworth band-pass";
            label = "Butterworth";
            description = "Butterworth band-pass filter";
            enabled = true;
            modifiesInput = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return "ButterworthFilter";
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyParameters(boolean notify) {
        try {
            if (editorLayout == null) {
                return;
            }
            double lowCut = Tools_Widget.extractDouble(lowCutField, 5.0, 0.0, 500.0);
            parameters.double_put(LOW_CUT, lowCut);
            parameters.double_put(HIGH_CUT, Tools_Widget.extractDouble(highCutField, 60.0, lowCut, 1000.0));
            parameters.int_put(ORDER, Tools_Widget.extractInteger(orderField, 4, 2, 12));
            parameters.bool_put(ZERO_PHASE, zeroPhaseBox.isSelected());
            if (notify) {
                broadcast(this, ORDER);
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
                lowCutField = new JTextField();
                highCutField = new JTextField();
                orderField = new JTextField();
                zeroPhaseBox = new JCheckBox(ZERO_PHASE);
                reloadEditorWidgetFromParams();
                lowCutField.addActionListener(this);
                highCutField.addActionListener(this);
                orderField.addActionListener(this);
                zeroPhaseBox.addActionListener(this);
                grid.addSimple(0, new JLabel(LOW_CUT), lowCutField);
                grid.addSimple(1, new JLabel(HIGH_CUT), highCutField);
                grid.addSimple(2, new JLabel(ORDER), orderField);
                grid.addSimple(3, zeroPhaseBox, new JLabel(" "));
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
            if (lowCutField == null) {
                return;
            }
            lowCutField.setText(Double.toString(parameters.double_get(LOW_CUT, 5.0)));
            highCutField.setText(Double.toString(parameters.double_get(HIGH_CUT, 60.0)));
            orderField.setText(Integer.toString(parameters.int_get(ORDER, 4)));
            zeroPhaseBox.setSelected(parameters.bool_get(ZERO_PHASE, true));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Coefficients b0, b1, b2, a1, a2 of a second-order low-pass (or high-pass) section of quality q at frequency f (Hz). */
    protected static double[] section(boolean highPass, double f, double q, double dtSeconds) {
        double w = 2.0 * Math.PI * Math.min(f * dtSeconds, 0.499);
        double alpha = Math.sin(w) / (2.0 * q);
        double cos = Math.cos(w);
        double a0 = 1.0 + alpha;
        double b1 = highPass ? -(1.0 + cos) : (1.0 - cos);
        double b0 = highPass ? (1.0 + cos) / 2.0 : (1.0 - cos) / 2.0;
        return new double[] { b0 / a0, b1 / a0, b0 / a0, -2.0 * cos / a0, (1.0 - alpha) / a0 };
    }

    /** Runs the section over the samples, forward or backward. */
    protected static void run(double[] c, double[] x, int n, boolean backward) {
        double x1 = 0.0, x2 = 0.0, y1 = 0.0, y2 = 0.0;
        for (int k = 0; k < n; k++) {
            int i = backward ? n - 1 - k : k;
            double y = c[0] * x[i] + c[1] * x1 + c[2] * x2 - c[3] * y1 - c[4] * y2;
            x2 = x1;
            x1 = x[i];
            y2 = y1;
            y1 = y;
            x[i] = y;
        }
    }

    protected void work(Ensemble input) throws Exception {
        try {
            inputEnsemble = input;
            double lowCut = parameters.double_get(LOW_CUT, 5.0);
            double highCut = parameters.double_get(HIGH_CUT, 60.0);
            int order = Math.max(2, 2 * (parameters.int_get(ORDER, 4) / 2));
            boolean zeroPhase = parameters.bool_get(ZERO_PHASE, true);

            for (int t = 0; t < input.traceCount(); t++) {
                EnsembleTrace trace = input.trace(t);
                if (!trace.hasData()) continue;
                FloatArrayWrapper samples = trace.data();
                int n = samples.length();
                float[] values = new float[n];
                samples.copyToArray(values);
                if (sampleBuffer == null || sampleBuffer.length != n) {
                    sampleBuffer = new double[n];
                }
                for (int i = 0; i < n; i++) sampleBuffer[i] = values[i];

                double dt = samples.getSampleInterval() / 1000.0;
                for (int k = 0; k < order / 2; k++) {
                    double q = 1.0 / (2.0 * Math.cos(Math.PI * (2 * k + 1) / (2.0 * order)));
                    double[] high = section(true, lowCut, q, dt);
                    double[] low = section(false, highCut, q, dt);
                    run(high, sampleBuffer, n, false);
                    run(low, sampleBuffer, n, false);
                    if (zeroPhase) {
                        run(high, sampleBuffer, n, true);
                        run(low, sampleBuffer, n, true);
                    }
                }
                for (int i = 0; i < n; i++) values[i] = (float) sampleBuffer[i];
                samples.insertArray(values, n);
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

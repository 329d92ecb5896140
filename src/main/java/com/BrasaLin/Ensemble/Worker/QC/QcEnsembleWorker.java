/*
 * Measures trace quality in two passes over the ensemble. The first pass splits each trace into a
 * leading noise window and the rest, and writes the total RMS and the ratio of the two window RMS
 * values to the header. It also sets the trace's noisy flag and tracks the largest ratio. The
 * second pass divides every ratio by that largest one into QC_WEIGHT, which is why weights cannot
 * be written inside the first loop. Parameters flow from the two editor fields through
 * getParametersFromWidget on Enter, and work reads them with the same defaults.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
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

/**
 * Trace quality: the RMS amplitude (QC_RMS), the ratio of the RMS after the noise window to the RMS in it (QC_SNR)
 * and that ratio relative to the best trace of the ensemble (QC_WEIGHT) go into the headers; traces below the
 * minimum ratio are marked noisy.
 */
public class QcEnsembleWorker extends EnsembleWorker_Base implements ActionListener {

   /**
    * Set at the start of every work call, before any header is written, so the output stays valid
    * after a failed run.
    */
   protected Ensemble currentEnsemble = null;
   protected LinearLayoutWidget layoutPanel;
   protected JTextField windowField;
   protected JTextField minimumField;

   /**
    * WINDOW and MINIMUM are both editor labels and parameter keys; the last three name the header
    * columns work adds.
    */
   public static final String WINDOW = "Noise window (ms)";
   public static final String MINIMUM = "Minimum signal to noise";
   public static final String RMS = "QC_RMS";
   public static final String SNR = "QC_SNR";
   public static final String WEIGHT = "QC_WEIGHT";

   @Override
   public String uniqueID(){ return "QcEnsembleWorker"; }

   public QcEnsembleWorker() {
      super();
      try {
         name = "QC";
         label = "Trace quality";
         category = "Trace quality";
         description = "Signal to noise ratio and weight of each trace";
         enabled = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void actionPerformed(ActionEvent e) {
      try {
         getParametersFromWidget();
         broadcast(this, WINDOW);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void getParametersFromWidget() {
      try {
         if (layoutPanel == null) return;
         parameters.double_put(WINDOW, Tools_Widget.extractDouble(windowField, 50.0, 1.0, 10000.0));
         parameters.double_put(MINIMUM, Tools_Widget.extractDouble(minimumField, 2.0, 0.0, 1000.0));
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public boolean hasEditorWidget() {
      return true;
   }

   public JComponent editorWidget() throws Exception {
      try {
         if (layoutPanel == null) {
            layoutPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            GridLayoutWidget grid = layoutPanel.createGridLayoutWidget(3, 0);
            windowField = new JTextField();
            minimumField = new JTextField();
            reloadEditorWidgetFromParams();
            windowField.addActionListener(this);
            minimumField.addActionListener(this);
            grid.addSimple(0, new JLabel(WINDOW), windowField);
            grid.addSimple(1, new JLabel(MINIMUM), minimumField);
            layoutPanel.addStretch(10);
         }
         return layoutPanel;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public void reloadEditorWidgetFromParams() {
      // Before editorWidget has built the fields there is nothing to fill.
      if (windowField == null) return;
      windowField.setText(Double.toString(parameters.double_get(WINDOW, 50.0)));
      minimumField.setText(Double.toString(parameters.double_get(MINIMUM, 2.0)));
   }

   protected void work(Ensemble ensemble) throws Exception {
      try {
         currentEnsemble = ensemble;
         double window = parameters.double_get(WINDOW, 50.0);
         double minimum = parameters.double_get(MINIMUM, 2.0);
         int rmsIndex = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, RMS, DataType.Float);
         int snrIndex = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, SNR, DataType.Float);
         int weightIndex = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, WEIGHT, DataType.Float);

         double best = 0.0;
         // Traces without data keep a ratio of 0 and get no RMS or SNR value and no change to
         // noisy, but the second pass still gives them weight 0.
         double[] ratios = new double[ensemble.traceCount()];
         for (int i = 0; i < ensemble.traceCount(); i++) {
            EnsembleTrace trace = ensemble.trace(i);
            if (!trace.hasData()) continue;
            float[] values = new float[trace.data().length()];
            trace.data().copyToArray(values);
            // The noise window length in samples, at most the trace length. E.g. 50 ms at a 2 ms
            // interval gives 25, so a 1000-sample trace has noise RMS over samples 0..24 and
            // signal RMS over the other 975.
            int split = Math.min(values.length, Math.max(1, (int) Math.round(window / trace.data().getSampleInterval())));
            double noise = 0.0, signal = 0.0;
            for (int k = 0; k < values.length; k++) {
               if (k < split) noise += values[k] * (double) values[k];
               else signal += values[k] * (double) values[k];
            }
            double rms = Math.sqrt((noise + signal) / values.length);
            noise = Math.sqrt(noise / split);
            signal = (values.length > split) ? Math.sqrt(signal / (values.length - split)) : 0.0;
            // A silent noise window with signal gives the fixed ratio 1.0e6, and a trace silent
            // throughout gives 0. A ratio is never negative, so a minimum of 0 marks no trace
            // noisy.
            ratios[i] = (noise > 0.0) ? signal / noise : ((signal > 0.0) ? 1.0e6 : 0.0);
            best = Math.max(best, ratios[i]);
            trace.header().putFloat(rmsIndex, (float) rms);
            trace.header().putFloat(snrIndex, (float) ratios[i]);
            trace.noisy = ratios[i] < minimum;
         }
         // Weights run from 0 to 1 with the best trace at 1; e.g. ratios 2, 4 and 8 give 0.25, 0.5
         // and 1. When no ratio is above 0 every weight is 0, and a single ratio of 1.0e6 pushes
         // all the other weights near 0.
         for (int i = 0; i < ensemble.traceCount(); i++)
            ensemble.trace(i).header().putFloat(weightIndex, (best > 0.0) ? (float) (ratios[i] / best) : 0.0f);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         success = false;
         errorMessage = ex.getMessage();
      }
   }

   public int outputCount() {
      return 1;
   }

   public boolean outputValid(int index) throws Exception {
      return index == 0 && currentEnsemble != null;
   }

   public String outputName(int index) throws Exception {
      return (index == 0) ? "Quality" : "";
   }

   public Ensemble output(int index) throws Exception {
      return (index == 0) ? currentEnsemble : null;
   }
}

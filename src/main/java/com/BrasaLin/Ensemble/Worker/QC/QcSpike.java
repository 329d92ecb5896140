/*
 * Removes isolated spikes from each trace of an ensemble in place and records how many were
 * removed. For every trace with data, work sorts the absolute sample values, takes the middle one
 * as a median and sets the threshold to the spike factor times it. Each sample above the threshold
 * is overwritten with the mean of its two neighbours. The count goes into the SPIKES header of
 * every processed trace, but the samples are written back and the trace flagged only when the
 * count is non-zero. The editor slider stores the factor and broadcasts a change, and the
 * processed ensemble is the single output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.Arrays;

import javax.swing.JComponent;

/**
 * Spike removal: a sample larger than the factor times the median absolute amplitude of its trace is replaced by the
 * mean of its neighbours; the count goes into the header SPIKES and a trace with spikes is flagged.
 */
public class QcSpike extends EnsembleWorker_Base implements IParameterWidgetListener {

   /**
    * The ensemble last passed to work, modified in place and handed out as the single output, so
    * output gives null until work has run.
    */
   protected Ensemble currentEnsemble = null;
   protected LinearLayoutWidget layoutPanel;
   protected SliderWidget factorSlider;

   public static final String FACTOR = "Spike factor";
   public static final String SPIKES = "SPIKES";

   @Override
   public String uniqueID(){ return "QcSpike"; }

   public QcSpike() {
      super();
      try {
         name = "QC";
         label = "Spike removal";
         category = "Spike removal";
         description = "Finds and removes spikes";
         enabled = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void handleParameterWidgetChanged(Object senderWidget) {
      try {
         getParametersFromWidget();
         broadcast(this, FACTOR);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void getParametersFromWidget() {
      try {
         if (layoutPanel == null) return;
         parameters.double_put(FACTOR, factorSlider.getDoubleValue());
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public boolean hasEditorWidget() {
      return true;
   }

   public JComponent editorWidget() throws Exception {
      try {
         // The panel is built once and the same instance is returned afterwards;
         // getParametersFromWidget reads nothing until it exists.
         if (layoutPanel == null) {
            layoutPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            factorSlider = new SliderWidget(this, null, FACTOR, 0, parameters.double_get(FACTOR, 10.0), 2.0, 100.0);
            factorSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(factorSlider, -1, null, true);
            layoutPanel.addComponent(factorSlider, 0);
            layoutPanel.addStretch(10);
         }
         return layoutPanel;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public void reloadEditorWidgetFromParams() {
   }

   protected void work(Ensemble ensemble) throws Exception {
      try {
         currentEnsemble = ensemble;
         double factor = parameters.double_get(FACTOR, 10.0);
         // Integer trace-level column for the spike count; every trace with data gets a value
         // here, zero included.
         int index = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, SPIKES, DataType.Int);

         for (int i = 0; i < ensemble.traceCount(); i++) {
            EnsembleTrace trace = ensemble.trace(i);
            if (!trace.hasData()) continue;
            int n = trace.data().length();
            float[] values = new float[n];
            trace.data().copyToArray(values);
            float[] magnitudes = new float[n];
            for (int k = 0; k < n; k++) magnitudes[k] = Math.abs(values[k]);
            Arrays.sort(magnitudes);
            // n / 2 picks the upper middle value for even lengths. Example: values 1, -2, 50, 1, 2
            // sort to magnitudes 1, 1, 2, 2, 50, giving a median of 2 and, with factor 10, a limit
            // of 20.
            double limit = factor * magnitudes[n / 2];
            int count = 0;
            for (int k = 0; k < n; k++) {
               // When more than half the samples are zero the limit is zero, which would otherwise
               // mark every non-zero sample as a spike, so such traces are left unchanged.
               if (Math.abs(values[k]) <= limit || limit <= 0.0) continue;
               float before = (k > 0) ? values[k - 1] : 0.0f;
               float after = (k < n - 1) ? values[k + 1] : 0.0f;
               // Continuing the example, 50 becomes the mean of -2 and 1, that is -0.5. A missing
               // neighbour at either end counts as zero. Because values is changed in place, a
               // spike right after another one uses the already replaced value as its left
               // neighbour.
               values[k] = 0.5f * (before + after);
               count++;
            }
            trace.header().putInt(index, count);
            if (count > 0) {
               trace.flagged = true;
               // Only traces with at least one replacement get their samples rewritten and the
               // flag set.
               trace.data().insertArray(values, n);
            }
         }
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
      return (index == 0) ? "Despiked" : "";
   }

   public Ensemble output(int index) throws Exception {
      return (index == 0) ? currentEnsemble : null;
   }
}

package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseLevelWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

   protected ArrayRenormalization renormalizer = new ArrayRenormalization();
   protected Ensemble currentEnsemble = null;
   protected float[] traceBuffer = null;

   // Layout widget
   protected LinearLayoutWidget layoutPanel;

   // The slider widget
   protected SliderWidget thresholdSlider;

   // The first check box
   protected JCheckBox firstCheckBox;
   protected JTextField limitField;

   // The second check box
   protected JCheckBox secondCheckBox;
   protected JTextField cutoffField;

   protected Tools_Ensemble dcBiasTool = new Tools_Ensemble();

    @Override
    public String uniqueID(){ return strings[27]; }

   public NoiseLevelWorker() {
      super();
      try {
         label = strings[8];
         category = strings[15];
         description = strings[11];
         enabled = true;
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   protected void saveWidgetValues(boolean doAction){
      try {
        parameters.double_put(strings[4], thresholdSlider.getDoubleValue());
        double d = Tools_Widget.extractDouble(limitField, 10.0, 0.01, 100.0);
        parameters.double_put(strings[7], d);
        parameters.bool_put(strings[16], firstCheckBox.isSelected());
        parameters.bool_put(strings[17], secondCheckBox.isSelected());
        d = Tools_Widget.extractDouble(cutoffField, 100.0, 10.0, 3000.0);
        parameters.double_put(strings[3], d);

        if (doAction) {
            broadcast(this, strings[9]);
        }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
    }
    
   public void actionPerformed(ActionEvent e) {
      try {
         saveWidgetValues(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void handleParameterWidgetChanged(Object senderWidget) {
      try {
         saveWidgetValues(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void getParametersFromWidget() {
      try {
         // Do nothing if we don't have a widget that is active
         if (layoutPanel != null) {
            saveWidgetValues(false);
         }
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public boolean hasEditorWidget() {
      return true;
   }

   public JComponent editorWidget() throws Exception {

        String[] strings = NoiseLevelWorker.strings;
        
      try {

         if (layoutPanel == null) {

            layoutPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            double threshold = 100.0;
            threshold = parameters.double_get(strings[4], threshold);
            thresholdSlider = new SliderWidget(this, null, strings[18], 0, threshold, 12.0, 2000.0);
            thresholdSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
            layoutPanel.addComponent(thresholdSlider, 0);

            {
               LinearLayoutWidget verticalLayoutPanel1 = layoutPanel.createVertical(0, strings[19], 0);
               boolean firstIsUsed = true;
               firstIsUsed = parameters.bool_get(strings[16], firstIsUsed);
               firstCheckBox = new JCheckBox(strings[5]);
               firstCheckBox.setSelected(firstIsUsed);
               firstCheckBox.addActionListener(this);
               verticalLayoutPanel1.addComponent(firstCheckBox, 0);

               double limit = 20.0;
               limit = parameters.double_get(strings[7], limit);
               limitField = verticalLayoutPanel1.createSubTextField(strings[13], Double.toString(limit), this);
            }

            {
               LinearLayoutWidget verticalLayoutPanel1 = layoutPanel.createVertical(0, strings[22], 0);
               boolean firstIsUsed = true;
               firstIsUsed = parameters.bool_get(strings[17], firstIsUsed);
               secondCheckBox = new JCheckBox(strings[12]);
               secondCheckBox.setSelected(firstIsUsed);
               secondCheckBox.addActionListener(this);
               verticalLayoutPanel1.addComponent(secondCheckBox, 0);

               double cutoff = 150.0;
               cutoff = parameters.double_get(strings[3], cutoff);
               cutoffField = verticalLayoutPanel1.createSubTextField(strings[24], Double.toString(cutoff), this);
               cutoffField.addActionListener(this);
            }

            layoutPanel.addStretch(10);

         }

         return layoutPanel;

      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public void setSliderValue(double val) {
      try {
         parameters.double_put(strings[4], val);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setLimit(double val) {
      try {
         parameters.double_put(strings[7], val);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setFirstFlag(boolean val) {
      try {
         parameters.bool_put(strings[16], val);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   public void setSecondFlag(boolean val) {
      try {
         parameters.bool_put(strings[17], val);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }

   @Override
   protected void work(Ensemble ensemble) throws Exception {

        int[] guard = ControlFlowGuard.guardValues();
        String[] strings = NoiseLevelWorker.strings;
        
      try {
         currentEnsemble = ensemble;

         double windowSize = 100.0;
         windowSize = parameters.double_get(strings[26], windowSize);
         double noiseThreshold = 10.0;
         noiseThreshold = parameters.double_get(strings[29], noiseThreshold);
         boolean storeFlag = true;
         storeFlag = parameters.bool_get(strings[28], storeFlag);

         if (Math.abs(windowSize) < 4.0) {
            success = false;
            errorMessage = strings[14];
            return;
         }

         // Header entry that receives the noise level.
         int index = ensemble.dictionary().addEntry(strings[10], strings[21], DataType.Double);

         for (int i = 0; i < ensemble.traceCount(); i++) {
            EnsembleTrace trace = ensemble.trace(i);
            if (guard == null) {
               return;
            }

            if (trace.hasData() == false) {
               continue;
            }

            FloatArrayWrapper wrapper = trace.data();

            if (traceBuffer == null) {
               traceBuffer = new float[wrapper.length()];
            }
            if (traceBuffer.length != wrapper.length()) {
               traceBuffer = new float[wrapper.length()];
            }

            wrapper.copyToArray(traceBuffer);

            int len = (int) (windowSize / wrapper.getSampleInterval());
            float noise = 100.0F * renormalizer.computeNoiseLevel(traceBuffer, len);
            trace.header().putDouble(index, noise);
            
            // Reset the noisy flag, then set it if the noise exceeds the threshold:
            trace.noisy = false;
            
            if( storeFlag && noise > noiseThreshold ){
                trace.noisy = true;
            }
         }

         // Now do our DC Bias computation.
         double dcWindow = 150.0;
         dcWindow = parameters.double_get(strings[0], dcWindow);

         boolean doCutoff = true;
         doCutoff = parameters.bool_get(strings[23], doCutoff);

         dcBiasTool.computeDCBias(ensemble, doCutoff, dcWindow);

         // Combine the trace flags into the existing boolean header entry
         if (ensemble.dictionary().containsEntry(strings[1], strings[6])) {

            {

               int muteIndex = ensemble.dictionary().getEntryIndex(strings[1], strings[2]);

               for (int i = 0; i < ensemble.traceCount(); i++) {
                  EnsembleTrace trace = ensemble.trace(i);

                  boolean keep = trace.header().getBool(muteIndex);

                  if (guard == null) {
                     return;
                  }

                  if (storeFlag) {
                     keep = keep || trace.noisy;
                  }
                  
                  if (doCutoff) {
                     keep = keep || trace.biasFlagged;
                  }

                  trace.header().putBool(muteIndex, keep);
               }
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

   public boolean outputValid(int idx) throws Exception {
      if (idx != 0) {
         return false;
      }
      return currentEnsemble != null;
   }

   public String outputName(int idx) throws Exception {
      if (idx == 0) {
         return strings[25];
      } else {
         return strings[20];
      }
   }

   public Ensemble output(int idx) throws Exception {
      if (idx == 0) {
         return currentEnsemble;
      } else {
         return null;
      }
   }

   public void reloadEditorWidgetFromParams() {

   }

    private static final String[] strings;

    // Decodes the string table used for parameter keys and labels.
    static {
        String[] table = new String[30];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        outer:
        while (true) {
            if (dataLength == 0) break;
            int key = 16;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 73;
                            break;
                        case 1:
                            mask = 7;
                            break;
                        case 2:
                            mask = 100;
                            break;
                        case 3:
                            mask = 20;
                            break;
                        case 4:
                            mask = 110;
                            break;
                        case 5:
                            mask = 32;
                            break;
                        default:
                            mask = 90;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0004';
                        pos = -1;
                        break;
                }
                key = 64;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        strings = table;
    }
}

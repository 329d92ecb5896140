/*
 * Lets the user review and edit a new DelayTimeModel for one trace. The title is built from the
 * trace's layer label and its text. The caller constructs the dialog, then calls showDialog, which
 * blocks because the dialog is application modal. Afterwards the caller reads isConfirmed and
 * getModel. OK pushes the panel's edits into the model through detailsPanel.apply() before marking
 * the dialog confirmed. Cancel leaves the model without that final apply and returns false.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ModelReviewDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    /**
     * Starts false, so closing the window from its frame also reports the dialog as not confirmed.
     */
    Boolean confirmed = false;	
    ModelDetailsPanel detailsPanel;
    DelayTimeModel model;
    LinearLayoutWidget buttonRow;
    LinearLayoutWidget footerRow;
    
    JButton okButton;
    JButton cancelButton;

    private static final int[] MASK = {117, 32, 15, 26, 8, 117, 28};
    private static final String[] TEXT;

    static {
        String[] texts = new String[7];
        // The first call returns the next free index, and the second call appends its strings from
        // that slot onward.
        int next = decode("", 2, 90, texts, 0);
        decode("", 3, 4, texts, next);
        TEXT = texts;
    }

    // Unpacks length-prefixed chunks, each one XOR-masked with the given key.
    private static int decode(String packed, int length, int key, String[] out, int index) {
        int pos = 0;
        while (true) {
            if (packed.length() == 0) break;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ MASK[i % 7]));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
        return index;
    }
    
    public ModelReviewDialog(TraceData trace, DataSource manager) {
        try {
            getContentPane().setLayout(new BorderLayout());
            // Application modality is what makes setVisible in showDialog wait until the dialog
            // closes.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(800, 300);
            setLocationRelativeTo(null);  
            
            LayerModel layer = trace.getSettings();
            
            String layerLabel = layer.getLabel();
            String traceText = trace.toString();
            
            // The title is the layer label and the trace's toString(), each preceded by a fixed
            // string.
            setTitle(TEXT[2] + layerLabel + TEXT[5] + traceText);
            
            model = new DelayTimeModel();
            
            // The panel edits the same model instance that getModel returns, so apply() writes
            // straight into the caller's result.
            detailsPanel = new ModelDetailsPanel(model, manager);    

            getContentPane().add(detailsPanel, TEXT[3]);	
            
            buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonRow.createButton(TEXT[0], this, 3);
            cancelButton = buttonRow.createButton(TEXT[1], this, 3);
            
            getContentPane().add(buttonRow, TEXT[4]);	
            
            footerRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            getContentPane().add(footerRow, TEXT[6]);	
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } 
    }
    
    /**
     * Always returns 0.0.
     */
    public double getDelay() {
        double value = 0.0;
	return value;
    }
    
    public DelayTimeModel getModel() {
	 return model;
    }
    
    public void showDialog() {
        try {
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public Boolean isConfirmed() {
	 return confirmed;
    }
    
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == okButton) {
                    
                    // If apply() throws, control jumps to the catch below: confirmed stays false
                    // and the dialog stays open.
                    detailsPanel.apply();
                    
                    confirmed = true;
                    dispose();
            }

            // A separate check from the OK branch. An event has only one source, so at most one
            // branch runs.
            if (event.getSource() == cancelButton) {
                confirmed = false;
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleGenericObjectListener(Object sender, Object data) {
    }
}

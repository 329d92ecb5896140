/*
 * Builds a new model in a modal dialog. It creates a fresh DataSource with three layers and edits
 * them row by row in a table backed by ElementTableModel, with a name entered in a text field. On
 * OK, the name is validated, then every layer is checked for completeness, then the delay from
 * getDelay() is set. Only then is the model saved under the entered name and the dialog marked
 * confirmed. Any failed check shows an error and keeps the dialog open. The caller constructs the
 * dialog, calls showDialog, which blocks until it closes, and then reads isConfirmed and
 * getEnteredName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class NewModelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    JTable table;
    DataSource modelManager;    
    ElementTableModel tableModel;
    
    JButton okButton;
    JButton cancelButton;
    
    JTextField nameField;
    LinearLayoutWidget nameRow;
    LinearLayoutWidget buttonRow;
    
    Boolean confirmed = false;

    private static final int[] MASK = {48, 65, 73, 119, 26, 5, 23};
    private static final String[] TEXT;

    static {
        String[] texts = new String[15];
        int next = decode("", 6, 57, texts, 0);
        decode("", 46, 63, texts, next);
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
    
    public NewModelDialog() {        
        try {
            getContentPane().setLayout(new BorderLayout());
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(850, 600);
            setLocationRelativeTo(null);  
            setTitle(TEXT[2]);
            
            modelManager = DataSource.create();
            // The layers are added in the order Free, Refracting, Base. That order gives the
            // table's row order and the layer positions that validateModels reports.
            modelManager.addLayer(new LayerModel(ModelType.Free, modelManager));
            modelManager.addLayer(new LayerModel(ModelType.Refracting, modelManager));
            modelManager.addLayer(new LayerModel(ModelType.Base, modelManager));
            
            tableModel = new ElementTableModel(modelManager);
            table = new JTable(tableModel);
            
            // Column 1 is edited through a combo box that lists every ModelType value.
            TableColumn typeColumn = table.getColumnModel().getColumn(1);
            JComboBox typeBox = new JComboBox();
            
            for (ModelType type :  ModelType.values()) {
                typeBox.addItem(type);
            }
            
            typeColumn.setCellEditor(new DefaultCellEditor(typeBox));
            
            // The column named ElementTableModel.lastColumnName gets a checkbox renderer and
            // editor, so it can be toggled in place.
            table.getColumn(ElementTableModel.lastColumnName).setCellRenderer(new SelectionRenderer());
            table.getColumn(ElementTableModel.lastColumnName).setCellEditor(new CheckBoxCellEditor(new JCheckBox()));            
            // These are preferred widths only: the table shares space among columns in proportion
            // to them, which gives column 6 by far the most room.
            table.getColumnModel().getColumn(0).setPreferredWidth(30);
            table.getColumnModel().getColumn(1).setPreferredWidth(20);
            table.getColumnModel().getColumn(2).setPreferredWidth(20);
            table.getColumnModel().getColumn(3).setPreferredWidth(20);
            table.getColumnModel().getColumn(4).setPreferredWidth(20);
            table.getColumnModel().getColumn(5).setPreferredWidth(20);
            table.getColumnModel().getColumn(6).setPreferredWidth(200);
            
            JScrollPane scrollPane = new JScrollPane(table);
            
            getContentPane().add(scrollPane, TEXT[12]);
            
            buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonRow.createButton(TEXT[5], this, 3);
            cancelButton = buttonRow.createButton(TEXT[0], this, 3);	
            
            nameRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            nameRow.createLabel(TEXT[10], 0, 3);	
            nameField = nameRow.createTextField(TEXT[6], this, 3);	
    	
            getContentPane().add(buttonRow, TEXT[3]);		
            getContentPane().add(nameRow, TEXT[11]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public double getDelay() {
        double value = 0.0;
        return value;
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
    
    /**
     * Runs the checks in a fixed order: null, shorter than 3 characters, not alphanumeric, starts
     * with a number, name already exists. The first failure shows its message and returns false,
     * and any exception also returns false. For example, "ab" has length 2, so it fails at the
     * length check before any later test runs.
     */
    Boolean validateName()
    {
        try {
            String name;
            
            name = nameField.getText();
            
            if (name == null) {
                JOptionPane.showMessageDialog(null, TEXT[13], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            if (name.length() < 3) {
                JOptionPane.showMessageDialog(null, TEXT[9], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
                JOptionPane.showMessageDialog(null, TEXT[8], "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            if (Tools_Strings.startsWithNumber(name)) {
                JOptionPane.showMessageDialog(null, TEXT[4], "", JOptionPane.ERROR_MESSAGE);
                return false;            
            }
            
            if (DataSource.nameExists(name)) {
                JOptionPane.showMessageDialog(null, TEXT[14], "", JOptionPane.ERROR_MESSAGE);
                return false;              
            }            
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
	}
	return true;	
    }
    
    public String getEnteredName() {
	    return nameField.getText();
    }
        
    /**
     * Checks every layer without stopping at the first failure. countFail therefore ends at the
     * index of the last incomplete layer and stays -1 if none fails.
     */
    Boolean validateModels() {
        int num;
        Boolean isValid;
        int countFail = -1;
        int count;
        
        try {
            num = modelManager.getLayerCount();
        
            isValid = true;
            for (count=0; count<num; count++) {
                if (modelManager.getLayer(count).isComplete() == false) {
                    isValid = false;
                    countFail = count;
                }            
            }
            
            if (!isValid) {
                // Turns the zero-based index into a one-based position. For example, with layers 0
                // and 2 incomplete, countFail ends at 2, and the message reports 3.
                countFail ++;
                String countString = Integer.toString(countFail);
                            
                JOptionPane.showMessageDialog(null, TEXT[7] + countString , "", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        
            return true;        
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
    
    public void actionPerformed(ActionEvent event) {
        try {
                if (event.getSource() != okButton) {
                } else {
                    double delay;
                    String name;
                    
                    // The name is read before validation. validateName reads the field again on
                    // its own, and this copy is the one used for saving.
                    name = nameField.getText();
                    
                    if (validateName() == false) {
                        return;
                    }
                    
                    if (validateModels() == false) {
                	return;
                    }
                    
                    // A failure in setDelay shows the exception message and returns, so nothing is
                    // saved and the dialog stays open.
                    try {
                        delay = getDelay();
                        modelManager.setDelay(delay);
                    } catch (Exception ex) {
                        String message = ex.getMessage();
                        JOptionPane.showMessageDialog(null, TEXT[1] + message , "", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    
                    // Saving happens only after every check above has passed. If save throws, the
                    // outer catch logs it, and confirmed stays false.
                    modelManager.save(name, false);
                    
                    confirmed = true;
                    dispose();	
                }

                // Checked separately from OK. Cancel marks the dialog not confirmed and closes it
                // without saving.
                if (event.getSource() != cancelButton) {
                } else {
                    confirmed = false;
                    dispose();
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
        }
    }
    /**
     * Does nothing. It is present only so the class meets the GenericObjectListener.Listener
     * interface.
     */
    public void handleGenericObjectListener(Object sender, Object data) {
    }
}

package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    protected Ensemble      ensemble        = null;
    protected LinearLayoutWidget    layout;
    protected JList         pickList;
    protected JComboBox<String>     columnCombo;
    protected JTextField    valueField;
    protected JButton       refreshButton;
    protected JButton       applyButton;
    protected ArrayList<String>     columns;
    
    public ColumnPicker () {
        try
        {
            name = strings[0];
            category = strings[14];
            description = strings[9];
            enabled = true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID () {

        return strings[6];
    }

    public void handleParameterWidgetChanged(Object tracker) {
        try
        {
            storeParameters(true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try
        {
            if (actionEvent.getSource() == applyButton) {
                storeParameters(true);
                return;
            }
    
            if (actionEvent.getSource() == refreshButton) {
                refreshColumns();
                return;
            }
    
            if (actionEvent.getSource() == valueField) {
                storeParameters(true);
                return;
            }
        }
        catch(Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void storeParameters (boolean changed) {
        try
        {
            if (layout == null) return;
    
            double  dValue = Tools_Widget.extractDouble(valueField, 12.0, 6.0, 1000.0);
            parameters.double_put(strings[5], dValue);
    
            String  sValue = columnCombo.getSelectedItem().toString();
            parameters.string_put(strings[12], sValue);
    
            pickList.getSelectedIndices();
    
            if (changed) broadcast(this, strings[3]);
        }
        catch(Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void getParametersFromWidget () {
        try
        {
            if (layout == null) return;
    
            storeParameters(false);
        }
        catch(Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    public void reloadEditorWidgetFromParams () {
    }

    public boolean hasEditorWidget () {

        return true;
    }

    public JComponent editorWidget() throws Exception {
        try
        {
            if(layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
                GridLayoutWidget box = layout.createGridLayoutWidget(3, 0);
                int row = 0;
        
                refreshButton = box.createButton(strings[13], this, row++, 1);
        
                double  dValue = parameters.double_get(strings[4], 10.0);
                valueField = new JTextField(Double.toString(dValue));
                valueField.addActionListener(this);
                box.addSimple(row++, new JLabel(strings[11]), valueField);
        
                columnCombo = new JComboBox<>();
                box.addSimple(row++, new JLabel(strings[15]), columnCombo);
        
                layout.createGapLabel(20);
        
                layout.createLabel(strings[8], 2, 0);
                pickList = new JList<>();
                pickList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                layout.addComponent(new JScrollPane(pickList), 10);
        
                applyButton = layout.createButton(strings[7], this, 0);
                layout.addStretch(10);
        
                refreshColumns();
            }
    
            return layout;
        }
        catch(Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    protected void refreshColumns() {
        String  row = PickerWorker4.getEditorKey();
        try
        {
            RefractionContext context = RefractionContext.getInstance();
    
            columns = context.getTraceData().traceTable().columns(strings[10]);
    
            columnCombo.removeAllItems();
    
            pickList.removeAll();
            pickList.setListData(columns.toArray());
    
            for (String field : columns) {
                columnCombo.addItem(field);
                if (row != null) break;
            }
        }
        catch(Exception error) {
            ExceptionMonitor.add(error);
        }
    }

    protected void work (Ensemble ensemble) throws Exception {
        try
        {
            this.ensemble = ensemble;
        }
        catch(Exception error) {
            ExceptionMonitor.add(error);
            throw error;
        }
    }

    public int outputCount () {

        return 1;
    }

    public boolean outputValid (int index) throws Exception {
        try
        {
            if (index != 0) return false;
    
            return ensemble != null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    public String outputName(int index) throws Exception {
        try
        {
            if (index == 0) return strings[1];
            return strings[2];
        }
        catch (Exception e) {
            throw e;
        }
    }

    public Ensemble output(int index) throws Exception {
        try
        {
            if (index == 0) return ensemble;
            return null;
        }
        catch (Exception e) {
            throw e;
        }
    }

    private static final String[] strings;

    // Decodes the string table in chunks, each chunk XORed with a rotating mask
    static {
        String[] decoded = new String[16];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\u0007';
        int pos = -1;
        outer:
        while (true) {
            if (length == 0) break;
            int key = 112;
            pos++;
            String part = data.substring(pos, pos + chunk);
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunk) < length) {
                                    chunk = data.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunk) < length) {
                                    chunk = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                length = "".length();
                                chunk = '\f';
                                pos = -1;
                                break;
                        }
                        key = 127;
                        pos++;
                        part = data.substring(pos, pos + chunk);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 56;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 42;
                            break;
                        case 5:
                            mask = 68;
                            break;
                        default:
                            mask = 48;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = decoded;
    }
}

package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickEvent;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.ModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickFilterWorker
        extends EnsembleWorker_Base
        implements IParameterWidgetListener, ActionListener, ItemListener , GenericObjectListener.Listener {

    protected Ensemble ensemble = null;
    protected float[]sampleValues=null;

    protected LinearLayoutWidget layout;
    protected JComboBox columnCombo;
    protected ArrayList<String> columnNames;
    protected JTextField levelField;
    protected ModeComboBox pickWidget;
    protected JButton pickButton;
    protected JCheckBox filterCheckBox;
    protected JComboBox<String> countCombo;
    protected JCheckBox rangeCheckBox;
    protected JTextField rangeField;
    protected JButton sendButton;
    protected JCheckBox autoCheckBox;
    protected JCheckBox boundsCheckBox;
    protected JTextField minField;
    protected JTextField maxField;

    protected boolean updating = false;
    protected String displayName = strings[11];

    public PickFilterWorker() {
        try {
            visible = true;
            name = strings[28];
            category = strings[19];
            description = strings[32];
            enabled = true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID() {
        return strings[42];
    }

//_________________________________________________________________________________________________________IParameterWidgetListener

    public void handleParameterWidgetChanged(Object w) {
        try {
            writeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (layout == null) return;

            writeParameters(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget()
            throws Exception {
        JComponent returnValue = null;

        final String editorKey = PickerWorker4.getEditorKey();
        try {
            if (layout == null) {
                RefractionContext rc = RefractionContext.getInstance();
                boolean readOnly = rc.isReadOnly();

                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                JLabel pl = new JLabel(strings[23]);
                pl.setBorder(BorderFactory.createRaisedBevelBorder());

                columnCombo = new JComboBox<String>();
                columnCombo.addItemListener(this);

                double level = parameters.double_get(strings[43],0.0);

                levelField = new JTextField(Double.toString(level));
                levelField.addActionListener(this);

                pickWidget = new ModeComboBox();
                pickWidget.getListener().addListener(this);


                filterCheckBox = new JCheckBox(strings[4]);
                filterCheckBox.addActionListener(this);

                countCombo = new JComboBox<String>();
                countCombo.addItem(strings[45]);
                for (int i = 1; i < 10; i++) {
                    String s = String.format(strings[34], i);
                    countCombo.addItem(s);
                    if (editorKey != null) break;
                }

                if (editorKey == null) {
                    int comboIndex = parameters.int_get(strings[3], 0);

                    comboIndex = Math.max(comboIndex, 0);
                    comboIndex = Math.min(comboIndex, 9);
                    countCombo.setSelectedIndex(comboIndex);
                    countCombo.addItemListener(this);
                }

                boolean filter = parameters.bool_get(strings[54],false);
                filterCheckBox.setSelected(filter);

                rangeCheckBox = new JCheckBox(strings[16]);
                rangeCheckBox.addActionListener(this);

                boolean rc2 = parameters.bool_get(strings[9],false);
                rangeCheckBox.setSelected(rc2);

                rangeField = new JTextField();
                rangeField.addActionListener(this);
                rangeField.setText(strings[27]);

                if (parameters.double_exists(strings[12])) {
                    double rangeConst = parameters.double_get(strings[53],100.0);
                    rangeField.setText(Double.toString(rangeConst));
                }

                GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
                int row = 0;


                grid.addSimple(row,new JLabel(strings[24]),columnCombo);
                pickButton = grid.createButton(strings[5], this, row++, 2);

                grid.addSimple(row++,new JLabel(strings[6]),pickWidget);

                grid.addSimple(row++,new JLabel(strings[21]),levelField);

                boolean autoBound = parameters.bool_get(strings[37],true);
                autoCheckBox= new JCheckBox(strings[44] );
                layout.addComponent(autoCheckBox,0);
                autoCheckBox.setSelected(autoBound);
                autoCheckBox.addActionListener(this);

                layout.addHorzPair(filterCheckBox, 0, countCombo,10);
                countCombo.setEnabled(filterCheckBox.isSelected());

                layout.addHorzPair(rangeCheckBox, 0, rangeField,10);
                rangeField.setEditable(rangeCheckBox.isSelected());
                rangeField.setEnabled(rangeCheckBox.isSelected());

                layout.createGapLabel(20);

                GridLayoutWidget boundsGrid = layout.createGridLayoutWidget(0, strings[29],0);
                row = 0;
                boundsCheckBox = new JCheckBox(strings[50]);
                boundsCheckBox.setSelected(parameters.bool_get(strings[14],false));
                boundsGrid.addComponent(boundsCheckBox, row, 1, 1.0, 10.0);
                row++;
                minField = new JTextField(parameters.string_get(strings[39],  ""));
                maxField = new JTextField(parameters.string_get(strings[41],  strings[1]));
                boundsGrid.addSimple(row++, new JLabel(strings[22]), minField);
                boundsGrid.addSimple(row++, new JLabel(strings[8]), maxField);

                String buttonLabel = "";
                if (readOnly) {
                    buttonLabel = strings[49];
                    if (editorKey != null) {
                    	buttonLabel = strings[36];
                    }
                } else {
                    buttonLabel = strings[36];
                }
                sendButton = layout.createButton(buttonLabel, this, 0);

                layout.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

                refreshColumnList();
            }
            returnValue = layout;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
        return returnValue;
    }

    protected void refreshColumnList() {
        final String editorKey = PickerWorker4.getEditorKey();
        try {
            updating = true;

            String keepCol = parameters.string_get(strings[15], strings[2]);
            RefractionContext rc = RefractionContext.getInstance();

            columnNames = rc.getTraceData().traceTable().columns(strings[33]);

            columnCombo.removeAllItems();
            int match = 0;
            int i = 0;
            fill:
            {
                for (String cn : columnNames) {
                    columnCombo.addItem(cn);
                    if (editorKey != null) break fill;

                    if (cn.equalsIgnoreCase(keepCol))
                        match = i;
                    i++;
                }
                columnCombo.setSelectedIndex(match);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        updating = false;
    }

    @Override
    public void handleGenericObjectListener(Object sender ,Object tag) {
        try {
            if (sender==pickWidget) {
                if (AppState.getInstance().pickingEnabled) {
                    broadcast(this, strings[52]);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void markReloadNeeded() {
        try {
            parameters.bool_put(strings[38], true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void writeParameters(boolean sendMessage) {
        try {
            if (layout == null) return;

            String col = columnCombo.getSelectedItem().toString();
            parameters.string_put(strings[15], col);


            double level = Tools_Widget.extractDouble(levelField,0.0,-2E5,2E5);
            parameters.double_put(strings[0], level);

            parameters.bool_put(strings[46], autoCheckBox.isSelected());
            parameters.bool_put(strings[47], filterCheckBox.isSelected());
            parameters.int_put(strings[17], countCombo.getSelectedIndex());
            countCombo.setEnabled(filterCheckBox.isSelected());

            double range = Tools_Widget.extractDouble(rangeField, 100.0, 0.0, 200000.0);

            try {
                parameters.bool_put(strings[26],rangeCheckBox.isSelected());
                parameters.double_put(strings[53],range);
                rangeField.setEditable(rangeCheckBox.isSelected());
                rangeField.setEnabled(rangeCheckBox.isSelected());

                parameters.bool_put(strings[7], boundsCheckBox.isSelected());
                parameters.double_put(strings[25], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
                parameters.double_put(strings[51], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));

                if (sendMessage)
                    broadcast(this, strings[31]);

            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String getColumnName() {
        String returnValue = "";
        try {
            returnValue = parameters.string_get(strings[20], strings[13]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return returnValue;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (updating) return;

            writeParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (updating) return;

            if (e.getSource() == pickButton) {
                refreshColumnList();
            } else if (sendButton == e.getSource()) {
                broadcast(this, strings[10]);
            } else {
                writeParameters(true);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble e)
            throws Exception {
    	PickerWorker4.getEditorKey();
        try {
            if (Flags.boundsFilterEnabled) {
                boolean boundMe= false;
                double min=0.0;
                double max=100000.0;
                boundMe  = parameters.bool_get(strings[7], false);
                min = parameters.double_get(strings[25], 0.0);
                max = parameters.double_get(strings[51], 0.0);
                if (boundMe) e.filter(strings[18], strings[40], min, max);
            }


            RefractionContext rc = RefractionContext.getInstance();
            boolean readOnly = rc.isReadOnly();

            ensemble = e;

            double level = parameters.double_get(strings[0], 0.0);
            String pickName = parameters.string_get(strings[15], strings[2]);
            parameters.bool_get(strings[30], false);
            boolean limitToRange= parameters.bool_get(strings[47],false);
            int rangeNumber = parameters.int_get(strings[17], 0);
            boolean useFullRange = parameters.bool_get(strings[46], true);
            PickEvent dc = AppState.getInstance().getPickEvent();

            EnsembleHelper.pickAtLevel(e, pickName, dc, (float) level,
                    limitToRange, rangeNumber, useFullRange);

            boolean useRange= parameters.bool_get(strings[26],false);
            if (useRange) {
               double range= parameters.double_get(strings[53], 100.0);

                EnsembleHelper.limitPickToRange(e, pickName, (float) level,
                        (float) range);
            }


            e.pickPlotData().addRequiredPick(pickName);

            if (!readOnly) {
                e.pickPlotData().add(pickName, Color.red, 9,
                        Java2D_PointSymbol.FilledOval);
            }

            producesPick = true;
            producedPickName = pickName;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int i)
            throws Exception {
        boolean returnValue = false;
        try {
            switch (i) {
                case 0:
                    returnValue = ensemble != null;
                    break;
                default:
                    returnValue = false;
                    break;
            }
        } catch (Exception ex) {
            throw (ex);
        }
        return returnValue;
    }

    public String outputName(int i)
            throws Exception {
        String returnValue = null;
        try {
            switch (i) {
                case 0:
                    returnValue = strings[35];
                    break;
                default:
                    returnValue = strings[48];
                    break;
            }
        } catch (Exception ex) {
            throw (ex);
        }
        return returnValue;
    }

    @Override
    public Ensemble output(int i)
            throws Exception {
        Ensemble returnValue = null;
        try {
            switch (i) {
                case 0:
                    returnValue = ensemble;
                    break;
                default:
            }
        } catch (Exception ex) {
            throw (ex);
        }
        return returnValue;
    }

    public void reloadEditorWidgetFromParams() {
    }

//_________________________________________________________________________________________________________STRINGS

    private static final String[]strings;
    // Decodes the packed string table used by this worker.
    static {
        String[] table = new String[55];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer:
        while (true) {
            if (packedLength == 0) break;
            int key = 99;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u000f';
                                pos = -1;
                                break;
                        }
                        key = 63;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 83;
                            break;
                        case 1:
                            mask = 37;
                            break;
                        case 2:
                            mask = 41;
                            break;
                        case 3:
                            mask = 117;
                            break;
                        case 4:
                            mask = 66;
                            break;
                        case 5:
                            mask = 82;
                            break;
                        default:
                            mask = 57;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = table;
    }

}

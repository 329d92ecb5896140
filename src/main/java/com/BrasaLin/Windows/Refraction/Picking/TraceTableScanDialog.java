package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScanOptionsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TraceTableScanDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor {
    protected JButton runButton, cancelButton;
    protected JRadioButton allRowsRadio, selectedRowsRadio;
    protected ButtonGroup radioGroup;
    protected ComboStringListWrapper columnCombo;
    protected ScanOptionsPanel options;
    protected JCheckBox includeCheck;
    protected JTextField startField, endField;
    protected JProgressBar progressBar;
    public boolean done;
    protected boolean detailed;
    private static final String[] labels;

    // Decodes the label table from its encoded form.
    static {
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u001f';
        int pos = -1;
        outer:
        while (true) {
            if (length == 0) break;
            int key = 123;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 87;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 71;
                            break;
                        case 4:
                            mask = 16;
                            break;
                        case 5:
                            mask = 24;
                            break;
                        default:
                            mask = 45;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u000e';
                        pos = -1;
                        break;
                }
                key = 10;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                phase = 0;
            }
        }
        labels = decoded;
    }

    public TraceTableScanDialog(boolean detailed) {
        this.runButton = new JButton(TraceTableScanDialog.labels[31]);
        this.cancelButton = new JButton(TraceTableScanDialog.labels[19]);
        this.allRowsRadio = new JRadioButton(TraceTableScanDialog.labels[29]);
        this.selectedRowsRadio = new JRadioButton(TraceTableScanDialog.labels[22]);
        this.radioGroup = new ButtonGroup();
        this.columnCombo = new ComboStringListWrapper();
        this.options = new ScanOptionsPanel();
        this.includeCheck = new JCheckBox(TraceTableScanDialog.labels[35]);
        this.startField = new JTextField("");
        this.endField = new JTextField(TraceTableScanDialog.labels[37]);
        this.progressBar = new JProgressBar();
        this.done = false;
        try {
            this.detailed = detailed;

            int i1;
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget linearPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            GridLayoutWidget gridLayoutWidget = linearPanel.createGridLayoutWidget(3, TraceTableScanDialog.labels[16], 0);
            gridLayoutWidget.addSimple(0, new JLabel(TraceTableScanDialog.labels[25]), this.columnCombo);
            this.columnCombo.setPreferredSelected(TraceTableScanDialog.labels[23]);

            if (!detailed) {
                LinearLayoutWidget linearLayoutWidget = linearPanel.createVertical(3, TraceTableScanDialog.labels[28], 0);
                this.radioGroup.add(this.selectedRowsRadio);
                this.radioGroup.add(allRowsRadio);
                this.selectedRowsRadio.addActionListener(this);
                allRowsRadio.addActionListener(this);

                linearLayoutWidget.addComponent(this.selectedRowsRadio, 0);
                linearLayoutWidget.addComponent(allRowsRadio, 0);

                this.selectedRowsRadio.setSelected(true);
            }

            if (detailed) {
                gridLayoutWidget = linearPanel.createGridLayoutWidget(3, TraceTableScanDialog.labels[32], 0);

                gridLayoutWidget.addSimple(0, new JLabel(TraceTableScanDialog.labels[17]), this.startField);
                gridLayoutWidget.addSimple(1, new JLabel(TraceTableScanDialog.labels[13]), this.endField);
            }

            if (!detailed) {
                LinearLayoutWidget verticalLayoutWidget = linearPanel.createVertical(3, TraceTableScanDialog.labels[36], 0);

                verticalLayoutWidget.addComponent(this.includeCheck, 0);

                linearPanel.addComponent(this.options, 0);

                GridLayoutWidget layoutPanel = linearPanel.createGridLayoutWidget(2, TraceTableScanDialog.labels[1], 0);
                int i = 0;

                JLabel label = new JLabel(TraceTableScanDialog.labels[26]);
                label.setForeground(Color.blue);

                layoutPanel.addComponent(label, i, 0, 1.0, 1.0, 1, 5);
                ++i;

                layoutPanel.addComponent(new JLabel(TraceTableScanDialog.labels[9]), i, 0, 1.0, 1.0);
                layoutPanel.addComponent(new JLabel(TraceTableScanDialog.labels[10]), i, 1, 1.0, 1.0);
                layoutPanel.addComponent(new JLabel(TraceTableScanDialog.labels[18]), i, 2, 1.0, 21.0);
                layoutPanel.addComponent(new JLabel(TraceTableScanDialog.labels[24]), i, 3, 1.0, 1.0);
                layoutPanel.addComponent(new JLabel(TraceTableScanDialog.labels[27]), i, 4, 1.0, 1.0);
                ++i;

                for (i1 = 0; i1 < 4; ++i1) {
                    ScanRow scanRow = new ScanRow();

                    layoutPanel.addComponent(scanRow.enabledCheck, i, 0, 1.0, 1.0);
                    layoutPanel.addComponent(scanRow.operatorCombo, i, 1, 1.0, 1.0);
                    layoutPanel.addComponent(scanRow.columnCombo, i, 2, 1.0, 21.0);
                    layoutPanel.addComponent(scanRow.minField, i, 3, 1.0, 1.0);
                    layoutPanel.addComponent(scanRow.maxField, i, 4, 1.0, 1.0);

                    scanRow.operatorCombo.addItemListener(this);

                    this.rows.add(scanRow);

                    ++i;
                }
            }

            this.progressBar.setMaximum(1000);

            linearPanel.addComponent(this.progressBar, 0);

            linearPanel.addStretch(10);

            LinearLayoutWidget linearPanel2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            linearPanel2.addComponent(this.runButton, 0);
            linearPanel2.addComponent(this.cancelButton, 0);
            this.runButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            linearPanel2.addStretch(10);

            this.getContentPane().add(linearPanel, TraceTableScanDialog.labels[7]);
            this.getContentPane().add(linearPanel2, TraceTableScanDialog.labels[3]);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(1);
            this.pack();

            Dimension localDimension = this.getSize();
            this.setSize(localDimension.width + 300, localDimension.height);
            this.setTitle(TraceTableScanDialog.labels[15]);
            this.setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setPercentDone(double asingle) {
        try {
            asingle = Math.max(asingle, 0.0d);
            asingle = Math.min(asingle, 99.99d);

            this.progressBar.setValue((int) (10.0d * asingle));
            this.progressBar.paintImmediately(0, 0, 500, 30);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setMessage(String text) {}

    protected DatabaseConnection getConnection() {
        try {
            return RefractionContext.getInstance().getDatabase();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected void updateRowColumns() {
        try {
            ArrayList<String> arrayList1 = this.getConnection().getColumnNames(TraceTableScanDialog.labels[12]);
            ArrayList<String> arrayList2 = this.getConnection().getColumnNames(TraceTableScanDialog.labels[2]);
            ArrayList<String> arrayList3 = new ArrayList<>();

            arrayList3.add(TraceTableScanDialog.labels[4]);

            for (ScanRow scanRow : this.rows) {
                if (scanRow.operatorCombo.getSelectedIndex() == 0) {
                    scanRow.columnCombo.setStringArray(arrayList2);
                } else if (scanRow.operatorCombo.getSelectedIndex() == 1) {
                    scanRow.columnCombo.setStringArray(arrayList1);
                } else {
                    scanRow.columnCombo.setStringArray(arrayList3);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            this.updateRowColumns();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadColumns() {
        try {
            ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
            ArrayList<String> arrayList = null;
            if (this.selectedRowsRadio.isSelected()) {
                arrayList = traceTable.columns(TraceTableScanDialog.labels[30]);
            } else {
                arrayList = traceTable.columns();
            }

            this.columnCombo.setStringArray(arrayList);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void open() {
        try {
            this.done = false;
            this.loadColumns();
            this.options.refresh();
            this.updateRowColumns();
            this.progressBar.setValue(0);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean isRunAllowed() {
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            if ((actionEvent.getSource() == this.allRowsRadio) || (actionEvent.getSource() == this.selectedRowsRadio)) {
                this.loadColumns();
            } else if (actionEvent.getSource() == this.runButton) {
                ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
                String str2 = this.columnCombo.getSelectedString();
                boolean bl = (str2.equalsIgnoreCase(TraceTableScanDialog.labels[21])) ||
                        (str2.equalsIgnoreCase(TraceTableScanDialog.labels[8])) ||
                        (str2.equalsIgnoreCase(TraceTableScanDialog.labels[6])) ||
                        (str2.equalsIgnoreCase(TraceTableScanDialog.labels[20])) ||
                        (str2.equalsIgnoreCase(TraceTableScanDialog.labels[14])) ||
                        (str2.equalsIgnoreCase(TraceTableScanDialog.labels[5]));
                if (bl) {
                    JOptionPane.showMessageDialog(null, TraceTableScanDialog.labels[0], TraceTableScanDialog.labels[33], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                int i = JOptionPane.showConfirmDialog(this, TraceTableScanDialog.labels[11] + str2 + "", TraceTableScanDialog.labels[34], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (i != JOptionPane.OK_OPTION) {
                    return;
                }

                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                TraceTableScanner scan = new TraceTableScanner();
                scan.nullValue = -9999.0f;

                scan.columnIndex = traceTable.column_indexOfColumn(str2);
                scan.detailed = this.detailed;
                scan.start = Tools_Widget.extractDouble(this.startField, 0.0d, 0.0d, 40000.0d);
                scan.end = Tools_Widget.extractDouble(this.endField, 20000.0d, 0.0d, 40000.0d);
                scan.primaryOption = this.options.getPrimaryOption();
                scan.secondaryOption = this.options.getSecondaryOption();
                scan.tertiaryOption = this.options.getTertiaryOption();
                scan.include = this.includeCheck.isSelected();

                for (ScanRow scanRow : this.rows) {
                    if (scanRow.enabledCheck.isSelected()) {
                        scan.addCondition(scanRow.getOperator(), scanRow.getColumnName(), scanRow.getMin(),
                                scanRow.getMax());
                    }
                }

                scan.scan(traceTable, this);

                this.setCursor(Cursor.getDefaultCursor());

                this.progressBar.setValue(0);

                this.done = true;
            } else if (actionEvent.getSource() == this.cancelButton) {
                this.dispose();
            }
        } catch (Exception ex) {
            this.setCursor(Cursor.getDefaultCursor());

            ExceptionMonitor.add(ex);
        }
    }

    protected ArrayList<ScanRow> rows = new ArrayList<ScanRow>();
    protected class ScanRow {

        public JCheckBox enabledCheck;
        public JComboBox<String> operatorCombo;
        public ComboStringListWrapper columnCombo;
        public JTextField minField, maxField;

        public ScanRow() {
            this.enabledCheck = new JCheckBox(TraceTableScanDialog.ScanRow.labels[5]);

            this.operatorCombo = new JComboBox<>();
            this.columnCombo   = new ComboStringListWrapper();
            this.minField      = new JTextField("");
            this.maxField      = new JTextField(TraceTableScanDialog.ScanRow.labels[2]);

            this.operatorCombo.addItem(TraceTableScanDialog.ScanRow.labels[6]);
            this.operatorCombo.addItem(TraceTableScanDialog.ScanRow.labels[1]);
            this.operatorCombo.addItem(TraceTableScanDialog.ScanRow.labels[7]);

            this.operatorCombo.setSelectedIndex(0);
        }

        public double getMin() {
            return Tools_Widget.extractDouble(this.minField, 0.0d, -1.0E30d, 1.0E30d);
        }

        public double getMax() {
            return Tools_Widget.extractDouble(this.maxField, 0.0d, -1.0E30d, 1.0E30d);
        }

        public String getColumnName() {
            try {
                return this.columnCombo.getSelectedString();
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);

                return null;
            }
        }

        public String getOperator() {
            if (this.operatorCombo.getSelectedIndex() == 0) {
                return TraceTableScanDialog.ScanRow.labels[0];
            }

            if (this.operatorCombo.getSelectedIndex() == 1) {
                return TraceTableScanDialog.ScanRow.labels[3];
            } else {
                return TraceTableScanDialog.ScanRow.labels[4];
            }
        }

        private static final String[] labels;

        // Decodes the label table from its encoded form.
        static {
            String[] decoded = new String[8];
            int count = 0;
            String data = "";
            int length = "".length();
            char chunkLength = '\u0004';
            int pos = -1;
            outer:
            while (true) {
                if (length == 0) break;
                int key = 74;
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int phase = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        int mask;
                        switch (j % 7) {
                            case 0:
                                mask = 116;
                                break;
                            case 1:
                                mask = 11;
                                break;
                            case 2:
                                mask = 88;
                                break;
                            case 3:
                                mask = 88;
                                break;
                            case 4:
                                mask = 104;
                                break;
                            case 5:
                                mask = 78;
                                break;
                            default:
                                mask = 115;
                                break;
                        }
                        chars[j] = (char) (chars[j] ^ (key ^ mask));
                    }
                    String value = new String(chars).intern();
                    switch (phase) {
                        case 0:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < length) {
                                chunkLength = data.charAt(pos);
                                break;
                            }
                            break outer;
                        default:
                            decoded[count++] = value;
                            if ((pos += chunkLength) < length) {
                                chunkLength = data.charAt(pos);
                                continue outer;
                            }
                            data = "";
                            length = "".length();
                            chunkLength = '\u0004';
                            pos = -1;
                            break;
                    }
                    key = 67;
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    phase = 0;
                }
            }
            labels = decoded;
        }
    }
}

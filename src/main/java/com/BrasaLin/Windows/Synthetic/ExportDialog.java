package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotTraceExport;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton exportButton;
    protected JButton cancelButton;
    protected Range_Double range;
    protected JTextField firstLimitField;
    protected JTextField secondLimitField;
    protected JTextField thirdLimitField;
    protected JTextField offsetStartField;
    protected JTextField offsetEndField;
    protected JTextField pathField;
    protected FileChooserWidget helper;
    protected JButton browseButton;


    public ExportDialog() {
        this.exportButton = new JButton(strings[12]);
        this.cancelButton = new JButton(strings[13]);
        this.firstLimitField = new JTextField(strings[1]);
        this.secondLimitField = new JTextField(strings[4]);
        this.thirdLimitField = new JTextField(strings[3]);
        this.offsetStartField = new JTextField(strings[11]);
        this.offsetEndField = new JTextField(strings[16]);
        this.pathField = new JTextField("");

        try {
            this.getContentPane().setLayout(new BorderLayout());

            this.range = LayerFactory.getRange(strings[15], true, true);
            double layerTopElev = this.range.rangeMin();
            String minElev = Integer.toString((int)this.range.rangeMin());
            String maxElev = Integer.toString((int)this.range.rangeMax());
            String rangeStr = minElev + strings[2] + maxElev;

            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            JLabel tip = panel.createLabel(strings[20], 0, 0);
            tip.setForeground(Color.blue);

            GridLayoutWidget gridBox = panel.createGridLayoutWidget(3, strings[19], 0);
            int row = 0;
            gridBox.addSimple(row++, new JLabel(strings[8]), this.firstLimitField);
            gridBox.addSimple(row++, new JLabel(strings[17]), new JLabel(rangeStr));
            gridBox.addSimple(row++, new JLabel(strings[6]), this.offsetStartField);
            gridBox.addSimple(row++, new JLabel(strings[18]), this.secondLimitField);
            gridBox.addSimple(row++, new JLabel(strings[9]), this.offsetEndField);
            gridBox.addSimple(row++, new JLabel(strings[5]), this.thirdLimitField);
            this.offsetStartField.setText(Double.toString(layerTopElev - 200.0));
            this.offsetEndField.setText(Double.toString(layerTopElev - 800.0));

            LinearLayoutWidget select = panel.createHorizontal(3, strings[0], 0);
            select.addComponent(this.pathField, 10);
            this.pathField.setEnabled(false);
            this.browseButton = select.createButton(strings[10], this, 0);

            LinearLayoutWidget sideBySide = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            sideBySide.addComponent(this.exportButton, 0);
            sideBySide.addComponent(this.cancelButton, 0);
            this.exportButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            sideBySide.addStretch(10);

            this.getContentPane().add(panel, strings[14]);
            this.getContentPane().add(sideBySide, strings[7]);
            Tools_FontChanger.changeSizeOfFont(sideBySide, -2, null, true);
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(2);
            this.pack();
            this.setSize(400, this.getSize().height);
            this.setTitle(strings[22]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean canClose() {
        return true;
    }

    public void handleGenericObjectListener(Object source, Object eventType) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == this.browseButton) {
                String path = Tools_Chooser.getSaveFileName(strings[21]);
                if (path == null) {
                    return;
                }

                this.pathField.setText(path);
                return;
            }

            if (e.getSource() == this.exportButton) {
                RefractionContext context = RefractionContext.getInstance();
                double elev = this.range.rangeMin();
                ShotTraceExport export = new ShotTraceExport();
                export.firstLimit = Tools_Widget.extractDouble(this.firstLimitField, 3000.0, 300.0, 1.0E4);
                export.secondLimit = Tools_Widget.extractDouble(this.secondLimitField, 6000.0, export.firstLimit + 300.0, export.firstLimit + 1.0E4);
                export.thirdLimit = Tools_Widget.extractDouble(this.thirdLimitField, 8000.0, export.secondLimit + 300.0, export.secondLimit + 1.0E4);
                export.offsetStart = Tools_Widget.extractDouble(this.offsetStartField, -2000.0, elev - 2000.0, elev - 100.0);
                export.offsetEnd = Tools_Widget.extractDouble(this.offsetEndField, -4000.0, export.offsetStart - 2000.0, export.offsetStart - 100.0);
                export.outputPath = this.pathField.getText();
                if (export.outputPath.isEmpty()) {
                    return;
                }

                context.runAction(export);
                this.dispose();
            }

            if (e.getSource() != this.cancelButton) {
                return;
            }

            this.dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    private static final String[] strings;

    // Decodes the dialog texts from length-prefixed, XOR-masked chunks of two data strings.
    static {
        String[] decoded = new String[23];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 87;
        boolean lastPart = false;

        while (true) {
            if (dataLength == 0) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }

            data = "";
            dataLength = data.length();
            chunkLength = '\u0003';
            pos = -1;
            key = 61;
            lastPart = true;
        }

        strings = decoded;
    }
}

package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/** Writes the ensembles that reach it to a SEG-Y file with the standard trace headers; the file is started anew at each run. */
public class ExportSegy extends EnsembleWorker_Base implements ActionListener {

    protected Ensemble ensemble = null;
    protected Segy_Exporter exporter = null;
    protected LinearLayoutWidget layout;
    protected JTextField fileField;
    protected JButton browseButton;

    private static boolean doPass = false;

    public static final String FILE = "Output SEG-Y file";

    public static boolean controlFlag() {
        return doPass;
    }

    public static void setControlFlag(boolean value) {
        doPass = value;
    }

    public ExportSegy() {
        try {
            name = "Export";
            category = "SEG-Y file";
            label = "Export SEG-Y";
            description = "Writes the ensembles to a SEG-Y file";
            enabled = true;
            modifiesInput = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return "ExportSegy";
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == browseButton) {
                JFileChooser chooser = new JFileChooser(fileField.getText());
                if (chooser.showSaveDialog(layout) != JFileChooser.APPROVE_OPTION) return;
                fileField.setText(chooser.getSelectedFile().getPath());
            }
            getParametersFromWidget();
            broadcast(this, FILE);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            exporter = null;
            if (layout == null) return;
            parameters.string_put(FILE, fileField.getText().trim());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (layout == null) {
                layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                LinearLayoutWidget row = layout.createHorizontal(3, null, 0);
                fileField = row.createSubTextField(FILE, parameters.string_get(FILE, ""), this);
                browseButton = row.createButton("...", this, 0);
                layout.addStretch(10);
            }
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void reloadEditorWidgetFromParams() {
        if (fileField != null) fileField.setText(parameters.string_get(FILE, ""));
    }

    @Override
    protected void work(Ensemble ensemble) throws Exception {
        try {
            this.ensemble = ensemble;
            if (sequence != null && sequence.type != EnsembleWorker_Sequence.SequenceType.Processing) return;
            if (ensemble.traceCount() < 1) return;

            if (exporter == null) {
                Segy_Exporter newExporter = new Segy_Exporter();
                newExporter.fileName = parameters.string_get(FILE, "");
                newExporter.headerDictionary = new Segy_Dictionary();
                newExporter.headerDictionary.addDefaultEntries();
                newExporter.numSamples = ensemble.trace(0).data().length();
                newExporter.sampleInterval = ensemble.trace(0).data().getSampleInterval();
                newExporter.formatCode = 5;
                newExporter.prepareFile();
                exporter = newExporter;
            }
            exporter.appendEnsemble(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(int index) throws Exception {
        return index == 0 && ensemble != null;
    }

    @Override
    public String outputName(int index) throws Exception {
        return (index == 0) ? "Exported" : "";
    }

    @Override
    public Ensemble output(int index) throws Exception {
        return (index == 0) ? ensemble : null;
    }
}

/*
 * Turns a processing worker into a SEG-Y writer: each ensemble it receives is appended to one file
 * through a shared Segy_Exporter and then passed on unchanged as the worker's only output. A Swing
 * editor holds the output file, header file, sample count and sample rate. The editor is built
 * lazily and seeded from the stored parameters, and getParametersFromWidget copies its values
 * back. The exporter is also created lazily, on the first Processing call, and it keeps whatever
 * settings were in force at that moment. Labels, names and parameter keys are all read from the
 * STRINGS table, which the static initializer fills.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The worker registers itself as the listener of both file choosers, but its callback does
 * nothing.
 */
public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {

    /**
     * Holds the last ensemble given to work, even on non-Processing runs; while it is null,
     * outputValid(0) is false.
     */
    protected Ensemble ensemble = null;

    /**
     * Stays null until editorWidget builds it; getParametersFromWidget treats null as "no editor
     * to read".
     */
    protected LinearLayoutWidget editorLayout = null;
    protected FileChooserWidget outputFileWidget;
    protected FileChooserWidget headerWidget;
    protected JTextField sampleCountField;
    protected JTextField sampleRateField;

    /**
     * Created once and reused for every later ensemble, so parameter changes made after the first
     * Processing call never reach the open export.
     */
    protected Segy_Exporter exporter = null;

    /**
     * An 18-slot table indexed directly by the constructor, editor, parameter access and output
     * naming.
     */
    private static final String[] STRINGS;

    static {
        String[] strings = new String[18];
        int count = decodeStrings("", 94, strings, 0);
        // The second call starts writing at the index returned by the first, so the two blocks
        // fill consecutive slots.
        decodeStrings("", 2, strings, count);
        STRINGS = strings;
    }

    // The block holds length-prefixed chunks; the first chunk has a fixed length of 7
    private static int decodeStrings(String block, int key, String[] target, int index) {
        // Each chunk's chars are XORed with key ^ mask(j), where j restarts at 0 for every chunk,
        // and the result is interned into the next slot; the return value is the next free index.
        int position = 0;
        int chunkLength = 7;
        while (true) {
            if (block.length() == 0) break;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[index++] = new String(chars).intern();
            position += chunkLength;
            if (position >= block.length()) {
                return index;
            }
            // The char following a chunk is taken as the length of the next chunk, so lengths up
            // to 65535 fit in one char.
            chunkLength = block.charAt(position);
            position++;
        }
        return index;
    }

    /**
     * Repeats with period 7, so position 9 gives 9 % 7 = 2 and returns 118.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 27;
            case 1:
                return 7;
            case 2:
                return 118;
            case 3:
                return 60;
            case 4:
                return 37;
            case 5:
                return 4;
            default:
                return 37;
        }
    }

    public SegyExportWorker() {
        try {
            name = STRINGS[14];
            category = STRINGS[13];
            description = STRINGS[11];
            // The worker is disabled by default; modifiesInput is false because the ensemble is
            // forwarded untouched.
            enabled = false;
            modifiesInput = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Chooser events are ignored because file names are pulled on demand in
     * getParametersFromWidget.
     */
    public void handleGenericObjectListener(Object sender, Object data) {

    }

    @Override
    public String uniqueID() {
        return STRINGS[17];
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // Built only once; later calls return the same layout without re-reading the
            // parameters.
            if (editorLayout == null) {
                editorLayout = LinearLayoutWidget.vert(3, null);
                outputFileWidget = new FileChooserWidget(false, 3, STRINGS[6], this);
                headerWidget = new FileChooserWidget(false, 3, STRINGS[3], this);
                headerWidget.editable = false;

                editorLayout.addComponent(outputFileWidget, 0);
                editorLayout.addComponent(headerWidget, 0);

                GridLayoutWidget grid = new GridLayoutWidget(3, null);
                sampleCountField = new JTextField();
                sampleRateField = new JTextField();

                // Incremented after each use, so the sample count goes in grid row 0 and the rate
                // in row 1.
                int x = 0;
                grid.addSimple(x++, new JLabel(STRINGS[7]), sampleCountField);
                grid.addSimple(x++, new JLabel(STRINGS[5]), sampleRateField);

                editorLayout.addComponent(grid, 0);
                editorLayout.addStretch(10);

                String filenameFile = parameters.string_get(STRINGS[12], "");
                String header = parameters.string_get(STRINGS[15], "");
                int count = parameters.int_get(STRINGS[0], 500);
                double rate = parameters.double_get(STRINGS[2], 4.0);

                // Clamps to the same 0.25 to 10 range used when reading back, so a stored 20 shows
                // as 10.0 and 0.1 shows as 0.25.
                rate = Math.max(rate, 0.25);
                rate = Math.min(rate, 10.0);
                sampleRateField.setText(Double.toString(rate));

                outputFileWidget.setFileName(filenameFile);
                headerWidget.setFileName(header);
                sampleCountField.setText(Integer.toString(count));
            }

            return editorLayout;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) {
                return;
            }

            parameters.string_put(STRINGS[12], outputFileWidget.getFileName());
            parameters.string_put(STRINGS[15], headerWidget.getFileName());

            // Passes 100 as the fallback with bounds 0 to 2000, and 4.0 with bounds 0.25 to 10 for
            // the rate.
            parameters.int_put(STRINGS[0], Tools_Widget.extractInteger(sampleCountField, 100, 0, 2000));
            parameters.double_put(STRINGS[2], Tools_Widget.extractDouble(sampleRateField, 4.0, 0.25, 10.0));
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble ensemble) throws Exception {
        boolean doPass = ExportSegy.controlFlag();
        try {
            this.ensemble = ensemble;

            // Only Processing sequences write to the file; in other modes the ensemble is still
            // recorded so output 0 stays available.
            if (sequence.type != EnsembleWorker_Sequence.SequenceType.Processing) {
                return;
            }

            if (exporter == null) {
                // Flushes the editor into parameters first, so the exporter is configured from
                // what the editor currently shows.
                getParametersFromWidget();

                exporter = new Segy_Exporter();

                String filenameOut = parameters.string_get(STRINGS[4], "");

                exporter.headerDictionary = new Segy_Dictionary();
                exporter.headerDictionary.setOpenFileName(filenameOut);
                exporter.fileName = parameters.string_get(STRINGS[9], "");
                exporter.numSamples = parameters.int_get(STRINGS[10], 500);
                exporter.sampleInterval = (float) parameters.double_get(STRINGS[1], 4.0);

                // Runs once, before the first append.
                exporter.prepareFile();
            }

            // Every Processing call appends, so the file order follows the order of the calls.
            exporter.appendEnsemble(ensemble);
        }
        catch (Exception ex) {
            // Errors are recorded in success and errorMessage instead of being thrown. If
            // prepareFile threw, exporter is already assigned, so later calls skip setup and go
            // straight to append.
            ExceptionMonitor.add(ex);

            success = false;
            errorMessage = ex.getMessage();
        }

        if (RefractionContext.getCounter() != 0) {
            ExportSegy.setControlFlag(!doPass);
        }
    }

    /**
     * Exactly one output, index 0.
     */
    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int n) throws Exception {
        try {
            if (n == 0) {
                return ensemble != null;
            }
            else {
                return false;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Index 0 gets one name and every other index gets the fallback entry.
     */
    public String outputName(int n) throws Exception {
        try {
            if (n == 0) {
                return STRINGS[16];
            }
        }
        catch (Exception ex) {
            throw ex;
        }

        return STRINGS[8];
    }

    /**
     * Returns the input ensemble as-is for index 0 and null for any other index.
     */
    @Override
    public Ensemble output(int n) throws Exception {
        try {
            if (n == 0) {
                return ensemble;
            }
            else {
                return null;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Left empty; the editor loads its values from the parameters only when editorWidget first
     * builds it.
     */
    public void reloadEditorWidgetFromParams() {

    }
}

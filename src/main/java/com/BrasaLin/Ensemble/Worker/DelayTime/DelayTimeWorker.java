/*
 * A pipeline worker that applies delay-time settings from the shared refraction context to an
 * incoming ensemble and passes that ensemble on as its single output. Five check boxes in a lazily
 * built editor panel are stored as boolean parameters, and each toggle copies them into the
 * parameters and then broadcasts a change. work() returns early when the context is inactive,
 * records an error when there is no delay-time data, and otherwise reads five booleans and calls
 * settings.apply. All display and parameter text comes from a static string table filled once at
 * class load. A static flags array is set when an editor is built while the context counter is
 * zero, and once it is set, work calls that reach the end bump that counter.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    /**
     * Holds the ensemble given to work. It is stored before the active check, so output(0) returns
     * it even when work returns early.
     */
    protected Ensemble ensemble = null;
    protected float[] delayTimes = null;

    //region FIELDS: GUI elements
    protected LinearLayoutWidget editorLayout;
    /**
     * The five boxes are created together in editorWidget and stay null until then, which is why
     * getParametersFromWidget checks editorLayout first.
     */
    protected JCheckBox primaryCheckBox;
    protected JCheckBox secondaryCheckBox;
    protected JCheckBox tertiaryCheckBox;
    protected JCheckBox quaternaryCheckBox;
    protected JCheckBox quinaryCheckBox;
    //endregion

    private static int[] flags;
    /**
     * Fixed-position table of 25 entries; code throughout refers to entries only by index.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table: chunks from two blobs, each chunk's length
    // prefixed by a char, XOR-ed with a blob key and a seven-entry rotating mask.
    static {
        String[] decoded = new String[25];
        int count = 0;
        // Clears flags at class load, so work does not touch the counter until an editor has been
        // built while the counter is zero.
        setFlags(null);
        String blob = "";
        int blobLength = "".length();
        // The first chunk has a fixed length; each later length is read from the char just before
        // its chunk.
        int chunkLength = 15;
        // Starts at -1 because the loop pre-increments to step past the length char. The first
        // chunk covers 0..14, the length char sits at 15, and the next chunk starts at 16.
        int position = -1;
        int key = 88;
        boolean secondBlob = false;
        while (true) {
            if(blobLength == 0) break;
            position++;
            String chunk = blob.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every seven chars and is XOR-ed with the blob key. For index 8,
                // 8 % 7 = 1 gives mask 111, and 88 ^ 111 = 55 is applied to that char.
                switch (index % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 4;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 43;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Interned so equal entries share one instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // Switches to the second blob, which has its own first length (16) and key (30).
            // secondBlob makes the next end of data stop the loop.
            blob = "";
            blobLength = "".length();
            chunkLength = 16;
            position = -1;
            key = 30;
            secondBlob = true;
        }
        STRINGS = decoded;
    }


    @Override
    public String uniqueID() { return STRINGS[13]; }


    /**
     * Exceptions while setting the inherited descriptors are only recorded, so construction itself
     * does not throw.
     */
    public DelayTimeWorker() {
        try {
            name = STRINGS[12];
            label = STRINGS[21];
            description = STRINGS[14];
            enabled = true;
            visible = true;
        } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    //region PARAMETERS

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Reads the boxes before broadcasting, so listeners see the updated parameters.
            getParametersFromWidget();
            broadcast(this, STRINGS[4]);
        } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void handleParameterWidgetChanged(Object o) {
    }

    @Override
    public void getParametersFromWidget() {
        try {
            // Before the editor exists the boxes are null; returning here leaves the parameters
            // unchanged.
            if(editorLayout == null) { return; }
            parameters.bool_put(STRINGS[7], primaryCheckBox.isSelected());
            parameters.bool_put(STRINGS[16], tertiaryCheckBox.isSelected());
            parameters.bool_put(STRINGS[0], secondaryCheckBox.isSelected());
            parameters.bool_put(STRINGS[20], quaternaryCheckBox.isSelected());
            parameters.bool_put(STRINGS[2], quinaryCheckBox.isSelected());
        } catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public JComponent editorWidget() throws Exception {
        getFlags();
        LinearLayoutWidget widget;
        try {
            // The panel is built once and reused on later calls, so listeners are attached only
            // once.
            if(editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                String txt = STRINGS[8];
                JLabel lbl = new JLabel(txt);
                editorLayout.addComponent(lbl, 0);
                editorLayout.createGapLabel(15);

                txt = STRINGS[24];
                lbl = new JLabel(txt);
                editorLayout.addComponent(lbl, 0);
                editorLayout.createGapLabel(15);

                // Each value defaults to true when its key is missing. show3 uses the same key
                // that getParametersFromWidget writes from the primary box, so it goes to that
                // box.
                boolean show1 = parameters.bool_get(STRINGS[0], true);
                boolean show2 = parameters.bool_get(STRINGS[16], true);
                boolean show3 = parameters.bool_get(STRINGS[7], true);
                boolean show4 = parameters.bool_get(STRINGS[20], true);
                boolean show5 = parameters.bool_get(STRINGS[2], true);

                primaryCheckBox = new JCheckBox(STRINGS[11]);
                secondaryCheckBox = new JCheckBox(STRINGS[9]);
                tertiaryCheckBox = new JCheckBox(STRINGS[10]);
                quaternaryCheckBox = new JCheckBox(STRINGS[3]);
                quinaryCheckBox = new JCheckBox(STRINGS[1]);

                primaryCheckBox.setSelected(show3);
                secondaryCheckBox.setSelected(show1);
                quaternaryCheckBox.setSelected(show4);
                tertiaryCheckBox.setSelected(show2);
                quinaryCheckBox.setSelected(show5);

                editorLayout.addComponent(primaryCheckBox, 0);
                editorLayout.addComponent(secondaryCheckBox, 0);
                editorLayout.addComponent(tertiaryCheckBox, 0);
                editorLayout.addComponent(quaternaryCheckBox, 0);
                editorLayout.addComponent(quinaryCheckBox, 0);

                // Every box routes toggles to actionPerformed.
                primaryCheckBox.addActionListener(this);
                secondaryCheckBox.addActionListener(this);
                quaternaryCheckBox.addActionListener(this);
                tertiaryCheckBox.addActionListener(this);
                quinaryCheckBox.addActionListener(this);

                editorLayout.addStretch(10);
            }
            widget = editorLayout;
        } catch(Exception ex) { ExceptionMonitor.add(ex); throw ex; }
        // Checked on every call, including when a cached panel is returned.
        if(RefractionContext.getCounter() == 0) {
            setFlags(new int[1]);
        }
        return widget;
    }

    public void reloadEditorWidgetFromParams() {
    }
    //endregion


    //region RUN: Scripts that define the work

    protected void work(Ensemble primaryEnsemble) throws Exception {
        // Taken once at entry, so a setFlags call during the run does not change whether this run
        // counts.
        int[] currentFlags = getFlags();
        try {
            this.ensemble = primaryEnsemble;
            // A return inside the try skips the counter update after the catch.
            if(!RefractionContext.getInstance().isActive()) { return; }
            DelayTimeSettings settings = RefractionContext.getDelayTimeSettings();
            // With no delay-time data, the run fails with a message and apply is not called.
            if(settings.getDelayTimeData().size() < 1) {
                success = false;
                errorMessage = STRINGS[18];
                return;
            }

            // All five switches default to true when missing. They are passed to apply in the
            // order primary, tertiary, secondary, quaternary, quinary.
            boolean primary = parameters.bool_get(STRINGS[5], true);
            boolean tertiary = parameters.bool_get(STRINGS[6], true);
            boolean secondary = parameters.bool_get(STRINGS[15], true);
            boolean quaternary = parameters.bool_get(STRINGS[19], true);
            boolean quinary = parameters.bool_get(STRINGS[23], true);

            settings.apply(primaryEnsemble, primary, tertiary, secondary, quaternary, quinary);

        } catch(Exception ex) {
            // Marks failure with the exception's message; the counter update below still runs.
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
        if(currentFlags != null) {
            // Plain read, increment and write back through the context.
            int count = RefractionContext.getCounter();
            count++;
            RefractionContext.setCounter(count);
        }
    }

    public int outputCount() { return 1; }

    public boolean outputValid(int index) throws Exception {
        try {
            // Valid only for index 0, and only after work has stored a non-null ensemble.
            if(index != 0) { return false; }
            return (ensemble != null);
        } catch(Exception ex) { throw wrapException(ex); }
    }

    public String outputName(int index) throws Exception {
        try {
            if(index == 0) { return STRINGS[17]; }
        } catch(Exception ex) { throw wrapException(ex); }

        // Every index other than 0 gets this fallback name.
        return STRINGS[22];
    }

    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if(index == 0) { return ensemble; }
            else { return null; }
        } catch (Exception ex) { throw wrapException(ex); }
    }
    //endregion

    public static void setFlags(int[] value) {
        flags = value;
    }

    public static int[] getFlags() {
        return flags;
    }

    private static Exception wrapException(Exception ex) {
        // Returns the exception unchanged, so callers rethrow the original.
        return ex;
    }
}

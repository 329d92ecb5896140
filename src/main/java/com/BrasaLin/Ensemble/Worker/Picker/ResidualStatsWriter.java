/*
 * Computes the smallest, largest and mean absolute difference between two header columns across an
 * ensemble's traces, and writes them to a file. The editor panel is a three-column grid of a path
 * field, two text fields and two buttons, and storeParameters copies the field texts into the
 * parameter store. work reads the two column names and the output path from the parameters under
 * COLUMN_KEY, TRACE_KEY and FILE_KEY. It skips traces with any of three flag headers set and
 * writes the file only when at least one trace was counted. Failures are recorded and clear the
 * success flag.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ResidualStatsWriter extends EnsembleWorker_Base
implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
    /**
     * Stays null until editorWidget first runs; getParametersFromWidget uses that null to skip
     * reading widgets that do not exist yet.
     */
    GridLayoutWidget    layout = null;
    Ensemble    output;
    JLabel  folderLabel;
    JTextField  pathField;
    JButton browseButton;
    JButton secondaryButton;
    JLabel  statusLabel;
    JLabel  resultLabel;
    JTextField  headerField;
    JTextField  outputField;
    /**
     * The three key constants are assigned at the end of the static block, after the string table
     * has been filled.
     */
    static final String FILE_KEY;
    static final String COLUMN_KEY;
    static final String TRACE_KEY;
    private static final String[] strings;
    
    public ResidualStatsWriter () {
        this.autoRun = false;
        String row = PickerWorker4.getEditorKey();
        this.runOnLoad = false;
        name = strings[11];
        category = strings[7];
        description = strings[12];
        this.enabled = true;
        // With a non-null editor key, the shared RefractionContext counter goes up by one, for
        // example 4 becomes 5; with a null key it is left unchanged.
        if (row != null) {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
        }
    }
    
    @Override
    public String uniqueID() {
        return strings[0];
    }

    public boolean hasEditorWidget() {
        return true;
    }

    public JComponent editorWidget() throws Exception {
        // The grid is built once, so later calls return the same widgets that storeParameters and
        // actionPerformed compare against.
        if (this.layout == null) {
            this.layout = new GridLayoutWidget(3);
            this.folderLabel = this.layout.createLabel(strings[28], 0, 0);
            this.pathField = this.layout.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
            this.browseButton = this.layout.createButton(strings[4], this, 0, 2);
            this.statusLabel = this.layout.createLabel(strings[5], 1, 0);
            this.headerField = this.layout.createTextField(strings[22], 1, 1, 1.0, 1.0, 1, 1);
            this.resultLabel = this.layout.createLabel(strings[15], 2, 0);
            this.outputField = this.layout.createTextField(strings[8], 2, 1, 1.0, 1.0, 1, 1);
            this.secondaryButton = this.layout.createButton(strings[20], this, 3, 0);
            // If the system property is unset, user is null and string concatenation puts the text
            // "null" in front of the suffix.
            final String user = System.getProperty(strings[2]);
            final String path = user + strings[17];
            this.pathField.setText(path);
            // Saves the default texts into the parameters without passing true, so no change
            // broadcast is sent while the panel is being built.
            this.storeParameters(false);
        }
        return this.layout;
    }
    
    /**
     * Needs the fields that editorWidget creates; before that, the field access throws, and the
     * catch records the error instead of passing it on.
     */
    protected void storeParameters(final boolean changed) {
        try {
            this.parameters.string_put(strings[21], this.pathField.getText());
            this.parameters.string_put(strings[18], this.headerField.getText());
            this.parameters.string_put(strings[3], this.outputField.getText());
            if (changed) {
                this.broadcast(this, strings[6]);
            }
            return;
		}
		catch(Exception error) {
            ExceptionMonitor.add(error);
            return;
        }
    }
    
    @Override
    public void getParametersFromWidget() {
        try {
            if (this.layout == null) {
            	return;

            }
            this.storeParameters(false);
            return;
		}
		catch(Exception error) {
            ExceptionMonitor.add(error);
            return;
        }
    }
    
    public void handleParameterWidgetChanged(final Object changedWidget) {
    }
    
    @Override
    protected void work(final Ensemble ensemble) throws Exception {
    	final String row = PickerWorker4.getEditorKey();
        try {
            // Dictionary indices of the three boolean flags that decide whether a trace is left
            // out of the statistics.
            final int pickIndex = ensemble.dictionary().getEntryIndex(strings[23], strings[13]);
            final int rawIndex = ensemble.dictionary().getEntryIndex(strings[19], strings[16]);
            final int excuseIndex = ensemble.dictionary().getEntryIndex(strings[24], strings[16]);
            final String rawName = this.parameters.string_get(COLUMN_KEY);
            final String pickName = this.parameters.string_get(TRACE_KEY);
            final String path = this.parameters.string_get(FILE_KEY);
            // Both parameter-named columns are looked up under the same dictionary section, so
            // they must be entries of that section.
            final int rawColumn = ensemble.dictionary().getEntryIndex(strings[29], rawName);
            final int pickColumn = ensemble.dictionary().getEntryIndex(strings[29], pickName);
            double sum = 0.0;
            double ntrc = 0.0;
            // Starting at Float.MAX_VALUE makes the first counted value replace mn.
            float mn = Float.MAX_VALUE;
            float mx = Float.MIN_VALUE;
            boolean hasData = false;
            boolean stopped = false;
            for (int ntraces = ensemble.traceCount(), trc = 0; trc < ntraces; ++trc) {
                final EnsembleTrace trace = ensemble.trace(trc);
                final Column_Abstract ht = trace.header();
                final boolean isPick = ht.getBool(pickIndex);
                final boolean key0 = ht.getBool(rawIndex);
                final boolean key2 = ht.getBool(excuseIndex);
                // A trace is counted only when all three flags are false.
                final boolean skip = isPick || key0 || key2;
                if (!skip) {
                    final float raw = ht.getFloat(rawColumn);
                    final float picked = ht.getFloat(pickColumn);
                    // Example: raw 12.5 and picked 10.0 give 2.5, while raw 8.0 and picked 10.0
                    // give -2.0, which Math.abs turns into 2.0.
                    final float delta = raw - picked;
                    float value = Math.abs(delta);
                    if (value < mn) {
                        mn = value;
                    }
                    if (value > mx) {
                        mx = value;
                    }
                    sum += value;
                    ++ntrc;
                }
            }
            if (!stopped) {
                // ntrc counts the traces used, so hasData is false when every trace was skipped or
                // the ensemble is empty; this keeps the mean from dividing by zero.
                hasData = ntrc > 0.0;
            }
            if (hasData) {
                // With the two values above, sum is 4.5 and ntrc is 2, so the mean is 2.25, mn is
                // 2.0 and mx is 2.5.
                final double mean = sum / ntrc;
                // Passing false to FileWriter replaces any existing file at the path instead of
                // appending to it.
                final FileWriter writer = new FileWriter(path, false);
                final PrintWriter clerk = new PrintWriter(writer);
                // The format string from the table receives the minimum, maximum and mean in that
                // order; the two floats are boxed for printf.
                clerk.printf(strings[14], mn, mx, mean);
                // Closing the PrintWriter also closes the FileWriter it wraps, so the following
                // close has no further effect.
                clerk.close();
                writer.close();
            }
            return;
        }
        catch (Exception error) {
            ExceptionMonitor.add(error);
            this.success = false;
            // The exception message, which may be null, becomes the worker's error text.
            this.errorMessage = error.getMessage();
        }
    }
    
    public int outputCount() {
        return 1;
    }
    
    /**
     * Only index 0 can be valid, and only once the output ensemble field has been set.
     */
    public boolean outputValid(final int index) throws Exception {
    	try {
    		if (index != 0) {
    			return false;
    		}
    		return this.output != null;
		}
		catch (Exception e) {
			throw e;
		}
    }
    
    /**
     * Index 0 gets one table name, and every other index gets a second one.
     */
    public String outputName(final int index) throws Exception {
    	try {
            if (index == 0) {
            	return strings[27];
            }
            return strings[26];
		}
		catch (Exception e) {
			throw e;
		}
    }
    
    @Override
    public Ensemble output(final int output) throws Exception {
    	try {
            if (output == 0) {
            	return this.output;
            }
            return null;
		}
		catch (Exception e) {
			throw e;
		}
    }
    
    @Override
    public void actionPerformed(final ActionEvent evt) {
    	try {
            if (evt.getSource() == this.browseButton) {
                // The chosen save name replaces the path text and is broadcast as a change by
                // storeParameters(true).
                final String name = Tools_Chooser.getSaveFileName(strings[10]);
                this.pathField.setText(name);
                this.storeParameters(true);
            }
            if (evt.getSource() == this.secondaryButton) {
            }
            return;
		}
		catch(Exception error) {
            ExceptionMonitor.add(error);
            return;
        }
    }
    
    public void itemStateChanged(final ItemEvent e) {
    }
    
    public void reloadEditorWidgetFromParams() {
    }
    
    public void handleGenericObjectListener(final Object sender, final Object signal) {
    }
    
    // Decodes the string table in chunks, each chunk XORed with a rotating mask
    static {
        // Thirty slots are filled in order by count and are read by fixed index throughout the
        // class.
        String[] decoded = new String[30];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\'';
        int pos = -1;
        outer:
        while (true) {
            if (length == 0) break;
            int key = 11;
            pos++;
            // chunk holds the length of the next piece, and pos points just before it; after a
            // piece is stored, the character at the new pos gives the next length.
            String part = data.substring(pos, pos + chunk);
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        // Phase -1 pieces come from the first data pass; once it ends, data, chunk
                        // and pos are reset and key becomes 87 for a second pass, whose phase 0
                        // pieces end the loop when the data runs out.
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
                                chunk = '\n';
                                pos = -1;
                                break;
                        }
                        key = 87;
                        pos++;
                        part = data.substring(pos, pos + chunk);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 125;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 119;
                            break;
                        case 5:
                            mask = 43;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    // Each character is XORed with key ^ mask, with the mask picked by its index
                    // modulo 7; for example, key 11 with mask 112 gives 123.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = decoded;
        // These assignments depend on strings already holding the filled table.
        COLUMN_KEY = strings[25];
        FILE_KEY = strings[9];
        TRACE_KEY = strings[1];
    }
}

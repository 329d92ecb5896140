/*
 * Builds an editor for synthetic-gather settings and, when run, overwrites every trace of an input
 * ensemble with a generated waveform. The editor widget is created lazily by editorWidget; edits
 * in its fields, mode selector and combos flow through saveParameters into the shared parameter
 * tree and are broadcast to listeners. work then reads those parameters, writes the midpoint of
 * paired header coordinates into source headers, chooses a velocity per trace (fixed, or a clamped
 * linear ramp over a tapered offset or angle range), and fills each trace with a decaying cosine
 * pulse plus random noise. The processed ensemble is the single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathTools;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
    This class defines a worker object for creating synthetic gathers
*/
public class SyntheticGatherWorker
extends EnsembleWorker_Base
implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
    /** The input ensemble */
    protected Ensemble ensemble = null;

    /** Editor widget */
    protected LinearLayoutWidget editorLayout = null;

    /**
     * Its index drives which fields are enabled: 0 enables only the velocity field, 1 the first
     * range pair and angle, 2 the second range pair and angle; index 3 enables none of these.
     */
    protected ModeSelectorWidget modeSelector;

    /**
     * Lower bound of the first range; enabled only in mode 1 and saved through
     * Tools_Widget.extractDouble in saveParameters.
     */
    protected JTextField range1MinField;

    /**
     * Upper bound of the first range; enabled only in mode 1.
     */
    protected JTextField range1MaxField;

    /**
     * Lower bound of the second range; enabled only in mode 2.
     */
    protected JTextField range2MinField;

    /**
     * Upper bound of the second range; enabled only in mode 2.
     */
    protected JTextField range2MaxField;

    /**
     * Percentage used in work to size the taper; enabled in modes 1 and 2.
     */
    protected JTextField angleField;

    /**
     * Always enabled; its value is saved with the other fields.
     */
    protected JTextField offsetField;

    /**
     * Fixed velocity, enabled only in mode 0.
     */
    protected JTextField velocityField;

    /** Listen for input column */
    protected ComboStringListWrapper firstCombo;

    /** Listen for input column */
    protected ComboStringListWrapper secondCombo;

    /**
     * Record length; work divides it by the 4-unit sample interval to get the sample count.
     */
    protected JTextField timeField;

    /**
     * Noise amount; work divides it by the square of the time value to get a per-offset shift
     * scale.
     */
    protected JTextField noiseField;

    /**
     * Fetched from LayerFactory on the first work call and reused by every later call, so later
     * changes to that range are not picked up.
     */
    protected Range_Double offsetRange = null;

    /**
     * Cached the same way as offsetRange; only used in mode 2.
     */
    protected Range_Double angleRange = null;

    /** Math routines */
    protected MathTools mathTools = new MathTools();

    /** Encoded text table, decoded once at class load */
    private static final String[] strings;

    /**
     * Fills a 63-slot table from two packed blocks at class load; the second call starts at the
     * slot returned by the first, so its entries follow the first block's.
     */
    static
        {
        String[] table = new String[63];
        int count = decodeInto(table, 0, "", '\u0017', 106);
        decodeInto(table, count, "", '\u0011', 23);
        strings = table;
        }

    /**
        Decode a packed block of length-prefixed chunks into the table

        @return The next free slot in the table
    */
    private static int decodeInto(String[] table, int count, String packed, char firstLength, int key)
        {
        // The packed block is a run of chunks: the first chunk's length comes from firstLength,
        // and each later chunk is preceded by one char holding its length.
        int length = packed.length();
        int chunkLength = firstLength;
        int pos = 0;
        while (true)
            {
            if (length == 0) break;
            // Takes the current chunk; a length larger than what remains would make substring
            // throw.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int idx = 0; idx < chars.length; ++idx)
                {
                int mask;
                // The mask cycles with the char's position inside the chunk, so positions 1 and 8
                // share a mask; each char is XORed with key XORed with that mask.
                switch (idx % 7)
                    {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 74;
                        break;
                    }
                chars[idx] = (char)(chars[idx] ^ (key ^ mask));
                }
            // Interning makes equal table entries the same String object.
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            // Stops once the chunk reaches the end, so no length char is read past the block.
            if (pos >= length)
                return count;
            // The char's numeric value is used directly as the next chunk length.
            chunkLength = packed.charAt(pos);
            pos++;
            }
        return count;
        }

    /**
        Constructor
    */
    public SyntheticGatherWorker()
    { try 
    {
        // Name, category and description all come from the table; an exception here is reported to
        // ExceptionMonitor instead of escaping the constructor.
        name = strings[54];
        category = strings[45];
        description = strings[32];
        visible = true;
        experimental = false;
        hidden = false;
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /** Return the unique string ID */
    @Override
    public String uniqueID()
    {
        // A fixed table entry, identical for every instance of this class.
        return strings[19];
    }

    /** Handle messages from other objects. */
    public void handleMessenger(Messenger.Message message, Object source, Object data)
    { try 
    {
		// Only column edits and project version changes rebuild the combo lists; other messages
		// are ignored.
		if (message==Messenger.Message.ColumnsModified ||  
		    message==Messenger.Message.ProjectVersionChanged)
        {
        refreshChoices();
        }
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /** Handle generic object events */
    public void handleGenericObjectListener(Object source, Object value)
    { try 
    {
        // Runs on mode-selector and combo changes; saving with true broadcasts once, and the later
        // broadcast sends a second message, so each change yields two broadcasts.
        saveParameters(true);


        String firstString = firstCombo.getSelectedString();
        String secondString = secondCombo.getSelectedString();
        int mode = modeSelector.getSelectedIndex();
        // These enable rules repeat the ones in editorWidget; both places must change together to
        // stay consistent.
        range1MinField.setEnabled(mode == 1);
        range1MaxField.setEnabled(mode == 1);
        range2MaxField.setEnabled(mode == 2);
        range2MinField.setEnabled(mode == 2);
        angleField.setEnabled(mode == 1 || mode == 2);
        velocityField.setEnabled(mode == 0);

        // Rewrites the combo selections under the same keys saveParameters has just written.
        parameters.string_put(strings[59], firstString);
        parameters.string_put(strings[40], secondString);
        broadcast(this, strings[41]);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /**
        Refresh the list of available choices for the input column
    */
    protected void refreshChoices()
    { try 
    {
        // The context refresh runs even before the editor exists; the early return then skips
        // combo updates because the combos are still unbuilt.
        RefractionContext.refresh();

        if (editorLayout == null)
            return;

        ArrayList<String> choices = null;

        // The first combo is filled from LayerFactory names for one table-entry category, only for
        // the refraction application type, and is sorted alphabetically.
        if (AppType.isRefraction())
            choices = LayerFactory.listNames(strings[9]);

        Collections.sort(choices);

        firstCombo.setStringArray(choices);


        // The second combo gets every LayerFactory choice in the order returned, unsorted.
        choices = LayerFactory.allChoices();

        secondCombo.setStringArray(choices);

    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /** Handle actions. */
    @Override
    public void actionPerformed(ActionEvent event)
    { try 
    {
        // Pressing Enter in any text field saves all values and broadcasts the change.
        saveParameters(true);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /** Get parameters to be exposed from the editor widget if desired */
    @Override
    public void getParametersFromWidget()
    { try 
    {
        // Saves without broadcasting, so pulling parameters from the widget does not notify
        // listeners.
        saveParameters(false);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /** Function to save parameters */
    public void saveParameters(boolean granularity)
    { try 
    {
        // Without an editor there are no fields to read, so stored parameters stay as they are.
        if (editorLayout == null)
            return;

        String firstString = firstCombo.getSelectedString();
        String secondString = secondCombo.getSelectedString();

        // The mode is stored as the selector's zero-based index.
        parameters.int_put(strings[7], modeSelector.getSelectedIndex());
        parameters.string_put(strings[59], firstString);
        parameters.string_put(strings[40], secondString);
        // Each field is parsed by Tools_Widget.extractDouble with three numeric arguments chosen
        // per field, for example 50, 5 and 90 for the angle field.
        parameters.double_put(strings[57], Tools_Widget.extractDouble(range2MinField, 500., 200., 1000.));
        parameters.double_put(strings[8], Tools_Widget.extractDouble(range2MaxField, 500., 200., 3000.));
        parameters.double_put(strings[37], Tools_Widget.extractDouble(range1MinField, 500., 200., 1000.));
        parameters.double_put(strings[29], Tools_Widget.extractDouble(range1MaxField, 500., 200., 3000.));
        parameters.double_put(strings[39], Tools_Widget.extractDouble(angleField, 50., 5., 90.));
        parameters.double_put(strings[6], Tools_Widget.extractDouble(velocityField, 500., 200., 1000.));
        parameters.double_put(strings[42], Tools_Widget.extractDouble(offsetField, 1000., 1000., 3000.));
        parameters.double_put(strings[24], Tools_Widget.extractDouble(timeField, 5000., 1000., 30000.));
        parameters.double_put(strings[44], Tools_Widget.extractDouble(noiseField, 10., 0., 100.));

        // Only interactive saves (true) notify listeners; saves made by the framework or by work
        // are silent.
        if (granularity)
            broadcast(this, strings[60]);
    } catch (Exception ex) { ExceptionMonitor.add(ex); } }

    /**
        Whether this worker has an editor widget
        
        @return Return true if we have an editor widget
    */
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    /**
        Return the edit widget
    */
    @Override
    public JComponent editorWidget() throws Exception
    { try 
    {
        // The widget is built once; later calls return the same object, and methods that touch
        // fields guard on editorLayout being null.
        if (editorLayout == null)
            {
            editorLayout = LinearLayoutWidget.vert(3, null);

            double offset = parameters.double_get(strings[42], 1000.);
            offsetField = new JTextField(Double.toString(offset));
            offsetField.addActionListener(this);
            editorLayout.addHorzPair(new JLabel(strings[16]), 0, offsetField, 10);

            // Restores the saved mode, defaulting to index 0 (fixed velocity).
            int mode = parameters.int_get(strings[7], 0);
            modeSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Horizontal,
                                        strings[31], strings[22], strings[38], strings[12]);
            modeSelector.setSelectedIndex(mode);
            editorLayout.addComponent(modeSelector, 0);
            modeSelector.getListener().addListener(this);

            // Reads the index back from the selector so the enabled states below follow what the
            // selector actually shows.
            mode = modeSelector.getSelectedIndex();

            // Rows are filled in the order of the row counter, so the label order below is the
            // on-screen order.
            GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(0, 0);

            int row = 0;

            double range = parameters.double_get(strings[37], 500.);
            range1MinField = new JTextField(Double.toString(range));
            range1MinField.addActionListener(this);
            range1MinField.setEnabled(mode == 1);

            range = parameters.double_get(strings[29], 500.);
            range1MaxField = new JTextField(Double.toString(range));
            range1MaxField.addActionListener(this);
            range1MaxField.setEnabled(mode == 1);

            range = parameters.double_get(strings[8], 500.);
            range2MaxField = new JTextField(Double.toString(range));
            range2MaxField.addActionListener(this);
            range2MaxField.setEnabled(mode == 2);

            range = parameters.double_get(strings[57], 500.);
            range2MinField = new JTextField(Double.toString(range));
            range2MinField.addActionListener(this);
            range2MinField.setEnabled(mode == 2);


            double angle = parameters.double_get(strings[39], 50.);
            angleField = new JTextField(Double.toString(angle));
            angleField.addActionListener(this);
            angleField.setEnabled(mode == 1 || mode == 2);

            gridLayout.addSimple(row++, new JLabel(strings[50]), range1MinField);
            gridLayout.addSimple(row++, new JLabel(strings[28]), range1MaxField);
            gridLayout.addSimple(row++, new JLabel(strings[17]), range2MaxField);
            gridLayout.addSimple(row++, new JLabel(strings[62]), range2MinField);
            gridLayout.addSimple(row++, new JLabel(strings[0]), angleField);


            double velocity = parameters.double_get(strings[6], 500.);
            velocityField = new JTextField(Double.toString(velocity));
            velocityField.addActionListener(this);
            velocityField.setEnabled(mode == 0);

            gridLayout.addSimple(row++, new JLabel(strings[52]), velocityField);

            // Both combos fall back to the same table entry; the preferred choice is set before
            // refreshChoices fills the lists.
            String firstPreferred = parameters.string_get(strings[59], strings[35]);
            String secondPreferred = parameters.string_get(strings[40], strings[35]);

            firstCombo = new ComboStringListWrapper();
            firstCombo.listener().addListener(this);
            firstCombo.setPreferredSelected(firstPreferred);

            secondCombo = new ComboStringListWrapper();
            secondCombo.listener().addListener(this);
            secondCombo.setPreferredSelected(secondPreferred);

            
            gridLayout.addSimple(row++, new JLabel(strings[46]), firstCombo);
            gridLayout.addSimple(row++, new JLabel(strings[13]), secondCombo);

            double time = parameters.double_get(strings[24], 5000.);
            // The noise value defaults to 0 here.
            double noise = parameters.double_get(strings[44], 0.);
            timeField = new JTextField(Double.toString(time));
            noiseField = new JTextField(Double.toString(noise));
            timeField.addActionListener(this);
            noiseField.addActionListener(this);

            gridLayout.addSimple(row++, new JLabel(strings[11]), timeField);
            gridLayout.addSimple(row++, new JLabel(strings[51]), noiseField);

            // Fills both combos now that they exist.
            refreshChoices();

            editorLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
            // Subscribing here means column changes refresh the combos only after the editor has
            // been built.
            Messenger.singleton().addListener(this);

            // Copies the initial widget values into the parameters without broadcasting.
            getParametersFromWidget();
            }

        return editorLayout;

    } catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; } }

    /**
        Actually does the work (virtual function)
        
        @param ensemble
            The ensemble to do work on
    */
    protected void work(Ensemble ensemble) throws Exception
    { try 
    {
        // Stored before the trace check so outputValid reports true even for an empty ensemble.
        this.ensemble = ensemble;

        // An empty ensemble is passed on unchanged.
        if(ensemble.traceCount() < 1)
            return;

        // Syncs parameters from the editor when it exists, silently.
        saveParameters(false);

        if (offsetRange == null)
            offsetRange = LayerFactory.getRange(strings[56], true, true);

        if (angleRange == null)
            angleRange = LayerFactory.getRange(strings[4], true, true);

        // Mode 1 ramps velocity over the averaged Y value, mode 2 over the averaged X value; any
        // other mode keeps the fixed velocity.
        int mode = parameters.int_get(strings[21], 0);
        double max2 = parameters.double_get(strings[53], 500.);
        double min2 = parameters.double_get(strings[3], 500.);
        double min1 = parameters.double_get(strings[36], 500.);
        double max1 = parameters.double_get(strings[33], 500.);
        double offsetAngle = parameters.double_get(strings[61], 50.);

        // taper offset angle
        double taper = Math.max(.1, offsetAngle * .01);
        // The taper is offsetAngle percent clamped to 0.1..0.9; 50 gives 0.5.
        taper = Math.min(taper, .9);

        double range = offsetRange.range();
        double taperRange = taper * range;
        // The ramp covers the middle taper fraction of the range: a 0..1000 range with taper 0.5
        // gives margin 250, so minR1 250 and maxR1 750.
        double margin = (range - taperRange) / 2.;
        double minR1 = offsetRange.rangeMin() + margin;
        double maxR1 = offsetRange.rangeMax() - margin;
        // Line through (minR1, min1) and (maxR1, max1): with min1 500 and max1 1000 over 250..750,
        // deltaR1 is 1 and offset1 is 250, so 500 maps to 750.
        double deltaR1 = (max1 - min1) / (maxR1 - minR1);
        double offset1 = min1 - deltaR1 * minR1;

        double minR2 = 0;
        double maxR2 = 0;
        // Mode 2 replaces the slope and intercept with ones for the angle range and the second
        // bounds; minR1 and maxR1 keep their offset-range values.
        if (mode == 2)
            {
            range = angleRange.range();
            taperRange = taper * range;
            margin = (range - taperRange) / 2.;
            minR2 = angleRange.rangeMin() + margin;
            maxR2 = angleRange.rangeMax() - margin;
            deltaR1 = (max2 - min2) / (maxR2 - minR2);
            offset1 = min2 - deltaR1 * minR2;
            }
            
        // average paired header values
        int sourceXIndex = ensemble.dictionary().getEntryIndex(strings[47],
                                strings[43]);

        // Looks up paired coordinate entries; each source value below becomes the midpoint of its
        // pair.
        int sourceYIndex = ensemble.dictionary().getEntryIndex(strings[27],
                                strings[55]);

        int sx1Index = ensemble.dictionary().getEntryIndex(strings[5],
                                strings[58]);

        int sy1Index = ensemble.dictionary().getEntryIndex(strings[20],
                                strings[1]);

        int sx2Index = ensemble.dictionary().getEntryIndex(strings[25],
                                strings[58]);

        int sy2Index = ensemble.dictionary().getEntryIndex(strings[2],
                                strings[1]);

        for(int tidx = 0; tidx < ensemble.traceCount(); ++tidx)
            {
            EnsembleTrace trace = ensemble.trace(tidx);
            double sy1 = trace.header().getDouble(sy1Index);
            double sy2 = trace.header().getDouble(sy2Index);
            // Midpoint of the pair, for example 100 and 300 give 200.
            double sy = .5 * (sy1 + sy2);
            trace.header().putDouble(sourceYIndex, sy);

            double sx1 = trace.header().getDouble(sx1Index);
            double sx2 = trace.header().getDouble(sx2Index);
            double sx = .5 * (sx1 + sx2);
            trace.header().putDouble(sourceXIndex, sx);
            }

        double time = parameters.double_get(strings[10], 1000.);
        double velocity = parameters.double_get(strings[14], 500.);

        double goalDt = 4.;
        // Sample count rounded to nearest: time 1000 with 4-unit steps gives 250 samples.
        int trim = (int)(time / goalDt + .5);

        double noiseTime = parameters.double_get(strings[34], 5000.);
        double noise = parameters.double_get(strings[48], 0.);
        // Combined with offset squared below, noise 10, noise time 5000 and offset 1000 shift the
        // pulse by 10 / 25e6 * 1e6 = 0.4.
        double noiseScale = noise/(noiseTime * noiseTime);

        String xColumn = parameters.string_get(strings[18], "");
        String zColumn = parameters.string_get(strings[15], strings[30]);

        // One buffer is shared by all traces and every sample is rewritten on each pass.
        float[] data0 = new float[trim];

        int indexSX1 = ensemble.dictionary().getEntryIndex(strings[2],
                                                        xColumn);
        int indexSY1 = ensemble.dictionary().getEntryIndex(strings[20],
                                                        xColumn);

        int indexSX2 = ensemble.dictionary().getEntryIndex(strings[2],
                                                        zColumn);
        int indexSY2 = ensemble.dictionary().getEntryIndex(strings[20],
                                                        zColumn);

        int indexOffset = ensemble.dictionary().getEntryIndex(strings[27],
                                                        strings[49]);

        // Fixed pulse constants: freq sets the cosine period and dt scales times to the wavelet's
        // units.
        float freq = (float).007;
        double dt = .001;

        for(int tidx = 0; tidx < ensemble.traceCount(); ++tidx)
            {
            EnsembleTrace trace = ensemble.trace(tidx);

            double sx1 = trace.header().getDouble(indexSX1);
            double sy1 = trace.header().getDouble(indexSY1);
            double sx2 = trace.header().getDouble(indexSX2);
            double sy2 = trace.header().getDouble(indexSY2);
            double offset = trace.header().getDouble(indexOffset);

            double timefactor = noiseScale * offset * offset;

            // taperOffset
            if (mode == 2)
                {
                offset = trace.header().getDouble(sourceXIndex);
                // Values at or below minR2 take min2, at or above maxR2 take max2, and values
                // between follow the line; the last test overrides at the exact endpoints with the
                // same values.
                if (offset <= minR2)
                    velocity = min2;

                if (offset >= maxR2)
                    velocity = max2;

                if (offset >= minR2 && offset <= maxR2)
                    {
                    velocity = deltaR1 * offset + offset1;
                    }
                }

            // offset range
            if (mode == 1)
                {
                // Same clamped ramp as mode 2, but over the averaged Y value with the first
                // bounds.
                offset = trace.header().getDouble(sourceYIndex);
                if (offset <= minR1)
                    velocity = min1;

                if (offset >= maxR1)
                    velocity = max1;

                if (offset >= minR1 && offset <= maxR1)
                    {
                    velocity = deltaR1 * offset + offset1;
                    }
                }

            // Outside modes 1 and 2 the velocity stays at the value read before the loop for every
            // trace.
            for(int idx=0; idx<trim; ++idx)
                {
                data0[idx] = 0;

                // t0 does not depend on idx, so the pulse peaks where idx * 4 is nearest t0; t0
                // 750 peaks near sample 187 or 188, and sample 100 is 0.35 away.
                double t0 = velocity + sx1 + sy1;
                t0 += timefactor;
                float d = (float)Math.abs(dt * t0 - idx * dt * goalDt);

                // strange wavelet
                float b = (float)(Math.cos(d / freq) * Math.exp(0. - d / 0.012f));

                float absOffset = (float)(sy2 + sx2);
                // Math.random is in [0, 1), so n lies in (-absOffset, absOffset], scaled by the
                // sum of the second pair.
                float n = absOffset * 2.f * (.5f - (float)Math.random());
                // Pulse and noise are scaled together by 100.
                data0[idx] += 100.f * (b + n);
                }
  
            // Each trace gets trim samples starting at coordinate 0 with spacing goalDt.
            trace.data().insertArray(data0, trim);
            trace.data().setFirstSampleCoord(0.f);
            trace.data().setSampleInterval((float)goalDt);
            }

        return;

    } catch (Exception ex) { ExceptionMonitor.add(ex); success = false; errorMessage = ex.getMessage(); } }

    /** Number of outputs */
    public int outputCount()
    {
	// Only index 0 is a real output.
	return 1;
    }

    /** True iff ouput i is valid to retrieve */
    public boolean outputValid(int i) throws Exception
    {
        // True once work has stored an ensemble, even one it left unchanged.
        if (i == 0)
            return ensemble != null;

        return false;
    }

    /** Name for output i */
    public String outputName(int i) throws Exception
    {
    // Index 0 has its own name; any other index gets another table entry.
    if (i == 0)
        return strings[26];

    return strings[23];
    }

    /** Output retrieval */
    @Override
    public Ensemble output(int i) throws Exception
    {
    // Returns the same ensemble object passed to work, whose trace headers and data were changed
    // in place.
    if (i == 0)
        return ensemble;

    return null;
    }

    /**
        The editor is not reloaded from the parameters.
    */
    public void reloadEditorWidgetFromParams()
    {
    }

}

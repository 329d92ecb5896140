/*
 * Gives every trace of an ensemble a shot and receiver position on a straight line, using six
 * numbers kept in the worker parameters. The editor's six text fields feed those parameters
 * through getParametersFromWidget. work reads them back with the same defaults and writes SHOT X/Y
 * and RECEIVER X/Y header entries for each trace. It then has
 * Tools_Ensemble.computeAzimuthAndOffset derive the rest. The processed ensemble is held in a
 * field and handed out as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Line geometry for a record without one: receiver n of the spread lies (n - 1) receiver intervals from the first
 * receiver along the line azimuth (n from the header TRACE CHANNEL, else the trace number); the shot is at the given
 * position. Writes the shot and receiver positions, the offsets and the azimuths.
 */
public class GeometryAssign extends EnsembleWorker_Base implements ActionListener {
    /**
     * Null until work runs, so outputValid reports no output before the first ensemble; after that
     * it holds the last ensemble processed.
     */
    protected Ensemble ensemble = null;
    protected LinearLayoutWidget editorLayout;
    /**
     * One field for each entry of KEYS, in the same order. KEYS, DEFAULTS and fields share the
     * index, so a new key also needs a default at the same place.
     */
    protected JTextField[] fields;

    public static final String CHANNEL = "CHANNEL";
    public static final String[] KEYS = { "Shot X", "Shot Y", "First receiver X", "First receiver Y", "Receiver interval", "Line azimuth (degrees)" };
    /**
     * Index-aligned with KEYS: the default receiver interval is 5 and the default azimuth is 90
     * degrees.
     */
    protected static final double[] DEFAULTS = { 0.0, 0.0, 0.0, 0.0, 5.0, 90.0 };

    public GeometryAssign() {
        try {
            name = "Geometry";
            category = "Assign line geometry";
            label = "Assign line geometry";
            description = "Shot and receiver positions of a record from the spread layout";
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return "GeometryAssign";
    }

    /**
     * Enter in any field stores all six values. The broadcast always names the first key,
     * whichever field fired.
     */
    public void actionPerformed(ActionEvent event) {
        try {
            getParametersFromWidget();
            broadcast(this, KEYS[0]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Does nothing until the editor has been built. Each value goes through
     * Tools_Widget.extractDouble with its key's default and the bounds -1e9 and 1e9.
     */
    public void getParametersFromWidget() {
        try {
            if (editorLayout == null) return;
            for (int i = 0; i < KEYS.length; i++)
                parameters.double_put(KEYS[i], Tools_Widget.extractDouble(fields[i], DEFAULTS[i], -1.0e9, 1.0e9));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean hasEditorWidget() {
        return true;
    }

    /**
     * Builds the panel once and reuses it. The fields load from the stored parameters only after
     * all of them exist, because reloadEditorWidgetFromParams touches every index.
     */
    public JComponent editorWidget() throws Exception {
        try {
            if (editorLayout == null) {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
                fields = new JTextField[KEYS.length];
                for (int i = 0; i < KEYS.length; i++) {
                    fields[i] = new JTextField();
                    fields[i].addActionListener(this);
                    grid.addSimple(i, new JLabel(KEYS[i]), fields[i]);
                }
                reloadEditorWidgetFromParams();
                editorLayout.addStretch(10);
            }
            return editorLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams() {
        // Before the editor is built there are no fields to fill.
        if (fields == null) return;
        for (int i = 0; i < KEYS.length; i++) fields[i].setText(Double.toString(parameters.double_get(KEYS[i], DEFAULTS[i])));
    }

    protected void work(Ensemble ens) throws Exception {
        try {
            ensemble = ens;
            double[] v = new double[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) v[i] = parameters.double_get(KEYS[i], DEFAULTS[i]);
            // Sine feeds X and cosine feeds Y, so the azimuth turns clockwise from +Y: 0 degrees
            // runs along +Y and 90 along +X.
            double azimuth = Math.toRadians(v[5]);

            // A negative index means the trace table has no CHANNEL entry; each trace is then
            // numbered by its position, starting at 1.
            int channel = ens.dictionary().getEntryIndex(Tools_Ensemble.TRACE, CHANNEL);
            int sx = ens.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
            int sy = ens.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
            int rx = ens.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
            int ry = ens.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);
            for (int i = 0; i < ens.traceCount(); i++) {
                EnsembleTrace trace = ens.trace(i);
                int number = (channel >= 0) ? trace.header().getInt(channel) : i + 1;
                // With the defaults, channel 3 lies (3 - 1) * 5 = 10 along azimuth 90 degrees.
                // That gives receiver X = first X + 10 and receiver Y = first Y + 10 * cos(90°),
                // which is zero up to rounding. A channel of 0 puts the receiver one interval
                // behind the first.
                double distance = (number - 1) * v[4];
                trace.header().putDouble(sx, v[0]);
                trace.header().putDouble(sy, v[1]);
                trace.header().putDouble(rx, v[2] + distance * Math.sin(azimuth));
                trace.header().putDouble(ry, v[3] + distance * Math.cos(azimuth));
            }
            // Runs after all positions are written, since the offsets and azimuths are computed
            // from them.
            Tools_Ensemble.computeAzimuthAndOffset(ens);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            // Failure is reported through success and errorMessage rather than thrown. Because
            // ensemble is already set, outputValid still reports an output.
            success = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        return index == 0 && ensemble != null;
    }

    public String outputName(int index) throws Exception {
        return (index == 0) ? "Geometry" : "";
    }

    public Ensemble output(int index) throws Exception {
        return (index == 0) ? ensemble : null;
    }
}

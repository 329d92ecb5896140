/*
 * Shows a map panel with a numeric entry field and a run button. Pressing the button reads the
 * value and computes a time for every bin of the shared bin geometry from the moveout trend of the
 * RefractionContext singleton. The results go into the geometry's value grid, and the map is then
 * redrawn from that geometry plus two named layers.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RefractionMapWidget extends LinearLayoutWidget implements ActionListener {
    protected PlotPanel mapWidget = new PlotPanel(false);
    protected JTextField valueField;
    protected JButton runButton;
    private static final String[] STRINGS;

    // texts are stored XOR-encoded in length-prefixed segments
    static {
        String[] strings = new String[5];
        int count = decodeSegments("", '\f', 85, strings, 0);
        decodeSegments("", '\t', 112, strings, count);
        STRINGS = strings;
    }


    public RefractionMapWidget() {
        super(Direction.Vertical, 0, null);

        // build value entry
        valueField = new JTextField(STRINGS[2]);
        try {
            LinearLayoutWidget layout1 = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
            layout1.addComponent(new JLabel(STRINGS[0]), 0);
            valueField.setMinimumSize(new Dimension(200, 20));
            valueField.setPreferredSize(new Dimension(200, 20));
            layout1.addComponent(valueField, 0);
            // Registers this widget as the button's listener, so a click runs actionPerformed.
            runButton = layout1.createButton(STRINGS[3], this, 0);
            layout1.addStretch(10);

            // build map widget
            addComponent(mapWidget, 10);
            mapWidget.getCanvas().resetView();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    /**
     * Returns null whenever the context lookup throws, after the exception is reported.
     */
    protected DatabaseConnection getDataSource() {
        DatabaseConnection dataSource = null;
        try {
            dataSource = RefractionContext.getInstance().getDatabase();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return dataSource;
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // endThread is read once, so the test in the loop gives the same answer on each pass: a
        // zero flag returns before any time is computed and leaves the map as it was.
        int endThread = Counter.Flags.mapFlag();

        try {
            // get inputs
            double value = Tools_Widget.extractDouble(valueField, 1000.0d, 1.0d, 30000.0d);

            // get data
            RefractionContext refractionContext = RefractionContext.getInstance();
            BinGeometry binGeometry = refractionContext.getBinGeometry();
            // Times are written into this array, indexed [inline][crossline], using the easting
            // and northing of each bin.
            float[][] times = binGeometry.getValues();

            for (int inline=0; inline < binGeometry.numInline(); inline++) {
                if (endThread == 0) {
                    return;
                }
                for (int crossline = 0; crossline < binGeometry.numCrossline(); crossline++) {
                    double easting = binGeometry.getX(inline, crossline);
                    double northing = binGeometry.getY(inline, crossline);
                    times[inline][crossline] = refractionContext.getMoveoutTrend().getTime(easting, northing, (float) value, true);
                }
            }

            // display data
            mapWidget.getCanvas().clearLayers();
            mapWidget.getCanvas().addLayer(binGeometry, -9999);
            mapWidget.getCanvas().addLayer(LayerFactory.createLayer(STRINGS[1]), -9999);
            mapWidget.getCanvas().addLayer(LayerFactory.createLayer(STRINGS[4]), -9999);
            mapWidget.getCanvas().getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
            mapWidget.getCanvas().refresh();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    /**
     * Same segment splitting as in the project table widget: the first length comes from
     * firstLength, each later one from the char in front of its segment, and the next free index
     * in target is returned.
     */
    private static int decodeSegments(String data, char firstLength, int key, String[] target, int count) {
        int length = data.length();
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            if (length == 0) break;
            target[count++] = decodeSegment(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= length) {
                return count;
            }
            segmentLength = data.charAt(position);
            position++;
        }
        return count;
    }


    /**
     * XOR with key ^ masks[index % 7]; with key 85, index 7 uses masks[0], which is 110, and 85 ^
     * 110 is 59.
     */
    private static String decodeSegment(String segment, int key) {
        int[] masks = {110, 5, 41, 62, 14, 10, 16};
        char[] chars = segment.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        }
        return new String(chars).intern();
    }


}

/*
 * Builds a horizontal split pane that maps rows of one database table: the left side holds a
 * settings panel and the right side holds a PlotPanel. Refresh reads the table's column names into
 * four combos. Run formats a query from the chosen columns and the optional filter, loads the
 * result, and draws it as a PointLayer of filled ovals. Once a run has reached the drawing step,
 * clicks on the map are turned into a point index by that layer and broadcast through Messenger.
 * Every method catches its own exceptions and reports them to ExceptionMonitor instead of
 * throwing.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Display.AxisDirection;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Shared.SectionPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Handles its own button clicks and map-click events, so the same instance is registered as the
 * listener on the buttons, the combos and the click handler.
 */
public class MapQuerySplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

    public String tableName;
    protected boolean isSourceMode = false;
    protected RefractionContext refractionProject;
    protected DatabaseConnection dataSource;

    /**
     * Holds the column names from the last successful loadColumns, and the same list backs all
     * four combos.
     */
    protected ArrayList<String> columnNames = null;
    /**
     * Holds the result of the last run, and is null before any run or after a failed one.
     */
    protected Table_Abstract resultTable = null;
    /**
     * Holds the layer from the last run; handleGenericObjectListener uses it to turn a click into
     * a row index and ignores clicks while it is null.
     */
    protected PointLayer shotPaintable;


    protected PlotPanel mapPanel = new PlotPanel(false);
    /**
     * Events from this handler are recognised by identity in handleGenericObjectListener.
     */
    protected ClickHandler mapEventHandler = new ClickHandler(1);
    protected SectionPanel settingsPanel = new SectionPanel();

    protected ComboStringListWrapper firstCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper thirdCombo = new ComboStringListWrapper();

	/**
	 * These initializers read stringTable safely because the static block runs at class
	 * initialization, before any instance field is set.
	 */
	protected JButton refreshButton = new JButton(stringTable[4]);
	protected JButton runButton = new JButton(stringTable[0]);
	protected JCheckBox basemapCheckBox = new JCheckBox(stringTable[9]);

    protected JCheckBox filterCheckBox = new JCheckBox(stringTable[12]);
    protected ComboStringListWrapper filterCombo = new ComboStringListWrapper();
    protected JTextField minValueField = new JTextField(stringTable[14]);
    protected JTextField maxValueField = new JTextField(stringTable[8]);

    public MapQuerySplitPane(DatabaseConnection dataSource, String tableName, RefractionContext refractionProject) {
        super(HORIZONTAL_SPLIT);
        try {
            this.dataSource = dataSource;
            this.refractionProject = refractionProject;
            this.tableName = tableName;

            // The flag is true when the table name matches stringTable[1] or stringTable[11],
            // ignoring case. A null tableName throws here, so neither side component is set and no
            // columns are loaded; the exception only reaches ExceptionMonitor.
            this.isSourceMode = tableName.equalsIgnoreCase(stringTable[1])
                                     || tableName.equalsIgnoreCase(stringTable[11]);
            this.setRightComponent(mapPanel);
            this.setLeftComponent(settingsPanel);
            settingsPanel.addSection(stringTable[2], buildControlPanel());
            // Runs after the panels exist so the combos are filled before the user can press Run.
            loadColumns();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Returns null if building fails, and that null is then passed on to controlBox.addComponent
     * in buildControlPanel.
     */
    protected JComponent buildFilterPanel() {
        try {
            LinearLayoutWidget filteringBox = new LinearLayoutWidget(Direction.Vertical, 0, stringTable[15]);
            filteringBox.addComponent(filterCheckBox, 0);
            filterCheckBox.setSelected(false);

            LinearLayoutWidget columnBox = filteringBox.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            columnBox.createLabel(stringTable[19], 2, 0);
            columnBox.addComponent(filterCombo, 10);
            filteringBox.createLabel(stringTable[16], 2, 0);
            LinearLayoutWidget rangeBox = filteringBox.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            rangeBox.addComponent(minValueField, 10);
            rangeBox.createLabel(stringTable[17], 2, 0);
            rangeBox.addComponent(maxValueField, 10);

            Tools_FontChanger.changeSizeOfFont(filteringBox, -2, null, true);
            return filteringBox;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    /**
     * Lays out, top to bottom: refresh button, labelled grid of the three column combos, filter
     * section, basemap checkbox, run button, then a stretch that pushes everything upward.
     */
    protected JComponent buildControlPanel() {
        try {

        	// Listeners
            firstCombo.listener().addListener(this);
            secondCombo.listener().addListener(this);
            thirdCombo.listener().addListener(this);
            LinearLayoutWidget controlBox = new LinearLayoutWidget(Direction.Vertical, 3, null);
            
    		// Buttons
            controlBox.addComponent(refreshButton, 0); refreshButton.addActionListener(this);
            GridLayoutWidget comboBox = controlBox.createGridLayoutWidget(0, stringTable[21], 0);
            // Combo section 
            int row=0;
            comboBox.addComponent(new JLabel(stringTable[18]), row, 0, 1.0, 0.0);
            comboBox.addComponent(firstCombo, row, 1, 1.0, 10.0); row++;
            comboBox.addComponent(new JLabel(stringTable[7]), row, 0, 1.0, 0.0);
            comboBox.addComponent(secondCombo, row, 1, 1.0, 10.0); row++;
            comboBox.addComponent(new JLabel(stringTable[3]), row, 0, 1.0, 0.0);
            comboBox.addComponent(thirdCombo, row, 1, 1.0, 10.0);
            Tools_FontChanger.changeSizeOfFont(comboBox, -2, null, true);

            controlBox.addComponent(buildFilterPanel(), 0);
            controlBox.addComponent(basemapCheckBox, 0);

            // Buttons
            controlBox.addComponent(runButton, 0); runButton.addActionListener(this);

            controlBox.addStretch(10);
            return controlBox;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }
    /**
     * Dispatches by source identity; any other source is ignored.
     */
    public void actionPerformed(ActionEvent e)  {
        try {
            if (e.getSource() == refreshButton) {
                loadColumns();
            } else if (e.getSource() == runButton) {
                updateMap();
            }
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }
    public void handleGenericObjectListener(Object source, Object arg) {
        try {
            if(source == mapEventHandler) {
                if(shotPaintable != null) {
                    // The click position comes from the handler's screenX and screenY fields, and
                    // the layer maps it to a row index of resultTable.
                    int shotIndex = shotPaintable.findIndex(mapEventHandler.screenX, mapEventHandler.screenY);
                    // Only a table named like stringTable[5] (ignoring case) broadcasts a shot
                    // selection; every other table name broadcasts a receiver selection with the
                    // same index.
                    if(tableName.equalsIgnoreCase(stringTable[5])) {
                        Messenger.broadcastShotSelected(this, shotIndex);
                    } else {
                        Messenger.broadcastReceiverSelected(this, shotIndex);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected void updateMap() {
        try {
            // Both fields are cleared before anything can fail, so a failed or early-ended run
            // leaves clicks ignored rather than pointing at an old layer.
            shotPaintable = null;
            resultTable = null;

            MapCanvas canvas = mapPanel.getCanvas();
            canvas.clearLayers();
            canvas.resetView();

            // With no columns loaded the method returns here, which leaves the canvas cleared and
            // empty.
            if(firstCombo.getItemCount() < 1) return;
            String xColumnName = firstCombo.getSelectedString();
            String yColumnName = secondCombo.getSelectedString();
            String valueColumnName = thirdCombo.getSelectedString();
            mapPanel.setXLabel(xColumnName);
            mapPanel.setYLabel(yColumnName);
            mapPanel.setTitle(valueColumnName);

            if (filterCheckBox.isSelected()) {
                String filterColumnName = filterCombo.getSelectedString();
                // The max call below passes minThreshold where this call passes -1e50, so the max
                // field's lower limit is whatever was read for the min.
                double minThreshold = Tools_Widget.extractDouble(minValueField, -9998.0, -1e50, 1e50);
                double maxThreshold = Tools_Widget.extractDouble(maxValueField, 100000.0, minThreshold, 1e50);
                // The template gets nine arguments: the three chosen columns, the table name with
                // the stringTable[13] suffix, the bare table name, then the filter column twice,
                // each followed by one threshold.
                String query = String.format(stringTable[20],
                        xColumnName,
                        yColumnName,
                        valueColumnName,
                        tableName + stringTable[13],
                        tableName,
                        filterColumnName,       // column
                        minThreshold,
                        filterColumnName,       // column
                        maxThreshold);
                resultTable = getDataSource().query(tableName, query, Pecos.EMPTY_CELL_TEXT);
            } else {
                // Without the filter the template gets only five arguments: the three columns, the
                // table name with the stringTable[10] suffix, and the bare table name.
                String query = String.format(stringTable[6],
                        xColumnName,
                        yColumnName,
                        valueColumnName,
                        tableName + stringTable[10],
                        tableName);
                resultTable = getDataSource().query(tableName, query, Pecos.EMPTY_CELL_TEXT);
            }

            if (basemapCheckBox.isSelected()) {
                canvas.getDisplay().setAxisDirection(AxisDirection.Basemap);
            } else {
                canvas.getDisplay().setAxisDirection(AxisDirection.Normal);
            }

            // Shot Symbols
            shotPaintable = new PointLayer();
            shotPaintable.visible  = true;
            shotPaintable.setTable(resultTable);
            shotPaintable.setXColumn(xColumnName);
            shotPaintable.setYColumn(yColumnName);
            shotPaintable.setLabelColumn(valueColumnName);
            shotPaintable.symbolSize = 5;
            shotPaintable.symbol = Java2D_PointSymbol.FilledOval;
            canvas.addLayer(shotPaintable, -9999);

            // The view is reset a second time now that the new layer is on the canvas.
            canvas.resetView();
            canvas.refresh();
            // The handler is attached only after the layer is set, so no click can be delivered
            // for this pane before shotPaintable exists.
            canvas.addHandler(mapEventHandler);
            mapEventHandler.addListener(this);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            resultTable = null;
        }
    }
    /**
     * If getColumnNames throws, the combos keep their previous lists.
     */
    protected void loadColumns() {
        try {
            columnNames = getDataSource().getColumnNames(tableName);
            firstCombo.setStringArray(columnNames);
            secondCombo.setStringArray(columnNames);
            thirdCombo.setStringArray(columnNames);
            filterCombo.setStringArray(columnNames);
        }catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Both loadColumns and updateMap reach the connection through this protected method, so a
     * subclass can override where data comes from.
     */
    protected DatabaseConnection getDataSource() {
        try {
            return dataSource;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

	private static final String[] stringTable;
	// Decodes the string table from two length-prefixed encoded blocks.
	static {
		String[] array = new String[22];
		int count = 0;
		String string = "";
		int length = string.length();
		// The first chunk length and key value come from these literals; every later chunk length
		// is read from the block itself.
		char chunkLength = 11;
		int offset = -1;
		int addValue = 109;
		boolean secondBlock = false;
		while (true) {
			if (length == 0) break;
			// offset starts at -1, so this increment makes the first chunk start at 0; after each
			// chunk it skips the length character that sits between chunks.
			offset++;
			char[] sArray = string.substring(offset, offset + chunkLength).toCharArray();
			for (int index = 0; index < sArray.length; index++) {
				int mask;
				// The key repeats every seven characters, and each mask is combined with addValue,
				// so one character is XORed with addValue ^ mask.
				switch (index % 7) {
					case 0: mask = 108; break;
					case 1: mask = 61; break;
					case 2: mask = 67; break;
					case 3: mask = 85; break;
					case 4: mask = 83; break;
					case 5: mask = 105; break;
					default: mask = 31; break;
				}
				sArray[index] = (char) (sArray[index] ^ (addValue ^ mask));
			}
			// Strings are stored in the order they are read, so array indexes follow the order of
			// the chunks across both blocks.
			array[count++] = new String(sArray).intern();
			offset += chunkLength;
			// When characters remain, the one at offset gives the next chunk's length and the loop
			// continues within the same block.
			if (offset < length) {
				chunkLength = string.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// After the first block is used up, decoding switches to the second block with its own
			// starting chunk length (55) and key value (71); the end of the second block stops the
			// loop.
			secondBlock = true;
			string = "";
			length = string.length();
			chunkLength = 55;
			offset = -1;
			addValue = 71;
		}
		stringTable = array;
	}
}

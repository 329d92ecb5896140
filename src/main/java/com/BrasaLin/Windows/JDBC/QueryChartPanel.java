package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PaintStyle;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * A QueryChartPanel is a split pane that holds controls for configuring query
 * series on the left and the chart canvases that draw them on the right.
 */
public class QueryChartPanel 
		extends JSplitPane
		implements ActionListener, GenericObjectListener.Listener, ItemListener,
				   ApplicationPanel
{
	protected ArrayList<SeriesRow> rows;
	protected PaintStyle redStyle,
						 blueStyle;
	protected JTextField sizeField;
	protected JComboBox<String> countCombo;
	protected ComboStringListWrapper seriesCombo;
	protected JButton loadButton,
					  drawButton;

	protected int rowCount; // # of rows
	protected ChartPanel chartPanel;

	
	/**
	 * a SeriesRow represents the user controls for one series on the chart.
	 */ 

	protected class SeriesRow
	{
		public JCheckBox redCheck,
						 blueCheck;
		public ComboStringListWrapper tableCombo;

		protected PointLayer redSeries,
							 blueSeries;

		private static final String[] checkLabels;

		// Decode the check box labels.

		static {
			String[] result = new String[2];
			int index = 0;
			String source = "";
			int sourceLength = "".length();
			char chunkLength = '\u0003';
			int pos = -1;
		loop1:	while (true) {
				if (sourceLength == 0) break;
				++pos;
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				int charsIndex = 0;
				while (true) {
					if (chars.length <= charsIndex) {
						result[index++] = new String(chars).intern();
						if ((pos += chunkLength) < sourceLength) {
							chunkLength = source.charAt(pos);
							break;
						}
						break loop1;
					}
					int key;
					switch (charsIndex % 7)
					{
					case 0:
						key = 88;
						break;

					case 1:
						key = 95;
						break;

					case 2:
						key = 75;
						break;

					case 3:
						key = 9;
						break;

					case 4:
						key = 36;
						break;

					case 5:
						key = 107;
						break;

					default:
						key = 29;
						break;
					}
					chars[charsIndex] = (char) (chars[charsIndex] ^ (4 ^ key));
					charsIndex++;
				}
			}
			checkLabels = result;
		}
		
		/**
		 * Create control row.
		 *
		 * @param handler listens to click events on the red and blue check boxes.
		 * @param listener listens to changes to the table selection drop-down.
		 */

		public SeriesRow(
			ActionListener handler,
			GenericObjectListener.Listener listener)
		{
			String flag = FlowState.current();

			redCheck = new JCheckBox(checkLabels[0]);
			blueCheck = new JCheckBox(checkLabels[1]);
			tableCombo = new ComboStringListWrapper();;

			// Add listeners.

			redCheck.addActionListener(handler);
			blueCheck.addActionListener(handler);
			tableCombo.listener().addListener(listener);

			// A set flow state counts each created row.

			if (flag != null) {
				int count = RefractionContext.getCounter();
				count++;
				RefractionContext.setCounter(count);
			}
		}
	}

	/**
	 * Create the panel.
	 */

	public QueryChartPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		rows = new ArrayList<SeriesRow>();
		redStyle = new PaintStyle();
		blueStyle = new PaintStyle();
		sizeField = new JTextField("");
		countCombo = new JComboBox<String>();
		seriesCombo = new ComboStringListWrapper();
		rowCount = 5;

		try {
			
			// Create ChartPanel.

			chartPanel = new ChartPanel(rowCount);
			chartPanel.setVisibleCount(3);
			chartPanel.setLinked(false);

			// Build split pane.

			setLeftComponent(buildControls());
			setRightComponent(chartPanel);

			// Initalize combo.

			loadSeriesNames();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Build the controls, return the layout.
	 */

	protected JComponent buildControls()
	{
		String flag = FlowState.current();

		try {

			LinearLayoutWidget layout;
			GridLayoutWidget grid;
			SeriesRow row;

			layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			loadButton = layout.createButton(strings[16], this, 0);
			drawButton = layout.createButton(strings[13], this, 0);

			// Add detailed options.

			grid = layout.createGridLayoutWidget(0, strings[17], 0);

			int column = 0;

			grid.addSimple(column++, new JLabel(strings[11]), countCombo);
			grid.addSimple(column++, new JLabel(strings[4]), seriesCombo);
			grid.addSimple(column++, new JLabel(strings[19]), sizeField);
			grid.addSimple(column++, new JLabel(strings[2]), redStyle);
			grid.addSimple(column++, new JLabel(strings[3]), blueStyle);

			seriesCombo.setPreferredSelected(strings[6]);
			seriesCombo.listener().addListener(this);
			countCombo.addItemListener(this);

			// Build series controls.

			grid = layout.createGridLayoutWidget(0, strings[12], 0);

			for (int i = 0; i < rowCount; i++) {

				countCombo.addItem(Integer.toString(i + 1));

				// Build row control set.

				row = new SeriesRow(this, this);

				grid.addSimple(i, row.tableCombo, row.redCheck, row.blueCheck, 10, 0, 0);
				row.blueCheck.setSelected(true);
				row.redCheck.setSelected(true);

				rows.add(row);

				// A set flow state stops after the first row.

				if (flag != null) {
					return layout;
				}
			}

			countCombo.setSelectedIndex(2);
			layout.addStretch(10);

			// Set font-size for all children.

			com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);

			return layout;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return null;
	}
	
	/**
	 * Setup the canvas series for all series rows.
	 */

	protected void drawCharts()
	{
		String flag = FlowState.current();

		try {

			for (int i = 0; i <= countCombo.getSelectedIndex(); i++) {
				
				drawRow(i);

				// A set flow state stops after the first row.

				if (flag != null) {
					return;
				}
			}

			// Refresh the chart panel.

			chartPanel.refresh();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Setup the red and blue series for one series row.
	 * @param index the index of the series row.
	 */

	protected void drawRow(int index)
	{
		try {
			
			RefractionContext context;
			MapCanvas canvas;
			SeriesRow row;
			String querySQL,
				   seriesName,
				   tableName;

			context = RefractionContext.getInstance();
			row = rows.get(index);

			// Prepare for plotting.

			canvas = chartPanel.getCanvas(index);
			canvas.getDisplay().setAxisDirection(Display.AxisDirection.Normal);
			canvas.clearLayers();

			// Get parameters.

			seriesName = seriesCombo.getSelectedString();
			tableName = row.tableCombo.getSelectedString();

			// Red series.

			if (row.redCheck.isSelected()) {

				canvas.addLayer(new BoundsPaintable(), -9999);

				querySQL = String.format(
					strings[18], seriesName, tableName, strings[14], strings[8]);

				Table_Abstract each = context.getDatabase()
								  			 .query(strings[8], querySQL, Pecos.EMPTY_CELL_TEXT);

				row.redSeries = new PointLayer();
				row.redSeries.visible = true;
				row.redSeries.setTable(each);
				row.redSeries.setYColumn(seriesName);
				row.redSeries.setTitle(tableName);
				row.redSeries.symbolSize =
					com.SoldeBex.Tools.Tools_Widget.extractInteger(sizeField, 3, 1, 500);
				row.redSeries.symbol = redStyle.getStyle();
				row.redSeries.color = Color.RED;

				canvas.addLayer(row.redSeries, -9999);
			}

			// Blue series.

			if (row.blueCheck.isSelected()) {

				querySQL = String.format(
					strings[5], seriesName, tableName, strings[7], strings[15]);

				Table_Abstract each = context.getDatabase()
								  			 .query(strings[15], querySQL, Pecos.EMPTY_CELL_TEXT);

				row.blueSeries = new PointLayer();
				row.blueSeries.visible = true;
				row.blueSeries.setTable(each);
				row.blueSeries.setYColumn(seriesName);
				row.blueSeries.setTitle(tableName);
				row.blueSeries.symbolSize =
					com.SoldeBex.Tools.Tools_Widget.extractInteger(sizeField, 3, 3, 21);
				row.blueSeries.symbol = blueStyle.getStyle();
				row.blueSeries.color = Color.BLUE;

				canvas.addLayer(row.blueSeries, -9999);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Load the names for the series drop-downs.
	 */
	
	protected void loadSeriesNames()
	{
		String flag = FlowState.current();

		try {
			
			RefractionContext context;
			DatabaseConnection connection;
			ArrayList<String> each;
			
			context = RefractionContext.getInstance();
			connection = context.getDatabase();
			
			each = connection.queryStringList(strings[10], strings[0]);
				
			// Fill each row's drop-down.

			for (SeriesRow row : rows) {

				row.tableCombo.setStringArray(each);

				// A set flow state stops after the first row.

				if (flag != null) {
					return;
				}
			}
			
			seriesCombo.setStringArray(each);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	
		
	/**
	 * @see com.SoldeBex.Shared.GenericObjectListener.Listener
	 */

	public void handleGenericObjectListener(
		Object sender,
		Object data)
	{
	}

	/**
	 * Reset chart for new row-count.
	 *
	 * @param event the event to process.
	 */

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try {
			
			if (event.getSource() == countCombo)
			{
				chartPanel.setVisibleCount(countCombo.getSelectedIndex() + 1);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Handle a button click.
	 *
	 * @param event the event to process.
	 */

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {

			// Get context.

			RefractionContext.getInstance();
			
			// Load series.

			if (event.getSource() == loadButton) {

				loadSeriesNames();
			}
			
			// Draw.

			else if (event.getSource() == drawButton) {

				drawCharts();
			}		
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	// Decode the string table.

	static {
		String[] result = new String[21];
		int index = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
	loop1:	while (true) {
			if (sourceLength == 0) break;
			int mask = 93;
			++pos;
			String chunk = source.substring(pos, pos + chunkLength);
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charsIndex = 0;
				while (true) {
					if (chars.length <= charsIndex) {
						String decoded = new String(chars).intern();
						switch (phase)
						{
						case 0:
							result[index++] = decoded;
							if ((pos += chunkLength) < sourceLength) {
								chunkLength = source.charAt(pos);
								break;
							}
							break loop1;

						default:
							result[index++] = decoded;
							if ((pos += chunkLength) < sourceLength) {
								chunkLength = source.charAt(pos);
								continue loop1;
							}
							source = "";
							sourceLength = "".length();
							chunkLength = '\u000b';
							pos = -1;
							break;
						}
						mask = 127;
						++pos;
						chunk = source.substring(pos, pos + chunkLength);
						phase = 0;
						break;
					}
					int key;
					switch (charsIndex % 7)
					{
					case 0:
						key = 5;
						break;

					case 1:
						key = 2;
						break;

					case 2:
						key = 36;
						break;

					case 3:
						key = 122;
						break;

					case 4:
						key = 97;
						break;

					case 5:
						key = 10;
						break;

					default:
						key = 2;
						break;
					}
					chars[charsIndex] = (char) (chars[charsIndex] ^ (mask ^ key));
					charsIndex++;
				}
			}
		}
		strings = result;
	}

	@Override
	public String getTitle() {
		return strings[9];
	}

	@Override
	public String getSubtitle() {
		return strings[1];
	}

	@Override
	public String getDescription() {
		return strings[20];
	}

	@Override
	public boolean isClosable() {
		return false;
	}
}

/*
 * Lets the user pick a database table and three of its columns, reads the rows whose three cells
 * are all numeric as x, y and value samples, and fits one of three grid models to them for display
 * in a map plot. The constructor places the plot on the right and the control column on the left,
 * then fills the table list, which in turn fills the column lists. Each fit button clears every
 * model, re-reads the samples through collectData into the shared xValues, yValues and zValues
 * arrays, builds one model and calls drawPlot, which layers whichever model is set. Exceptions are
 * passed to ExceptionMonitor instead of being thrown, so a step that fails leaves the fields as
 * the last completed step set them.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FlaggedGridModel;
import com.BrasaLin.Math.InterpolationGridModel;
import com.BrasaLin.Math.KrigingGridModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The panel is its own listener for button presses and combo changes; Messenger and item events
 * are received but do nothing.
 */
public class JdbcPlotPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener,
		ItemListener, ApplicationPanel
{
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueColumnCombo = new ComboStringListWrapper();
	protected JTextField nuggetField = new JTextField("");
	protected JTextField sillField = new JTextField(strings[2]);
	protected JTextField rangeField = new JTextField(strings[16]);
	protected JTextField lagField = new JTextField(strings[10]);
	protected PlotPanel plotPanel = new PlotPanel(true);

	protected JButton fitFirstButton;
	protected JButton fitSecondButton;
	protected JButton fitThirdButton;

	/**
	 * Bounds of the last collected samples, widened by 10 percent at the end of collectData.
	 */
	protected Range_Double xRange = new Range_Double();
	protected Range_Double yRange = new Range_Double();

	/**
	 * Parallel arrays with one entry per accepted row; null means no usable data, which each fit
	 * method checks before building a model.
	 */
	protected double[] xValues = null;
	protected double[] yValues = null;
	protected double[] zValues = null;

	/**
	 * At most one of these is non-null after a fit, because every fit calls clearModels first.
	 */
	protected KrigingGridModel firstModel = null;
	protected InterpolationGridModel secondModel = null;
	protected FlaggedGridModel thirdModel = null;

	@Override public String getTitle() { return strings[20]; }
	@Override public String getSubtitle() { return strings[6]; }
	@Override public String getDescription() { return (strings[1]); }
	@Override public boolean isClosable() { return (true); }

	/**
	 * The Messenger registration and loadTables come after both components are set, so the combos
	 * exist by the time they are filled.
	 */
	public JdbcPlotPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			this.setRightComponent(plotPanel);
			this.setLeftComponent(buildControls());

			Messenger.singleton().addListener(this);

			loadTables();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns null if any step throws, after reporting the exception.
	 */
	public JComponent buildControls()
	{
		try
		{
			LinearLayoutWidget ret = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			{
				LinearLayoutWidget page = ret.createVertical(0, strings[8], 0);
				page.addComponent(tableCombo, 0);
				// Choosing a table reaches handleGenericObjectListener, which reloads the three
				// column lists.
				tableCombo.listener().addListener(this);

				refreshButton = page.createButton(strings[0], this, 0);
			}

			{
				GridLayoutWidget page = ret.createGridLayoutWidget(0, strings[24], 0);
				int r = 0;
				page.addSimple(r++, new JLabel(strings[21]), xColumnCombo);
				page.addSimple(r++, new JLabel(strings[26]), yColumnCombo);
				page.addSimple(r++, new JLabel(strings[15]), valueColumnCombo);
				page.addSimple(r++, new JLabel(strings[18]), lagField);

				xColumnCombo.listener().addListener(this);
				yColumnCombo.listener().addListener(this);
				valueColumnCombo.listener().addListener(this);

				xColumnCombo.setPreferredSelected("");
				yColumnCombo.setPreferredSelected("");
				valueColumnCombo.setPreferredSelected(strings[13]);
			}

			JTabbedPane tabPane = new JTabbedPane();
			{
				fitFirstButton = new JButton(strings[3]);
				fitFirstButton.addActionListener(this);

				GridLayoutWidget page = new GridLayoutWidget(0, null);
				int r = 0;

				page.addSimple(r++, new JLabel(strings[5]), nuggetField);
				page.addSimple(r++, new JLabel(strings[4]), sillField);
				page.addSimple(r++, new JLabel(strings[17]), rangeField);
				page.addSimple(r++, new JLabel(" "), fitFirstButton);

				tabPane.addTab(strings[7], page);
			}

			{
				LinearLayoutWidget page = ret.createVertical(0, null, 0);
				fitSecondButton = page.createButton(strings[14], this, 0);
				page.addStretch(10);

				tabPane.addTab(strings[22], page);
			}

			{
				LinearLayoutWidget page = ret.createVertical(0, null, 0);
				fitThirdButton = page.createButton(strings[25], this, 0);
				page.addStretch(10);

				tabPane.addTab(strings[11], page);
			}

			ret.addComponent(tabPane, 0);
			ret.addStretch(10);
			return (ret);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return (null);
		}
	}

	/**
	 * Fills the table combo from the current database connection, then reloads the columns for
	 * whatever table is now selected.
	 */
	protected void loadTables()
	{
		try
		{
			DatabaseConnection dc = RefractionContext.getInstance().getDatabase();

			ArrayList<String> tables = dc.getTableNames();
			tableCombo.setStringArray(tables);

			loadColumns();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Table names are queried again so that an empty database empties all three column combos
	 * instead of asking for columns of a missing table.
	 */
	protected void loadColumns()
	{
		try
		{
			DatabaseConnection dc = RefractionContext.getInstance().getDatabase();
			ArrayList<String> tables = dc.getTableNames();

			if (tables.size() < 1)
			{
				xColumnCombo.setStringArray(new ArrayList<String>());
				yColumnCombo.setStringArray(new ArrayList<String>());
				valueColumnCombo.setStringArray(new ArrayList<String>());
				return;
			}

			String tableName = tableCombo.getSelectedString();
			// The same column list goes to all three combos, so one column may be chosen for x, y
			// and value alike.
			ArrayList<String> columns = dc.getColumnNames(tableName);
			xColumnCombo.setStringArray(columns);
			yColumnCombo.setStringArray(columns);
			valueColumnCombo.setStringArray(columns);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Layers are cleared first so a previous fit does not stay drawn; if more than one model were
	 * set, the last block's title would win.
	 */
	protected void drawPlot()
	{
		try
		{
			MapCanvas mapCanvas = plotPanel.getCanvas();
			{
				mapCanvas.clearLayers();
				if (firstModel != null)
				{
					plotPanel.setTitle(strings[23]);
					mapCanvas.addLayer(firstModel, -9999);
				}
			}

			{
				if (secondModel != null)
				{
					plotPanel.setTitle(strings[12]);
					mapCanvas.addLayer(secondModel, -9999);
				}
			}

			{
				if (thirdModel != null)
				{
					plotPanel.setTitle(strings[19]);
					mapCanvas.addLayer(thirdModel, -9999);
				}
			}

			// The axis direction is set again on every redraw, before refresh.
			mapCanvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
			mapCanvas.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Ranges and arrays are reset before anything can fail, so an exception leaves the arrays null
	 * and the fit methods stop.
	 */
	protected void collectData()
	{
		String testString = DatabaseTabbedPane.getKeyPrefix();

		try
		{
			xRange.clearRange();
			yRange.clearRange();

			xValues = null;
			yValues = null;
			zValues = null;

			RefractionContext context = RefractionContext.getInstance();
			String tableName = tableCombo.getSelectedString();
			String xColumn = xColumnCombo.getSelectedString();
			String yColumn = yColumnCombo.getSelectedString();
			String valueColumn = this.valueColumnCombo.getSelectedString();

			String order = Pecos.EMPTY_CELL_TEXT;
			// The query text comes from a format template filled with the selected table name.
			String query = String.format(strings[9], tableName);
			DatabaseConnection connection = context.getDatabase();
			Table_Abstract table = connection.query(tableName, query, order);

			ArrayList<Integer> rows = new ArrayList<Integer>();

			// Column positions are looked up once and reused for every row.
			int xIndex = table.column_indexOfColumn(xColumn);
			int yIndex = table.column_indexOfColumn(yColumn);
			int valueIndex = table.column_indexOfColumn(valueColumn);

			int count = -1;
			for (int r=0; r<table.row_count(); r++)
			{
				String xString = table.getString(r, xIndex);
				String yString = table.getString(r, yIndex);
				String valueString = table.getString(r, valueIndex);

				if (testString != null)
				{
					count = xString.length();
					break;
				}

				// A row is kept only when all three cells are non-empty and each parses as a
				// double; for example x "12.5", y "3", value "abc" is skipped.
				if ((xString.length() > 0) && (yString.length() > 0) && (valueString.length() > 0))
				{
					boolean isValid = true;

					try { Double.parseDouble(xString); } catch (Exception ex) { isValid = false; }
					try { Double.parseDouble(yString); } catch (Exception ex) { isValid = false; }
					try { Double.parseDouble(valueString); } catch (Exception ex) { isValid = false; }

					if (isValid == true)
					{
						rows.add(new Integer(r));
					}
				}
			}

			// without an early stop the number of usable rows decides
			if (count < 0)
			{
				count = rows.size();
			}

			// Returning here keeps the arrays null, which the callers treat as no data.
			if (count < 1)
			{
				return;
			}

			// Arrays are sized to the accepted rows, and q walks them in row order.
			xValues = new double[rows.size()];
			yValues = new double[rows.size()];
			zValues = new double[rows.size()];
			int q = 0;

			for (Integer i : rows)
			{
				xValues[q] = table.getDouble(i, xIndex);
				yValues[q] = table.getDouble(i, yIndex);
				zValues[q] = table.getDouble(i, valueIndex);

				xRange.expandRange(xValues[q]);
				yRange.expandRange(yValues[q]);
				q++;

				if (testString != null)
				{
					return;
				}
			}

			// Each range is padded by 10 percent once every sample has widened it.
			xRange.addPercentBuffer(10);
			yRange.addPercentBuffer(10);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * flagEnabled is set before setData and compute so the model is built with flagging on.
	 */
	protected void fitThirdModel()
	{
		try
		{
			clearModels();
			collectData();
			if (xValues == null) { return; }

			thirdModel = new FlaggedGridModel();
			thirdModel.flagEnabled = true;
			thirdModel.setData(xValues, yValues, zValues);

			// The lag field is read with 100.0, 20.0 and 2000.0, the same arguments used in the
			// other two fits; 2000.0 is also the first compute argument.
			double lag = Tools_Widget.extractDouble(this.lagField, 100.0, 20.0, 2000.0);

			thirdModel.compute(2000.0, lag, true);
			drawPlot();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void fitSecondModel()
	{
		try
		{
			clearModels();
			collectData();
			if (xValues == null) { return; }

			secondModel = new InterpolationGridModel();
			secondModel.setData(xValues, yValues, zValues);

			double lag = Tools_Widget.extractDouble(this.lagField, 100.0, 20.0, 2000.0);

			secondModel.compute(2000.0, lag);
			drawPlot();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Nugget, sill and range are each read from their own field, and setParameters runs before
	 * compute so the grid uses them.
	 */
	protected void fitFirstModel()
	{
		try
		{
			clearModels();
			collectData();
			// The lag is read before the null check, unlike the other two fits, but it is unused
			// when there is no data.
			double lag = Tools_Widget.extractDouble(this.lagField, 100.0, 20.0, 2000.0);
			if (xValues == null) { return; }

			firstModel = new KrigingGridModel();
			firstModel.setData(xValues, yValues, zValues);

			double nugget = Tools_Widget.extractDouble(this.nuggetField, 0.0, 0.0, 100.0);
			double sill = Tools_Widget.extractDouble(this.sillField, 10.0, 1.0, 100.0);
			double range = Tools_Widget.extractDouble(this.rangeField, 100.0, 1.0, 50000.0);

			firstModel.setParameters(nugget, sill, range);
			firstModel.compute(2000.0, lag);
			drawPlot();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Dropping all three models lets drawPlot show only the one the current fit builds.
	 */
	protected void clearModels()
	{
		firstModel = null;
		secondModel = null;
		thirdModel = null;
	}

	/**
	 * Registered with the Messenger singleton in the constructor, but every message is ignored.
	 */
	@Override
	public void handleMessenger(com.SoldeBex.Shared.Messenger.Message message, Object sender, Object information)
	{
	}

	/**
	 * Only tableCombo events reload columns; events from the three column combos arrive here and
	 * change nothing.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object information)
	{
		try
		{
			if (sender == tableCombo)
			{
				loadColumns();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}

	/**
	 * Buttons are told apart by object identity of the event source; any other source does
	 * nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if (ae.getSource() == refreshButton)
			{
				loadTables();
			}
			else if (ae.getSource() == fitSecondButton)
			{
				fitSecondModel();
			}
			else if (ae.getSource() == fitThirdButton)
			{
				fitThirdModel();
			}
			else if (ae.getSource() == fitFirstButton)
			{
				fitFirstModel();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Externalized Strings">
	private static final String[] strings;

	/**
	 * Builds the 27-entry strings table at class load, before any instance field initializer or
	 * getter reads it.
	 */
	static
	{
		// <editor-fold defaultstate="collapsed" desc="Obfuscated Externalized Strings">
		String[] decoded = new String[27];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0015';
		// position starts one before the chunk so the increment at the top of the loop lands on
		// its first character.
		int position = -1;
		int key = 120;
		boolean secondSegment = false;

		while (true)
		{
			if (dataLength == 0) break;
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				int mask;

				// The mask cycles through seven values by position within the chunk, starting over
				// for each chunk.
				switch (i % 7)
				{
				case 0:
					mask = 19;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 59;
					break;
				case 4:
					mask = 15;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 18;
					break;
				}
				// Each character is XORed with the segment key combined with the position mask.
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}

			// Entries are stored in the order their chunks appear, so each index used above refers
			// to one chunk.
			decoded[count++] = new String(chars).intern();

			// After a chunk, the character that follows gives the next chunk's length.
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}

			// The loop ends once the second segment is used up.
			if (secondSegment)
				break;

			// continue with the second packed segment and its own key
			secondSegment = true;
			data = "";
			dataLength = data.length();
			// The second segment starts with its own chunk length and key.
			chunkLength = '\u001b';
			position = -1;
			key = 88;
		}
		strings = decoded;
		// </editor-fold>
	}
	// </editor-fold>
}

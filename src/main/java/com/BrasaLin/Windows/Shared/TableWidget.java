/*
 * Wraps a JTable in a scroll pane. Static flags hold display modes shared by every instance.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table in a scroll pane, with the display modes shared by all tables.
 */
public class TableWidget extends JPanel
{
	/**
	 * Static, so setPrimaryMode changes the mode seen by every TableWidget at once.
	 */
	protected static boolean primaryMode = false;
	protected static boolean secondaryMode = true;

	protected JTable table = new JTable();

	public TableWidget()
	{
		super(new BorderLayout());
		try
		{
			// With auto-resize off, the columns keep their preferred widths and the scroll pane
			// scrolls sideways instead of squeezing them.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			add(new JScrollPane(table), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public JTable getTable()
	{
		return table;
	}

	public void setColumnWidth(int column, int width)
	{
		try
		{
			// An index outside the column model is ignored, so columns exist only once the table
			// has a model, and widths are set after that.
			if (column < 0 || column >= table.getColumnModel().getColumnCount()) return;
			table.getColumnModel().getColumn(column).setPreferredWidth(width);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static boolean isPrimaryMode()
	{
		return primaryMode;
	}

	public static void setPrimaryMode(boolean mode)
	{
		primaryMode = mode;
	}

	public static boolean isSecondaryMode()
	{
		return secondaryMode;
	}
}

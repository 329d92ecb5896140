/*
 * Shows DelayTimeData in a table under a label giving the station count, the layer count and
 * whether the traces or the picks are shown. The anonymous model reads from the data on each
 * request and keeps the default non-editable cells. reload therefore only refreshes the label and
 * tells the table its structure changed. cleanup swaps in an empty model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The rows of a delay-time document: each station with its delay time in each layer, for the traces or the picks.
 */
public class DelayTimeView extends JPanel
{
	public enum ViewOptions
	{
		Traces, Picks
	}

	protected DelayTimeData data;
	protected ViewOptions options;
	protected JLabel titleLabel = new JLabel();
	protected AbstractTableModel model = new AbstractTableModel()
	{
		@Override
		public int getRowCount()
		{
			return data.size();
		}

		@Override
		public int getColumnCount()
		{
			// One column more than the layer count, for the station.
			return data.layerCount() + 1;
		}

		@Override
		public String getColumnName(int column)
		{
			// Column n for n ≥ 1 is headed with layer n, so column 2 reads "Delay time 2 (ms)".
			return (column == 0) ? "Station" : "Delay time " + column + " (ms)";
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			double[] values = data.getRow(row);
			// A missing or short row gives empty cells instead of throwing: a row of 2 values in a
			// 4-column table leaves columns 2 and 3 blank.
			return (values == null || column >= values.length) ? "" : Double.valueOf(values[column]);
		}
	};
	protected JTable table;

	public DelayTimeView(DelayTimeData data, ViewOptions options)
	{
		super(new BorderLayout());
		try
		{
			this.data = data;
			this.options = options;
			this.table = new JTable(this.model);
			add(this.titleLabel, BorderLayout.NORTH);
			add(new JScrollPane(this.table), BorderLayout.CENTER);
			reload();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reload()
	{
		try
		{
			this.titleLabel.setText(this.data.size() + " stations, " + this.data.layerCount() + " layers, delay times of the " + ((this.options == ViewOptions.Traces) ? "traces" : "picks"));
			// A structure change rather than a data change is fired because the layer count, and
			// with it the column count, may differ.
			this.model.fireTableStructureChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void stopEditing()
	{
		if (this.table.isEditing())
			this.table.getCellEditor().stopCellEditing();
	}

	public void cleanup()
	{
		// The empty model unhooks the table from the anonymous model, so the table no longer reads
		// from data.
		this.table.setModel(new javax.swing.table.DefaultTableModel());
	}
}

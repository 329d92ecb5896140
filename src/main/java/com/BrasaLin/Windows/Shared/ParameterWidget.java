package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A grid that edits a header table name and a column name kept in a parameter tree under
 * tableKey and columnKey (rows 0 and 1); subclasses add their rows from row on.
 * Tells its listener (source this widget) of each change.
 */
public class ParameterWidget extends GridLayoutWidget implements ActionListener
{
	protected ParameterTree parameters;
	protected GenericObjectListener changeListener = new GenericObjectListener();
	protected String tableKey;
	protected String columnKey;
	protected int row = 2;
	protected JTextField tableField = new JTextField(12);
	protected JTextField columnField = new JTextField(12);

	public ParameterWidget(String title, int gap, ParameterTree parameters, GenericObjectListener.Listener listener, String tableKey, String tableLabel, String columnKey, String columnLabel)
	{
		super(gap, title);
		try
		{
			this.parameters = parameters;
			this.tableKey = tableKey;
			this.columnKey = columnKey;
			changeListener.addListener(listener);
			tableField.setText(parameters.string_get(tableKey, ""));
			columnField.setText(parameters.string_get(columnKey, ""));
			tableField.addActionListener(this);
			columnField.addActionListener(this);
			addSimple(0, new JLabel(tableLabel), tableField);
			addSimple(1, new JLabel(columnLabel), columnField);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			parameters.string_put(tableKey, tableField.getText().trim());
			parameters.string_put(columnKey, columnField.getText().trim());
			changeListener.broadcast(this, null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

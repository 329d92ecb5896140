package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The range of one plot axis: minimum, maximum and tick step fields and a fixed flag
 * (unset: the range follows the data). Tells its listeners (source this widget) of each change.
 */
public class AxisWidget extends LinearLayoutWidget implements ActionListener
{
	protected JTextField minField = new JTextField("0", 6);
	protected JTextField maxField = new JTextField("1", 6);
	protected JTextField stepField = new JTextField("0", 5);
	protected JCheckBox fixedCheck = new JCheckBox("Fixed");
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public AxisWidget(String title, String units)
	{
		super(LinearLayoutWidget.Direction.Horizontal, 2, title);
		try
		{
			addComponent(fixedCheck, 0);
			addComponent(minField, 1);
			addComponent(maxField, 1);
			addComponent(stepField, 1);
			addComponent(new JLabel(units), 0);
			fixedCheck.addActionListener(this);
			minField.addActionListener(this);
			maxField.addActionListener(this);
			stepField.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}

	public double getMin()
	{
		return Tools_Widget.extractDouble(minField, 0.0, -1.0e12, 1.0e12);
	}

	public double getMax()
	{
		return Tools_Widget.extractDouble(maxField, 1.0, -1.0e12, 1.0e12);
	}

	public double getStep()
	{
		return Tools_Widget.extractDouble(stepField, 0.0, 0.0, 1.0e12);
	}

	public boolean isFixed()
	{
		return fixedCheck.isSelected();
	}

	/** shows the range; the tick step becomes a round value for it. */
	public void setRange(double min, double max)
	{
		minField.setText(String.valueOf(min));
		maxField.setText(String.valueOf(max));
		stepField.setText(String.valueOf(MapCanvas.tickStep(Math.abs(max - min))));
	}

	public void actionPerformed(ActionEvent e)
	{
		changeListener.broadcast(this, e.getSource());
	}
}

package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The layered model that the delay times of a layer are worked out from: the velocity of the layers above the
 * refractor and of the refractor, one row a layer of the delay model.
 */
public class ModelDetailsPanel extends JPanel
{
	protected DelayTimeModel model;
	protected JTextField[] velocityFields;

	public ModelDetailsPanel(DelayTimeModel model, DataSource source)
	{
		super(new BorderLayout());
		this.model = model;
		try
		{
			int count = Math.max(2, Math.min(source.getLayerCount(), this.model.velocities.length));
			this.velocityFields = new JTextField[count];
			GridLayoutWidget grid = new GridLayoutWidget(3, null);
			for (int i = 0; i < count; i++)
			{
				this.velocityFields[i] = new JTextField(Double.toString(500.0 * (i + 1)));
				grid.addSimple(i, new JLabel("Velocity of layer " + (i + 1)), this.velocityFields[i]);
			}
			add(grid, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts the velocities into the model.
	 */
	public void apply()
	{
		this.model.layerCount = this.velocityFields.length - 1;
		for (int i = 0; i < this.velocityFields.length; i++)
			this.model.velocities[i] = Tools_Widget.extractDouble(this.velocityFields[i], 500.0 * (i + 1), 1.0, 999999.0);
	}
}

/*
 * Lets the user name the delay model and choose whether its delay times are tied to a zero mean or
 * to another model picked from a combo box. onEnter copies the model's name, mode and tie target
 * into the widgets, refilling the combo from DataSource.getModelNames(). onLeave and applySettings
 * copy the widgets back into the model. A radio click or Enter in the name field broadcasts this
 * page, with a null argument, through the page's listener.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * First step of the delay-model wizard: the name the model is saved under and how its delay times are tied, to a
 * zero mean or to the mean of another model.
 */
public class SourceStep extends LinearLayoutWidget implements WizardPage, ActionListener
{
	protected DelayModel model;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JTextField nameField = new JTextField();
	protected JRadioButton zeroMeanRadio = new JRadioButton("Tie the delay times to a zero mean");
	protected JRadioButton tieRadio = new JRadioButton("Tie the delay times to another model");
	protected JComboBox<String> targetCombo = new JComboBox<String>();

	public SourceStep(DelayModel model)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.model = model;
		try
		{
			addHorzPair(new JLabel("Model name"), 0, this.nameField, 10);
			// The group makes the two radios exclusive; when neither is selected, applySettings
			// stores the mode as ZeroMean.
			ButtonGroup group = new ButtonGroup();
			group.add(this.zeroMeanRadio);
			group.add(this.tieRadio);
			addComponent(this.zeroMeanRadio, 0);
			addComponent(this.tieRadio, 0);
			addHorzPair(new JLabel("Model"), 0, this.targetCombo, 10);
			addStretch(10);
			this.zeroMeanRadio.addActionListener(this);
			this.tieRadio.addActionListener(this);
			this.nameField.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return this.listener;
	}

	@Override
	public boolean isComplete()
	{
		// Needs a non-blank name, and a chosen target only when tying to another model: a name of
		// "  " fails, while ZeroMean with an empty combo passes.
		return this.nameField.getText().trim().length() > 0 && (!this.tieRadio.isSelected() || this.targetCombo.getSelectedItem() != null);
	}

	@Override
	public void onEnter()
	{
		try
		{
			this.nameField.setText(this.model.name);
			// The combo is cleared first so that repeated visits do not pile up duplicate names.
			// If model.tieTarget is not among the refilled names, the first name added stays
			// selected.
			this.targetCombo.removeAllItems();
			for (String name : DataSource.getModelNames())
				this.targetCombo.addItem(name);
			this.targetCombo.setSelectedItem(this.model.tieTarget);
			// Both radios are set from the mode, so a mode other than these two leaves neither
			// selected.
			this.zeroMeanRadio.setSelected(this.model.mode == DelayTimeDatumChoices.DelayType.ZeroMean);
			this.tieRadio.setSelected(this.model.mode == DelayTimeDatumChoices.DelayType.TieToAnother);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onLeave()
	{
		applySettings();
	}

	@Override
	public void applySettings()
	{
		this.model.name = this.nameField.getText().trim();
		this.model.mode = this.tieRadio.isSelected() ? DelayTimeDatumChoices.DelayType.TieToAnother : DelayTimeDatumChoices.DelayType.ZeroMean;
		// A null selection, as with an empty combo, is stored as an empty string, never null.
		this.model.tieTarget = (this.targetCombo.getSelectedItem() == null) ? "" : this.targetCombo.getSelectedItem().toString();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		this.listener.broadcast(this, null);
	}
}

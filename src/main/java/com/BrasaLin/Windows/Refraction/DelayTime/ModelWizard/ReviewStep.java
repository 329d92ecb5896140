/*
 * Shows the delay model's own account of itself as read-only text. Each time the page is entered
 * it asks the model to validate, then fills the text area with the model's summary, notes and
 * details, one per line. The page always reports itself complete and writes nothing back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Last step of the delay-model wizard: what applying the choices will do.
 */
public class ReviewStep extends LinearLayoutWidget implements WizardPage
{
	protected DelayModel model;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JTextArea text = new JTextArea();

	public ReviewStep(DelayModel model)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		this.model = model;
		this.text.setEditable(false);
		addComponent(new JScrollPane(this.text), 10);
	}

	@Override
	public GenericObjectListener getListener()
	{
		return this.listener;
	}

	@Override
	public boolean isComplete()
	{
		return true;
	}

	@Override
	public void onEnter()
	{
		// validate() runs before the three getters, so anything it sets on the model is in place
		// when the text is built.
		this.model.validate();
		this.text.setText(this.model.getSummary() + "\n" + this.model.getNotes() + "\n" + this.model.getDetails());
	}

	@Override
	public void onLeave()
	{
	}

	@Override
	public void applySettings()
	{
	}
}

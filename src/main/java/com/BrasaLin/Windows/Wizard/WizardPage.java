package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * One step of a WizardDialog: tells its listeners when its input changes, says whether the
 * input is complete, and is told when it is entered and left and when the wizard finishes.
 */
public interface WizardPage
{
	public GenericObjectListener getListener();

	public boolean isComplete();

	public void onEnter();

	public void onLeave();

	public void applySettings();
}

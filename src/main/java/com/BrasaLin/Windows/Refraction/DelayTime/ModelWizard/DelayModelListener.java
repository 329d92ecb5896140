package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Hears of the changes of the layers of a delay model.
 */
public interface DelayModelListener
{
	void onModelChanged(Object sender, String message);
}

package com.SoldeBex.Windows.Parameter;

/**
 * Told when the value of a parameter widget changes.
 */
public interface IParameterWidgetListener {
	public void handleParameterWidgetChanged(Object aSource);
}

package com.BrasaLin.Windows.Refraction.Picking;

/**
 * The picking window of the traces binned by offset, without navigation.
 */
@SuppressWarnings("serial")
public class WindowComponent extends PickingWidget
{
	public WindowComponent()
	{
		super(false, false);
	}
}

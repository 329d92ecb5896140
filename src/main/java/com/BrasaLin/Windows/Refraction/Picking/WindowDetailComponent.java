package com.BrasaLin.Windows.Refraction.Picking;

/**
 * The picking window of the traces binned by offset, with navigation from bin to bin.
 */
@SuppressWarnings("serial")
public class WindowDetailComponent extends PickingWidget
{
	public WindowDetailComponent()
	{
		super(true, false);
	}
}

package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * A cell value of the layer table that stands for a layer of a delay model.
 */
public class ElementWrapper
{
	protected LayerModel layer;

	public ElementWrapper(LayerModel layer)
	{
		this.layer = layer;
	}

	public LayerModel getLayer()
	{
		return this.layer;
	}
}

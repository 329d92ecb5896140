package com.BrasaLin.Windows.Java2D;

/**
 * A paintable with its layer number; layers paint in increasing order.
 */
public class LayerEntry
{
	public Paintable paintable;
	public int hint;
}

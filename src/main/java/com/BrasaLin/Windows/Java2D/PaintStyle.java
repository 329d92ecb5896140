package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import javax.swing.JComboBox;

/**
 * A choice of the symbol that a point series is drawn with.
 */
public class PaintStyle extends JComboBox<Java2D_PointSymbol>
{
	public PaintStyle()
	{
		super(Java2D_PointSymbol.values());
	}

	public Java2D_PointSymbol getStyle()
	{
		return (Java2D_PointSymbol)getSelectedItem();
	}
}

package com.SoldeBex.Windows.Java2D;

/**
 * Marker shape of a plotted point.
 */
public enum Java2D_PointSymbol {
	FilledOval, FilledSquare, HollowOval, HollowSquare, Plus, X
}

package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/**
 * Anything drawn as a layer of a MapCanvas.
 */
public interface Paintable
{
	public boolean isSelectable(int layer);

	public int getLayerOrder(int layer);

	/** paints the layer; the canvas calls it once for each pass (0 and 1). */
	public void paintCells(PaintContext context, int layer);

	/** expands the world ranges by the extent of the layer. */
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer);

	public void onRangeChanged(Range_Double range, int layer);

	public void onUpdated(PaintContext context);
}

/*
 * Holds an nx by nz grid of values and draws it in pass 0 as filled cells. Column ix spans world x
 * from ix to ix+1, and sample iz spans z0+iz*dz to z0+(iz+1)*dz. Colours come from the standard
 * ColorStyler, scaled to the largest absolute value in the grid. For fitting, its extent is x from
 * 0 to nx and z from z0 to z0+nz*dz.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ColorStyler;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

/**
 * A section of nx by nz values drawn as coloured cells, one unit wide per column and dz deep from z0 down.
 */
public class SectionImage implements Paintable
{
	protected float[][] values;
	protected double z0 = 0.0;
	protected double dz = 1.0;

	public SectionImage(int nx, int nz)
	{
		// Negative sizes become zero, giving an empty grid that draws and fits nothing.
		values = new float[Math.max(0, nx)][Math.max(0, nz)];
	}

	public void setValue(int ix, int iz, float value)
	{
		values[ix][iz] = value;
	}

	public void setSampling(double z0, double dz)
	{
		this.z0 = z0;
		this.dz = dz;
	}

	public boolean isSelectable(int layer) { return false; }

	public int getLayerOrder(int layer) { return layer; }

	public void paintCells(PaintContext context, int layer)
	{
		if (context.pass != 0) return;
		float maximum = 0.0F;
		// The scale is the largest absolute value: values -3 and 2 give 3; a grid of zeros gives
		// 0.
		for (float[] column : values) for (float v : column) maximum = Math.max(maximum, Math.abs(v));
		ColorStyler styler = ColorStyler.standard();
		styler.setScale(maximum);
		for (int ix = 0; ix < values.length; ix++)
		{
			int left = context.display.toPixelX(ix);
			int right = context.display.toPixelX(ix + 1);
			for (int iz = 0; iz < values[ix].length; iz++)
			{
				int top = context.display.toPixelY(z0 + iz * dz);
				int bottom = context.display.toPixelY(z0 + (iz + 1) * dz);
				styler.applyColor(context.graphics, values[ix][iz]);
				// One extra pixel each way makes neighbouring cells overlap, so rounding in the
				// pixel conversion leaves no gaps between them.
				context.graphics.fillRect(Math.min(left, right), Math.min(top, bottom), Math.abs(right - left) + 1, Math.abs(bottom - top) + 1);
			}
		}
	}

	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		// An empty grid adds nothing. The depth comes from the first column, since the constructor
		// gives every column the same length.
		if (values.length == 0) return;
		xRange.expandRange(0.0);
		xRange.expandRange(values.length);
		yRange.expandRange(z0);
		yRange.expandRange(z0 + values[0].length * dz);
	}

	public void onRangeChanged(Range_Double range, int layer) { }

	public void onUpdated(PaintContext context) { }
}

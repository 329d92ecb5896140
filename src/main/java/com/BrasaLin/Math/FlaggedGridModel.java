package com.BrasaLin.Math;

// inverse distance gridding that can flag (set to NaN) the cells with no data point within one cell size.
public class FlaggedGridModel extends InterpolationGridModel {

	public boolean flagEnabled;

	public void compute(double radius, double cellSize, boolean flagEmpty) {
		compute(radius, cellSize);
		if (!flagEnabled || !flagEmpty || values == null)
			return;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++) {
				boolean near = false;
				for (int i = 0; i < x.length && !near; i++)
					near = Math.hypot(x[i] - (originX + c * cellSize), y[i] - (originY + r * cellSize)) <= cellSize;
				if (!near)
					values[r][c] = Double.NaN;
			}
	}
}

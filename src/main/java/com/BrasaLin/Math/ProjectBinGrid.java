package com.BrasaLin.Math;

// the bin grid of a refraction project: origin, bin size, inline angle (radians) and grid size.
public class ProjectBinGrid {

	protected double originX, originY, binSize = 25.0, inlineAngle, gridX, gridY;

	public double originX() { return originX; }
	public double originY() { return originY; }
	public double binSize() { return binSize; }
	public double inlineAngle() { return inlineAngle; }

	public void setOrigin(double x, double y) {
		originX = x;
		originY = y;
	}

	public void setBinSize(double size) { binSize = size; }
	public void setInlineAngle(double radians) { inlineAngle = radians; }
	public void setGridX(double size) { gridX = size; }
	public void setGridY(double size) { gridY = size; }
}

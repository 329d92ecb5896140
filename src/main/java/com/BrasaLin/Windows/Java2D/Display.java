package com.BrasaLin.Windows.Java2D;

/**
 * The transform between world coordinates and the pixels of a plot: the x and y ranges
 * shown, the size of the canvas and the direction of the y axis.
 * A pixel is scale * world + offset on each axis.
 */
public class Display
{
	/**
	 * Normal: y grows upwards; Inverted: y grows downwards (time, depth);
	 * Basemap: y grows upwards with the same scale on both axes.
	 */
	public enum AxisDirection
	{
		Normal, Inverted, Basemap
	}

	protected AxisDirection direction = AxisDirection.Normal;
	protected double minX = 0.0;
	protected double maxX = 1.0;
	protected double minY = 0.0;
	protected double maxY = 1.0;
	protected double stepX = 0.0;
	protected double stepY = 0.0;
	protected int width = 1;
	protected int height = 1;
	protected double scaleX = 1.0;
	protected double scaleY = 1.0;
	protected double offsetX = 0.0;
	protected double offsetY = 0.0;

	public void setAxisDirection(AxisDirection newDirection)
	{
		direction = newDirection;
		updateScale();
	}

	public AxisDirection getAxisDirection()
	{
		return direction;
	}

	public void setCanvasSize(int newWidth, int newHeight)
	{
		width = Math.max(1, newWidth);
		height = Math.max(1, newHeight);
		updateScale();
	}

	public void setXRange(double min, double max)
	{
		minX = min;
		maxX = max;
		updateScale();
	}

	public void setYRange(double min, double max)
	{
		minY = min;
		maxY = max;
		updateScale();
	}

	/** sets the x range with the spacing of the axis ticks (0 chooses it). */
	public void setXRange(double min, double max, double step)
	{
		stepX = step;
		setXRange(min, max);
	}

	/** sets the y range with the spacing of the axis ticks (0 chooses it). */
	public void setYRange(double min, double max, double step)
	{
		stepY = step;
		setYRange(min, max);
	}

	/** computes scale and offset of both axes from the ranges, the canvas size and the direction. */
	public void updateScale()
	{
		double rangeX = maxX - minX;
		double rangeY = maxY - minY;
		if (rangeX == 0.0) rangeX = 1.0;
		if (rangeY == 0.0) rangeY = 1.0;
		if (direction == AxisDirection.Basemap)
		{
			double s = Math.min(width / Math.abs(rangeX), height / Math.abs(rangeY));
			scaleX = s;
			scaleY = -s;
			offsetX = 0.5 * width - s * 0.5 * (minX + maxX);
			offsetY = 0.5 * height + s * 0.5 * (minY + maxY);
			return;
		}
		scaleX = width / rangeX;
		offsetX = -minX * scaleX;
		if (direction == AxisDirection.Inverted)
		{
			scaleY = height / rangeY;
			offsetY = -minY * scaleY;
		}
		else
		{
			scaleY = -height / rangeY;
			offsetY = height - minY * scaleY;
		}
	}

	/** zooms by the factor (above 1 zooms in) so that the world point under the pixel stays there. */
	public void zoom(double factor, int pixelX, int pixelY)
	{
		double x = toWorldX(pixelX);
		double y = toWorldY(pixelY);
		minX = x - (x - minX) / factor;
		maxX = x + (maxX - x) / factor;
		minY = y - (y - minY) / factor;
		maxY = y + (maxY - y) / factor;
		updateScale();
	}

	public int toPixelX(double x)
	{
		return (int)Math.round(scaleX * x + offsetX);
	}

	public int toPixelY(double y)
	{
		return (int)Math.round(scaleY * y + offsetY);
	}

	public double toWorldX(int pixelX)
	{
		return (pixelX - offsetX) / scaleX;
	}

	public double toWorldY(int pixelY)
	{
		return (pixelY - offsetY) / scaleY;
	}

	public double getScaleX() { return scaleX; }

	public double getScaleY() { return scaleY; }

	public double getOffsetX() { return offsetX; }

	public double getOffsetY() { return offsetY; }

	public double getMinX() { return minX; }

	public double getMaxX() { return maxX; }

	public double getMinY() { return minY; }

	public double getMaxY() { return maxY; }

	public double getStepX() { return stepX; }

	public double getStepY() { return stepY; }

	/** the world x at the left edge of the canvas. */
	public double getViewLeft() { return toWorldX(0); }

	/** the world y at the top edge of the canvas. */
	public double getViewTop() { return toWorldY(0); }

	/** the width of the canvas in pixels. */
	public int getViewSize() { return width; }

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	/** sets the x range when fixed; an unfixed range stays as the data set it. */
	public void setHorizontalRange(double min, double max, boolean fixed)
	{
		if (fixed)
			setXRange(min, max);
	}

	/** sets the y range when fixed; an unfixed range stays as the data set it. */
	public void setVerticalRange(double min, double max, boolean fixed)
	{
		if (fixed)
			setYRange(min, max);
	}
}

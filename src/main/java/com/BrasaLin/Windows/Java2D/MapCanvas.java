/*
 * Draws ordered layers of paintables on a Swing panel through a Display that maps world
 * coordinates to pixels, with grid lines under the layers and axis tick labels on top. addLayer
 * keeps the list sorted by layer number and clears the fitted flag. The next paint then calls
 * resetView, which sizes the display to the union of all layer extents plus a 2 percent buffer.
 * Each paint calls every paintable's paintCells twice, with pass 0 and then pass 1, and then calls
 * onUpdated on each. Event handlers are attached as mouse, motion and key listeners, and the wheel
 * zooms the display about the cursor.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler_Base;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import javax.swing.JPanel;

/**
 * The drawing surface of a plot: ordered layers of paintables shown through a Display,
 * optional axes and grid, and the mouse and key handlers installed on it.
 * The mouse wheel zooms about the point under the mouse.
 */
public class MapCanvas extends JPanel implements MouseWheelListener
{
	/**
	 * Handed out through getDisplay; holds the world ranges and canvas size that every coordinate
	 * conversion uses.
	 */
	protected Display display = new Display();
	protected DrawSettings drawSettings = new DrawSettings();
	/**
	 * Kept in ascending hint order by addLayer, with equal hints in insertion order.
	 */
	protected ArrayList<LayerEntry> layers = new ArrayList<LayerEntry>();
	protected ArrayList<EventHandler_Base> handlers = new ArrayList<EventHandler_Base>();
	protected boolean axisX = true;
	protected boolean axisY = true;
	protected boolean gridX = false;
	protected boolean gridY = false;
	/**
	 * False until resetView has fitted the display to the current layers; paintLayers refits while
	 * it is false.
	 */
	protected boolean fitted = false;

	public MapCanvas()
	{
		// Focus is needed for the key listeners of the handlers to receive events.
		setFocusable(true);
		setBackground(drawSettings.background);
		addMouseWheelListener(this);
	}

	public Display getDisplay()
	{
		return display;
	}

	/** adds a paintable; layers paint in increasing order of their layer number. */
	public void addLayer(Paintable paintable, int layer)
	{
		try
		{
			if (paintable == null) return;
			LayerEntry entry = new LayerEntry();
			entry.paintable = paintable;
			entry.hint = layer;
			// The new entry goes after every entry whose hint is at most its own. For example,
			// hints [0,1,1,3] plus a new 1 insert at index 3, giving [0,1,1,1,3].
			int i = 0;
			while (i < layers.size() && layers.get(i).hint <= layer) i++;
			layers.add(i, entry);
			fitted = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void clearLayers()
	{
		layers.clear();
		fitted = false;
	}

	public void addHandler(EventHandler_Base handler)
	{
		try
		{
			// A handler already added is skipped so that its listeners are not registered twice.
			if (handler == null || handlers.contains(handler)) return;
			handler.setCanvas(this);
			handlers.add(handler);
			addMouseListener(handler);
			addMouseMotionListener(handler);
			addKeyListener(handler);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void clearHandlers()
	{
		// All three listener registrations of each handler are undone before the list is emptied.
		for (EventHandler_Base handler : handlers)
		{
			removeMouseListener(handler);
			removeMouseMotionListener(handler);
			removeKeyListener(handler);
		}
		handlers.clear();
	}

	public void setAxesVisible(boolean x, boolean y)
	{
		axisX = x;
		axisY = y;
		repaint();
	}

	public void setGridVisible(boolean x, boolean y)
	{
		gridX = x;
		gridY = y;
		repaint();
	}

	/** fits the display to the extent of all layers and repaints. */
	public void resetView()
	{
		try
		{
			Range_Double xRange = new Range_Double();
			Range_Double yRange = new Range_Double();
			// Each paintable widens the shared ranges by its own extent; the extent of layers with
			// nothing to show leaves them unchanged.
			for (LayerEntry entry : layers) entry.paintable.expandRanges(xRange, yRange, entry.hint);
			// If no layer gave a valid range, for example when every layer is empty, the display
			// keeps its old ranges, but fitted is still set so the next paint does not refit.
			if (xRange.rangeValid() && yRange.rangeValid())
			{
				// The 2 percent buffer keeps points at the extremes off the very edge of the
				// canvas.
				xRange.addPercentBuffer(2);
				yRange.addPercentBuffer(2);
				display.setXRange(xRange.rangeMin(), xRange.rangeMax());
				display.setYRange(yRange.rangeMin(), yRange.rangeMax());
				for (LayerEntry entry : layers)
				{
					entry.paintable.onRangeChanged(xRange, entry.hint);
				}
			}
			fitted = true;
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void refresh()
	{
		repaint();
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		try
		{
			// Each wheel notch scales by a power of 1.25: rotation -1 gives 1.25, +1 gives 0.8 and
			// -2 gives 1.5625, applied about the mouse pixel.
			display.zoom(Math.pow(1.25, -e.getWheelRotation()), e.getX(), e.getY());
			repaint();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** paints all layers in two passes into the graphics of the given size. */
	public void paintLayers(Graphics2D g, int width, int height)
	{
		try
		{
			// The size is set before any refit so that resetView fits the current pixel size.
			display.setCanvasSize(width, height);
			if (!fitted) resetView();
			g.setColor(drawSettings.background);
			g.fillRect(0, 0, width, height);
			// Grid lines go down before the layers so data covers them; tick labels are drawn last
			// so they stay readable.
			paintGrid(g, width, height, false);
			PaintContext context = new PaintContext();
			context.graphics = g;
			context.display = display;
			context.drawSettings = drawSettings;
			for (int pass = 0; pass < 2; pass++)
			{
				context.pass = pass;
				// Looping over a copy keeps a paintable that changes the layer list during
				// painting from disturbing the loop.
				for (LayerEntry entry : new ArrayList<LayerEntry>(layers))
				{
					entry.paintable.paintCells(context, entry.hint);
				}
			}
			for (LayerEntry entry : layers) entry.paintable.onUpdated(context);
			paintGrid(g, width, height, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void paintComponent(Graphics g)
	{
		// Working on a copy of the Graphics keeps the antialiasing hint from reaching the caller's
		// Graphics; the copy is disposed afterwards.
		Graphics2D g2 = (Graphics2D)g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintLayers(g2, getWidth(), getHeight());
		g2.dispose();
	}

	/** the grid lines (labels false) or the tick labels of the axes (labels true). */
	protected void paintGrid(Graphics2D g, int width, int height, boolean labels)
	{
		// Min and max are taken because world values may grow opposite to pixel values, as is
		// usual for y.
		double x0 = Math.min(display.toWorldX(0), display.toWorldX(width));
		double x1 = Math.max(display.toWorldX(0), display.toWorldX(width));
		double y0 = Math.min(display.toWorldY(0), display.toWorldY(height));
		double y1 = Math.max(display.toWorldY(0), display.toWorldY(height));
		// A step fixed on the display takes precedence; otherwise one is chosen from the visible
		// range.
		double stepX = display.getStepX() > 0.0 ? display.getStepX() : tickStep(x1 - x0);
		double stepY = display.getStepY() > 0.0 ? display.getStepY() : tickStep(y1 - y0);
		g.setColor(labels ? drawSettings.foreground : drawSettings.gridColor);
		if (labels ? axisX : gridX)
		{
			// The first line falls on the first multiple of the step at or above x0: x0 = 0.3 with
			// step 0.5 starts at 0.5.
			for (double x = Math.ceil(x0 / stepX) * stepX; x <= x1; x += stepX)
			{
				int px = display.toPixelX(x);
				if (labels)
				{
					// A short tick is drawn at the bottom edge, with its label just to the right.
					g.drawLine(px, height - 4, px, height);
					g.drawString(tickLabel(x, stepX), px + 2, height - 4);
				}
				else g.drawLine(px, 0, px, height);
			}
		}
		if (labels ? axisY : gridY)
		{
			for (double y = Math.ceil(y0 / stepY) * stepY; y <= y1; y += stepY)
			{
				int py = display.toPixelY(y);
				if (labels)
				{
					g.drawLine(0, py, 4, py);
					g.drawString(tickLabel(y, stepY), 6, py - 2);
				}
				else g.drawLine(0, py, width, py);
			}
		}
	}

	/** a round tick spacing (1, 2 or 5 times a power of ten) giving about five ticks. */
	public static double tickStep(double range)
	{
		// A zero, negative or NaN range gives a step of 1.
		if (!(range > 0.0)) return 1.0;
		// The step starts as the power of ten at or below a fifth of the range, then grows. For
		// range 37 the start is 1; 37/1 > 25, so the step is 5. For range 12 the step is 2, and
		// for range 8 it stays 1.
		double step = Math.pow(10.0, Math.floor(Math.log10(range / 5.0)));
		if (range / step > 25.0) return 5.0 * step;
		if (range / step > 10.0) return 2.0 * step;
		return step;
	}

	protected static String tickLabel(double value, double step)
	{
		// Steps of 1 or more give whole numbers. Smaller steps get enough decimals to show the
		// step: 0.05 gives ceil(1.30) = 2, so "%.2f".
		if (step >= 1.0) return String.valueOf(Math.round(value));
		int digits = (int)Math.ceil(-Math.log10(step));
		return String.format("%." + digits + "f", value);
	}

	/** lets a press of the mouse give the canvas the keyboard focus, so that its handlers select with keys too. */
	public void enableSelection()
	{
		// Each call adds another listener of this kind.
		addMouseListener(new java.awt.event.MouseAdapter()
		{
			public void mousePressed(java.awt.event.MouseEvent e)
			{
				requestFocusInWindow();
			}
		});
	}
}

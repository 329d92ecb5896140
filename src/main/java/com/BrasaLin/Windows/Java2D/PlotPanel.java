package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A plot: a MapCanvas with a title, a subtitle, axis labels and an optional tool bar
 * (fit, zoom in, zoom out).
 */
public class PlotPanel extends JPanel implements ActionListener
{
	protected javax.swing.JScrollBar horizontalBar;
	protected javax.swing.JScrollBar verticalBar;
	protected MapCanvas canvas = new MapCanvas();
	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel subtitleLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel xLabel = new JLabel("", SwingConstants.CENTER);
	protected JLabel yLabel = new JLabel("");
	protected JToolBar toolbar = new JToolBar();
	protected JButton fitButton = new JButton("Fit");
	protected JButton zoomInButton = new JButton("+");
	protected JButton zoomOutButton = new JButton("-");

	public PlotPanel(boolean showToolbar)
	{
		super(new BorderLayout());
		try
		{
			JPanel header = new JPanel(new BorderLayout());
			header.add(titleLabel, BorderLayout.NORTH);
			header.add(subtitleLabel, BorderLayout.CENTER);
			toolbar.setFloatable(false);
			toolbar.add(fitButton);
			toolbar.add(zoomInButton);
			toolbar.add(zoomOutButton);
			fitButton.addActionListener(this);
			zoomInButton.addActionListener(this);
			zoomOutButton.addActionListener(this);
			toolbar.setVisible(showToolbar);
			header.add(toolbar, BorderLayout.SOUTH);
			add(header, BorderLayout.NORTH);
			add(canvas, BorderLayout.CENTER);
			add(xLabel, BorderLayout.SOUTH);
			add(yLabel, BorderLayout.WEST);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public MapCanvas getCanvas()
	{
		return canvas;
	}

	public void setTitle(String title)
	{
		titleLabel.setText(title);
	}

	public void setSubtitle(String subtitle)
	{
		subtitleLabel.setText(subtitle);
	}

	public void setXLabel(String label)
	{
		xLabel.setText(label);
	}

	public void setYLabel(String label)
	{
		yLabel.setText(label);
	}

	/** sets the background colour of the canvas. */
	public void setFillColor(Color color)
	{
		canvas.drawSettings.background = color;
		canvas.refresh();
	}

	public void setToolbarVisible(boolean visible)
	{
		toolbar.setVisible(visible);
	}

	public void setAxesVisible(boolean x, boolean y)
	{
		canvas.setAxesVisible(x, y);
	}

	public void setGridVisible(boolean x, boolean y)
	{
		canvas.setGridVisible(x, y);
	}

	public void refresh()
	{
		canvas.refresh();
	}

	/** paints the layers of the canvas into an image of the given size. */
	public BufferedImage paintImage(int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		canvas.paintLayers(g, width, height);
		g.dispose();
		return image;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Display display = canvas.getDisplay();
			int cx = canvas.getWidth() / 2;
			int cy = canvas.getHeight() / 2;
			if (e.getSource() == fitButton) canvas.resetView();
			if (e.getSource() == zoomInButton) display.zoom(1.5, cx, cy);
			if (e.getSource() == zoomOutButton) display.zoom(1.0 / 1.5, cx, cy);
			canvas.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** shows or hides the legend (the titles) of the canvas's point layers. */
	public void setLegendVisible(boolean visible)
	{
		for (LayerEntry entry : canvas.layers)
			if (entry.paintable instanceof PointLayer)
				((PointLayer) entry.paintable).drawLegend = visible;
		canvas.refresh();
	}

	/** shows or hides the symbols of the canvas's point layers. */
	public void setMarkersVisible(boolean visible)
	{
		for (LayerEntry entry : canvas.layers)
			if (entry.paintable instanceof PointLayer)
				((PointLayer) entry.paintable).visible = visible;
		canvas.refresh();
	}

	/** the pixel column of the world x on the canvas. */
	public int toPixelX(double x)
	{
		return canvas.getDisplay().toPixelX(x);
	}

	/** the pixel row of the world y on the canvas. */
	public int toPixelY(double y)
	{
		return canvas.getDisplay().toPixelY(y);
	}

	/** reverses the axes: x runs from right to left, y grows downwards. */
	public void setFlipped(boolean x, boolean y)
	{
		try
		{
			Display display = canvas.getDisplay();
			display.setAxisDirection(y ? Display.AxisDirection.Inverted : Display.AxisDirection.Normal);
			if (x != (display.getMinX() > display.getMaxX())) display.setXRange(display.getMaxX(), display.getMinX());
			canvas.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** fits the chosen axes of the display to the extent of the canvas's layers. */
	public void setAutoScale(boolean x, boolean y)
	{
		try
		{
			com.SoldeBex.Shared.Range_Double xRange = new com.SoldeBex.Shared.Range_Double();
			com.SoldeBex.Shared.Range_Double yRange = new com.SoldeBex.Shared.Range_Double();
			for (LayerEntry entry : canvas.layers) entry.paintable.expandRanges(xRange, yRange, entry.hint);
			Display display = canvas.getDisplay();
			if (x && xRange.rangeValid()) display.setXRange(xRange.rangeMin(), xRange.rangeMax());
			if (y && yRange.rangeValid()) display.setYRange(yRange.rangeMin(), yRange.rangeMax());
			canvas.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** fits the view to all layers, as the fit button does. */
	public void reset()
	{
		canvas.resetView();
	}

	/** shows or hides the zoom in and zoom out buttons of the toolbar. */
	public void setZoomOptions(boolean zoomIn, boolean zoomOut)
	{
		zoomInButton.setVisible(zoomIn);
		zoomOutButton.setVisible(zoomOut);
	}

	/** shows scroll bars that move the view across the whole extent of the layers. */
	public void setScrollbarsVisible(boolean horizontal, boolean vertical)
	{
		try
		{
			if (horizontalBar == null)
			{
				horizontalBar = new javax.swing.JScrollBar(javax.swing.JScrollBar.HORIZONTAL, 0, 100, 0, 1000);
				verticalBar = new javax.swing.JScrollBar(javax.swing.JScrollBar.VERTICAL, 0, 100, 0, 1000);
				java.awt.event.AdjustmentListener listener = e -> scrollTo(e.getSource() == horizontalBar, e.getValue() / 900.0);
				horizontalBar.addAdjustmentListener(listener);
				verticalBar.addAdjustmentListener(listener);
				remove(canvas);
				JPanel center = new JPanel(new BorderLayout());
				center.add(canvas, BorderLayout.CENTER);
				center.add(horizontalBar, BorderLayout.SOUTH);
				center.add(verticalBar, BorderLayout.EAST);
				add(center, BorderLayout.CENTER);
			}
			horizontalBar.setVisible(horizontal);
			verticalBar.setVisible(vertical);
			revalidate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** moves the view along x (or y) to the fraction 0..1 of the room the extent of the layers leaves it. */
	protected void scrollTo(boolean alongX, double fraction)
	{
		try
		{
			com.SoldeBex.Shared.Range_Double xRange = new com.SoldeBex.Shared.Range_Double();
			com.SoldeBex.Shared.Range_Double yRange = new com.SoldeBex.Shared.Range_Double();
			for (LayerEntry entry : canvas.layers)
				entry.paintable.expandRanges(xRange, yRange, entry.hint);
			com.SoldeBex.Shared.Range_Double range = alongX ? xRange : yRange;
			if (!range.rangeValid())
				return;
			Display display = canvas.getDisplay();
			double span = alongX ? display.getMaxX() - display.getMinX() : display.getMaxY() - display.getMinY();
			double start = range.rangeMin() + fraction * Math.max(0.0, range.rangeMax() - range.rangeMin() - span);
			if (alongX)
				display.setXRange(start, start + span);
			else
				display.setYRange(start, start + span);
			canvas.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the solver's section: its velocities for layer 1000, else its first-arrival times. */
	public void setData(com.BrasaLin.Refraction.Tomography.EikonalSolver solver, int layer)
	{
		try
		{
			canvas.clearLayers();
			canvas.addLayer(solver.sectionGrid(layer), layer);
			canvas.resetView();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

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
}

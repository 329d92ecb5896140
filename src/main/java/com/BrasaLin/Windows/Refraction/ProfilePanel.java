/*
 * Plots a refraction model's profile as dots joined by lines, registering itself as the single
 * layer of its own canvas. type picks the profile: Time calls model.getProfile(false) and Velocity
 * calls getProfile(true), each row being an x and y pair. expandRanges and paintCells read the
 * same profile, so the axes fit exactly the points that are drawn.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A profile along the stations of a refraction model: the intercept times (Time) or the depth of the refractor
 * that the layers give for them (Velocity), by distance along the stations.
 */
public class ProfilePanel extends PlotPanel implements Paintable
{
	public enum ProfileType
	{
		Time, Velocity
	}

	protected RefractionModel model;
	protected ProfileType type;

	public ProfilePanel(RefractionModel model, ProfileType type)
	{
		super(false);
		try
		{
			this.model = model;
			this.type = type;
			// The title follows type: Velocity plots refractor depth, Time plots intercept time.
			setTitle((type == ProfileType.Time) ? "Intercept time (ms)" : "Refractor depth (m)");
			setXLabel("Distance along the stations (m)");
			getCanvas().getDisplay().setAxisDirection(Display.AxisDirection.Inverted);
			getCanvas().addLayer(this, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isSelectable(int layer)
	{
		return false;
	}

	@Override
	public int getLayerOrder(int layer)
	{
		return layer;
	}

	@Override
	public void paintCells(PaintContext context, int layer)
	{
		try
		{
			// Draws only in pass 1 and does nothing in any other pass.
			if (context.pass != 1)
				return;
			Display d = context.display;
			Graphics2D g = context.graphics;
			// The profile is fetched again on every paint, so changes to the model show up on the
			// next repaint.
			double[][] profile = model.getProfile(type == ProfileType.Velocity);
			g.setColor(Color.blue);
			for (int i = 0; i < profile.length; i++)
			{
				int px = d.toPixelX(profile[i][0]);
				int py = d.toPixelY(profile[i][1]);
				// A 6-pixel dot centred on the point: a point at pixel (100, 50) fills the box
				// from 97 to 103 by 47 to 53.
				g.fillOval(px - 3, py - 3, 6, 6);
				// Each point after the first is joined to the one before it, so n points give n-1
				// segments and an empty profile draws nothing.
				if (i > 0)
					g.drawLine(d.toPixelX(profile[i - 1][0]), d.toPixelY(profile[i - 1][1]), px, py);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandRanges(Range_Double xRange, Range_Double yRange, int layer)
	{
		// Both ranges grow to cover every point of the profile.
		for (double[] point : model.getProfile(type == ProfileType.Velocity))
		{
			xRange.expandRange(point[0]);
			yRange.expandRange(point[1]);
		}
	}

	@Override
	public void onRangeChanged(Range_Double range, int layer)
	{
	}

	@Override
	public void onUpdated(PaintContext context)
	{
	}
}

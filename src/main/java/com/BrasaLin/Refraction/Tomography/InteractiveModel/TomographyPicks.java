package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The picks of the interactive tomography: map positions, each with its value (the interpolated station value
 * there), its radius and the first-arrival model picked on its gather; one of them the current one. Drawn on
 * the map as circles, the current one red.
 */
public class TomographyPicks implements Paintable
{
	/** A pick of the map. */
	public static class Pick
	{
		public double x, y, value, radius;
		public InteractiveTomographyModel model = new InteractiveTomographyModel();
	}

	public ArrayList<Pick> picks = new ArrayList<Pick>();
	protected Pick current;

	public InteractiveTomographyModel getModel()
	{
		return current == null ? null : current.model;
	}

	public Pick getCurrent()
	{
		return current;
	}

	public int pickCount()
	{
		return picks.size();
	}

	/** Makes the pick within radius of (x, y) the current one, else adds one there. */
	public void setPick(double x, double y, double value, double radius)
	{
		for (Pick pick : picks)
			if (Math.hypot(pick.x - x, pick.y - y) <= Math.max(radius, pick.radius))
			{
				current = pick;
				current.value = value;
				return;
			}
		current = new Pick();
		current.x = x;
		current.y = y;
		current.value = value;
		current.radius = radius;
		picks.add(current);
	}

	/** Moves the current pick to (x, y). */
	public void setPosition(double x, double y)
	{
		if (current == null)
			return;
		current.x = x;
		current.y = y;
	}

	/** Builds the first-arrival model of every pick. */
	public void prepare()
	{
		for (Pick pick : picks)
			pick.model.build();
	}

	/** Takes the picked first-arrival lines into the refractors of their picks. */
	public void updatePicks()
	{
		if (current != null)
			current.model.computeTraces();
	}

	public void reset()
	{
		picks.clear();
		current = null;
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
			if (context.pass != 1)
				return;
			Display d = context.display;
			Graphics2D g = context.graphics;
			for (Pick pick : picks)
			{
				g.setColor(pick == current ? Color.red : Color.blue);
				int r = Math.max(4, Math.abs(d.toPixelX(pick.x + pick.radius) - d.toPixelX(pick.x)));
				g.drawOval(d.toPixelX(pick.x) - r, d.toPixelY(pick.y) - r, 2 * r, 2 * r);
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
		for (Pick pick : picks)
		{
			xRange.expandRange(pick.x);
			yRange.expandRange(pick.y);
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

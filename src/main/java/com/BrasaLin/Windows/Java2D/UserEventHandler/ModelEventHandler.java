package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Display;

import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * Edits the branch of a refraction model (without a model, its own nodes) on an offset-time canvas: a press takes the node within 8 pixels (or
 * starts a new one), dragging moves it, the release puts it down. The nodes as edited are pointOffsets and
 * pointTimes; editX, editY is where the edited node is and editValue its index in the model (-1 for a new node).
 * Listeners hear of each move (dragging true) and of the release (dragging false).
 */
public class ModelEventHandler extends EventHandler_Base
{
	public RefractionModel model;
	public boolean enabled = false;
	public boolean dragging = false;
	public double editX;
	public double editY;
	public int editValue = -1;
	public int pointCount = 0;
	public double[] pointOffsets = new double[0];
	public double[] pointTimes = new double[0];

	protected int dragIndex = -1;

	public void mousePressed(MouseEvent e)
	{
		try
		{
			if (!enabled)
				return;
			Display display = canvas.getDisplay();
			double[] offsets = (model == null) ? Arrays.copyOf(pointOffsets, pointCount) : model.pointOffsets;
			double[] times = (model == null) ? Arrays.copyOf(pointTimes, pointCount) : model.pointTimes;
			pointCount = offsets.length;
			pointOffsets = Arrays.copyOf(offsets, pointCount + 1);
			pointTimes = Arrays.copyOf(times, pointCount + 1);
			editValue = -1;
			double nearest = 8.0;
			for (int i = 0; i < pointCount; i++)
			{
				double distance = Math.hypot(display.toPixelX(pointOffsets[i]) - e.getX(), display.toPixelY((model == null) ? pointTimes[i] : model.reducedTime(pointOffsets[i], pointTimes[i])) - e.getY());
				if (distance <= nearest)
				{
					nearest = distance;
					editValue = i;
				}
			}
			if (editValue < 0)
				pointCount++;
			dragIndex = (editValue < 0) ? pointCount - 1 : editValue;
			dragging = true;
			moveTo(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		if (dragging)
			moveTo(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (!dragging)
			return;
		dragging = false;
		moveTo(e);
	}

	protected void moveTo(MouseEvent e)
	{
		try
		{
			Display display = canvas.getDisplay();
			editX = display.toWorldX(e.getX());
			editY = display.toWorldY(e.getY()) - ((model == null) ? 0.0 : model.reducedTime(editX, 0.0));
			pointOffsets[dragIndex] = editX;
			pointTimes[dragIndex] = editY;
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

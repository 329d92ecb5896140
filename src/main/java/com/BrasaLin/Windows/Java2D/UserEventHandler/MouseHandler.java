package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel;

import java.awt.event.MouseEvent;

/**
 * Draws a first-arrival line on an ensemble display (offset across, time in ms down): a press starts it,
 * dragging draws it to the mouse (hasPick), the release of a valid line ends it (hasDrag). The display shows the
 * times reduced by offset / moveoutVelocity when useMoveout; the line keeps the true times.
 */
public class MouseHandler extends EventHandler_Base
{
	public boolean hasPick;
	public boolean hasDrag;
	public boolean useMoveout;
	public double moveoutVelocity = 3000.0;
	protected boolean drawing;
	protected double startX;
	protected double startTime;
	protected double endX;
	protected double endTime;

	/** the true time (ms) at a point of the display. */
	protected double timeAt(double x, double y)
	{
		return useMoveout ? y + 1000.0 * Math.abs(x) / moveoutVelocity : y;
	}

	public void mousePressed(MouseEvent e)
	{
		try
		{
			startX = canvas.getDisplay().toWorldX(e.getX());
			startTime = timeAt(startX, canvas.getDisplay().toWorldY(e.getY()));
			endX = startX;
			endTime = startTime;
			drawing = true;
			hasPick = true;
			hasDrag = false;
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		try
		{
			if (!drawing) return;
			endX = canvas.getDisplay().toWorldX(e.getX());
			endTime = timeAt(endX, canvas.getDisplay().toWorldY(e.getY()));
			hasPick = true;
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		try
		{
			if (!drawing) return;
			hasPick = false;
			hasDrag = isPickValid();
			if (hasDrag) notifyListeners(e);
			drawing = false;
			hasDrag = false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** the line is valid when its time grows with the offset. */
	public boolean isPickValid()
	{
		return getPickValue() > 0.0 && !Double.isInfinite(getPickValue());
	}

	/** the apparent velocity (m/s) of the line. */
	public double getPickValue()
	{
		return 1000.0 * (Math.abs(endX) - Math.abs(startX)) / (endTime - startTime);
	}

	public String getErrorText()
	{
		return isPickValid() ? null : "The time must grow with the offset";
	}

	/** puts the ends of the line into the model, in place of its points when replace. */
	public void apply(InteractiveTomographyModel model, boolean replace)
	{
		try
		{
			if (replace) model.clear();
			if (!drawing) return;
			model.addPoint(startX, startTime);
			model.addPoint(endX, endTime);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/** ends the line: the next press starts a new one. */
	public void commit()
	{
		drawing = false;
		hasPick = false;
		hasDrag = false;
	}
}

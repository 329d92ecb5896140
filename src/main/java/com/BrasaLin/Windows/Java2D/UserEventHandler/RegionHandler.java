package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.MouseEvent;

/**
 * Drags a region over the traces of an ensemble: valid once an ensemble with traces is set;
 * worldX/Y follow the drag (dragging), the release sets finished.
 */
public class RegionHandler extends EventHandler_Base
{
	public boolean valid = false;
	public boolean dragging = false;
	public boolean finished = false;
	public double worldX;
	public double worldY;

	protected Ensemble ensemble;
	protected String headerName;

	public void setEnsemble(Ensemble ensemble, String headerName)
	{
		this.ensemble = ensemble;
		this.headerName = headerName;
		valid = ensemble != null && ensemble.traceCount() > 0;
	}

	public void mouseDragged(MouseEvent e)
	{
		update(e, true);
	}

	public void mouseReleased(MouseEvent e)
	{
		update(e, false);
	}

	protected void update(MouseEvent e, boolean drag)
	{
		try
		{
			if (!valid) return;
			worldX = canvas.getDisplay().toWorldX(e.getX());
			worldY = canvas.getDisplay().toWorldY(e.getY());
			dragging = drag;
			finished = !drag;
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

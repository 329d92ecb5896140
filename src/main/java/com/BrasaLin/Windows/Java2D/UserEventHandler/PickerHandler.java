package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.event.MouseEvent;

/**
 * Picks the point of a PointLayer under a click while enabled: selectedIndex and pointIndex
 * are its row, or -1 when no point is near.
 */
public class PickerHandler extends EventHandler_Base
{
	public boolean enabled = true;
	public PointLayer layer;
	public int selectedIndex = -1;
	public int pointIndex = -1;

	public PickerHandler(MapCanvas canvas)
	{
		this.canvas = canvas;
	}

	public void mouseClicked(MouseEvent e)
	{
		try
		{
			if (!enabled || layer == null) return;
			selectedIndex = layer.findIndex(e.getX(), e.getY());
			pointIndex = selectedIndex;
			notifyListeners(e);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

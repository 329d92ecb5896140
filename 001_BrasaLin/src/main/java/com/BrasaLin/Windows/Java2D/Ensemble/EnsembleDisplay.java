package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleTracePainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler_Base;

import java.awt.GridLayout;
import javax.swing.JPanel;

/**
 * A row of panels, each showing the traces of one ensemble (time downwards) with its
 * overlays and handlers.
 */
public class EnsembleDisplay extends JPanel
{
	protected MapCanvas[] canvases;
	protected EnsembleTracePainter[] painters;
	protected EnsembleArrangement arrangement = EnsembleArrangement.UniformSpacing;
	protected int traceSpacing = 0;

	public EnsembleDisplay(int count)
	{
		super(new GridLayout(1, Math.max(1, count)));
		try
		{
			canvases = new MapCanvas[count];
			painters = new EnsembleTracePainter[count];
			for (int i = 0; i < count; i++)
			{
				canvases[i] = new MapCanvas();
				canvases[i].getDisplay().setAxisDirection(Display.AxisDirection.Inverted);
				painters[i] = new EnsembleTracePainter();
				canvases[i].addLayer(painters[i], 0);
				add(canvases[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public MapCanvas getCanvas(int panel)
	{
		return canvases[panel];
	}

	public void setArrangement(EnsembleArrangement newArrangement)
	{
		arrangement = newArrangement;
	}

	public void setEnsemble(int panel, Ensemble ensemble)
	{
		try
		{
			painters[panel].setEnsemble(ensemble);
			painters[panel].ready = true;
			canvases[panel].resetView();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addLayer(int panel, Paintable paintable, int layer)
	{
		canvases[panel].addLayer(paintable, layer);
	}

	public void addHandler(int panel, EventHandler_Base handler)
	{
		canvases[panel].addHandler(handler);
	}

	/** sets the trace (x) and time (y) range of a panel; an unfixed range follows the data. */
	public void setRanges(int panel, boolean fixedX, double minX, double maxX, boolean fixedY, double minY, double maxY)
	{
		try
		{
			canvases[panel].resetView();
			Display display = canvases[panel].getDisplay();
			if (fixedX) display.setXRange(minX, maxX);
			if (fixedY) display.setYRange(minY, maxY);
			canvases[panel].refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void refreshDisplay()
	{
		for (int i = 0; i < canvases.length; i++)
		{
			painters[i].ready = true;
			canvases[i].refresh();
		}
	}

	/** sets the spacing, in traces, of the trace axis ticks (0 chooses it). */
	public void setTraceSpacing(int spacing)
	{
		traceSpacing = spacing;
	}

	/** applies the trace spacing to the panels and lays them out again. */
	public void updateLayout()
	{
		try
		{
			for (int i = 0; i < canvases.length; i++)
			{
				Display display = canvases[i].getDisplay();
				display.setXRange(display.getMinX(), display.getMaxX(), traceSpacing);
				canvases[i].refresh();
			}
			revalidate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** fits each panel to its ensemble again. */
	public void updateScaling()
	{
		for (int i = 0; i < canvases.length; i++)
			canvases[i].resetView();
		updateLayout();
	}
}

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
	/** tick spacing, in traces, that applySelection gives the panels (0 chooses it). */
	public int primaryIndex = 0;
	protected int[] selections = new int[0];
	/** zoom steps (1.25 each) that initDisplay applies to the panels. */
	public int zoom = 0;
	protected int originTrace = 0;
	protected int originTime = 0;
	protected boolean timeWindow = false;
	protected double windowStart = 0.0;
	protected double windowEnd = 0.0;
	protected PaintOptionsWidget paintOptions;
	protected com.SoldeBex.Shared.GenericObjectListener.Listener optionsListener = (source, message) -> refreshDisplay();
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

	/** sets the trace (x) and time (y) range of a panel; an automatic range follows the data (the time window where set). */
	public void setRanges(int panel, boolean autoX, double minX, double maxX, boolean autoY, double minY, double maxY)
	{
		try
		{
			canvases[panel].resetView();
			Display display = canvases[panel].getDisplay();
			if (!autoX) display.setXRange(minX, maxX);
			if (!autoY) display.setYRange(minY, maxY);
			else if (timeWindow) display.setYRange(windowStart, windowEnd);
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

	/** sets the first trace and the first time (ms) that initDisplay shows in the panels. */
	public void setOrigin(int trace, int time)
	{
		originTrace = trace;
		originTime = time;
	}

	/** names the header across the panels and the values down them. */
	public void setLabels(String xLabel, String yLabel)
	{
		for (int i = 0; i < canvases.length; i++)
			canvases[i].setToolTipText(xLabel == null && yLabel == null ? null : xLabel + " / " + yLabel);
	}

	/** the panels paint again whenever the paint options change. */
	public void setPaintOptions(PaintOptionsWidget options)
	{
		paintOptions = options;
		if (options != null)
			options.getChangeListener().addListener(optionsListener);
	}

	/** fits the panels to their data from the origin on and applies the zoom steps. */
	public void initDisplay()
	{
		try
		{
			for (int i = 0; i < canvases.length; i++)
			{
				canvases[i].resetView();
				Display display = canvases[i].getDisplay();
				display.setXRange(Math.max(originTrace, display.getMinX()), display.getMaxX());
				display.setYRange(Math.max(originTime, display.getMinY()), display.getMaxY());
				if (zoom != 0)
					display.zoom(Math.pow(1.25, zoom), display.getWidth() / 2, display.getHeight() / 2);
				canvases[i].refresh();
			}
			revalidate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** sets the time window (ms) that an automatic time range shows, or lets it follow the data. */
	public void setScale(boolean enabled, double start, double end)
	{
		timeWindow = enabled;
		windowStart = start;
		windowEnd = end;
	}

	/** takes the overlays off the panels, leaving their traces. */
	public void beginUpdate()
	{
		for (int i = 0; i < canvases.length; i++)
		{
			canvases[i].clearLayers();
			canvases[i].addLayer(painters[i], 0);
		}
	}

	/** sets the time range (ms) of every panel with the spacing of its ticks. */
	public void setRange(double min, double max, double step)
	{
		for (int i = 0; i < canvases.length; i++)
		{
			canvases[i].getDisplay().setYRange(min, max, step);
			canvases[i].refresh();
		}
	}

	/** fits the panels to their traces and overlays, the time to the time window where set, and paints them. */
	public void endUpdate()
	{
		for (int i = 0; i < canvases.length; i++)
		{
			canvases[i].resetView();
			if (timeWindow)
				canvases[i].getDisplay().setYRange(windowStart, windowEnd);
			painters[i].ready = true;
			canvases[i].refresh();
		}
	}

	/** shows the first count panels only. */
	public void setPanelCount(int count)
	{
		for (int i = 0; i < canvases.length; i++)
			canvases[i].setVisible(i < count);
		revalidate();
	}

	/** shows every step-th trace of the panel after applySelection (0 or 1: all traces). */
	public void setPanelSelection(int panel, int step)
	{
		if (selections.length != canvases.length)
			selections = new int[canvases.length];
		selections[panel] = step;
	}

	/** turns the traces of each panel on or off by its selection and refits the panels. */
	public void applySelection()
	{
		try
		{
			for (int i = 0; i < canvases.length && i < selections.length; i++)
			{
				Ensemble ensemble = painters[i].getEnsemble();
				if (ensemble == null)
					continue;
				for (int t = 0; t < ensemble.traceCount(); t++)
					ensemble.trace(t).paintInfo.enabled = selections[i] <= 1 || t % selections[i] == 0;
			}
			setTraceSpacing(primaryIndex);
			updateScaling();
			refreshDisplay();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** takes the traces off every panel. */
	public void clearPanels()
	{
		for (int i = 0; i < canvases.length; i++)
			painters[i].setEnsemble(null);
	}

	/** sets the time range (ms) of every panel, or lets it follow the data when not fixed. */
	public void setAxis(boolean fixed, double min, double max)
	{
		for (int i = 0; i < canvases.length; i++)
			setRanges(i, true, 0.0, 0.0, !fixed, min, max);
	}

	/** sets the trace (x) range of every panel; an unfixed range follows the data. */
	public void setXRange(boolean fixed, double min, double max)
	{
		for (int i = 0; i < canvases.length; i++)
		{
			if (fixed) canvases[i].getDisplay().setXRange(min, max);
			else canvases[i].resetView();
			canvases[i].refresh();
		}
	}

	/** sets the time (y) range of every panel; an unfixed range follows the data. */
	public void setYRange(boolean fixed, double min, double max)
	{
		for (int i = 0; i < canvases.length; i++)
		{
			if (fixed) canvases[i].getDisplay().setYRange(min, max);
			else canvases[i].resetView();
			canvases[i].refresh();
		}
	}

	/** scales the traces of each panel together when fixed, else each trace to its own largest amplitude. */
	public void setAmplitudeRange(double min, double max, boolean fixed)
	{
		for (int i = 0; i < canvases.length; i++)
		{
			painters[i].normalizePerTrace = !fixed;
			canvases[i].refresh();
		}
	}
}

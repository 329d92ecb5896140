/*
 * Shows the semblance of one ensemble as an image stretched over the panel. render hands the
 * ensemble to a StackWindow, computes the StackParameters built on that window, keeps the
 * semblance image and notifies the owner. paintComponent then draws that image and overlays a red
 * cross at the semblance peak, a green vertical line at the named stack model's velocity, and a
 * label with the velocity and offset ranges. The setters only store state; apart from showModel
 * and showPicks they do not repaint.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.ModelParameters;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.StackWindow;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintOptionsWidget;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Stack display of the refraction stack panel: the semblance of the current ensemble (velocity
 * across, intercept time down), with the semblance peak and the stack model's velocity drawn over it.
 */
@SuppressWarnings("serial")
public class SemblanceDisplayPanel extends JPanel
{
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected StackWindow window = new StackWindow();
	/**
	 * Bound to window, so ensembles added to window are what compute works on.
	 */
	protected StackParameters parameters = new StackParameters(window);
	protected Ensemble ensemble;
	protected String stackName;
	protected PaintOptionsWidget paintOptions;
	protected BufferedImage image;
	protected boolean modelVisible = true;
	protected boolean picksVisible = true;
	/**
	 * Used only in the text label.
	 */
	protected double displayMin = 0.0, displayMax = 0.0;

	public SemblanceDisplayPanel(GenericObjectListener.Listener owner)
	{
		broadcaster.addListener(owner);
		setBackground(Color.BLACK);
	}

	public StackParameters getStackParameters() { return parameters; }

	public void setStack(String name) { stackName = name; }

	public void setEnsemble(Ensemble ensemble) { this.ensemble = ensemble; }

	public void setPaintOptions(PaintOptionsWidget options) { paintOptions = options; }

	public void setDisplayRange(double minimum, double maximum)
	{
		displayMin = minimum;
		displayMax = maximum;
	}

	public void showModel(boolean visible) { modelVisible = visible; repaint(); }

	public void showPicks(boolean visible) { picksVisible = visible; repaint(); }

	// computes the semblance of the ensemble and its image
	public void render()
	{
		try
		{
			// Cleared first, so a null ensemble or a failure leaves only the background.
			image = null;
			if (ensemble == null) return;
			window.addEnsemble(ensemble, true);
			parameters.compute(Integer.MAX_VALUE, 1);
			image = parameters.semblanceImage();
			// The owner is told a new image is ready, with no value attached.
			broadcaster.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void updateOverlay() { repaint(); }

	public void updateAxes() { repaint(); }

	/**
	 * Linear map of the velocity range onto the panel width. For example, with a range of 1000 to
	 * 5000 and a width of 400, a velocity of 3000 gives x = 200.
	 */
	protected int toX(double velocity)
	{
		return (int) Math.round(getWidth() * (velocity - parameters.getVelocityMin()) / (parameters.getVelocityMax() - parameters.getVelocityMin()));
	}

	protected int toY(double time)
	{
		// The 1e-9 floor keeps a zero time span from dividing by zero; the minimum time maps to
		// the top edge.
		return (int) Math.round(getHeight() * (time - parameters.getTimeMin()) / Math.max(1e-9, parameters.getTimeMax() - parameters.getTimeMin()));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			if (image == null) return;
			g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
			// The peak cross, 12 pixels wide, is drawn only when the peak velocity is positive.
			if (picksVisible && parameters.getXValues() > 0.0)
			{
				g.setColor(Color.RED);
				int x = toX(parameters.getXValues()), y = toY(parameters.getYValues());
				g.drawLine(x - 6, y, x + 6, y);
				g.drawLine(x, y - 6, x, y + 6);
			}
			if (modelVisible && stackName != null && RefractionContext.getInstance() != null)
			{
				// The model is looked up by stackName. The green line marks its value at the
				// gather's world position.
				ModelParameters model = RefractionContext.getInstance().getStackCatalog().getModel(stackName);
				if (model.getPointCount() > 0 && model.gather != null)
				{
					g.setColor(Color.GREEN);
					int x = toX(model.getValue(model.gather.worldX, model.gather.worldY, 0.0));
					g.drawLine(x, 0, x, getHeight());
				}
			}
			g.setColor(Color.WHITE);
			// Rounded ranges are written in the bottom-left corner.
			g.drawString(Math.round(parameters.getVelocityMin()) + " - " + Math.round(parameters.getVelocityMax()) + " m/s, offsets " + Math.round(displayMin) + " - " + Math.round(displayMax), 4, getHeight() - 4);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}

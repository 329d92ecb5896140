/*
 * Computes a semblance for the station chosen in the spinner and shows it. The station's traces
 * are loaded into the ensemble kept in the settings holder, updated and finished by the refraction
 * context, and passed through the sequence worker when one is given. The result goes into a stack
 * window whose parameters produce the semblance image. The display panel stretches that image to
 * its size and marks the peak with a red cross and its velocity and time. Each change of station
 * or of seismic line recomputes and broadcasts to the listener.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.StackWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Semblance tab of the LWRS pane: the traces of one station, run through the sequence, and their
 * linear-moveout semblance (velocity across, intercept time down) with its peak.
 */
@SuppressWarnings("serial")
public class SemblanceView extends JPanel implements ChangeListener
{
	protected ProfileSequencePane.SettingsHolder settings;
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected EnsembleWorker_Sequence worker;
	protected SeismicLine seismicData;
	protected StackWindow window = new StackWindow();
	protected StackParameters parameters = new StackParameters(window);
	/**
	 * Starts with maximum 0; setSeismicData widens it to the last station index.
	 */
	protected SpinnerNumberModel stationModel = new SpinnerNumberModel(0, 0, 0, 1);
	protected BufferedImage image;
	protected JPanel display = new JPanel()
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			paintDisplay(g, getWidth(), getHeight());
		}
	};

	public SemblanceView(ProfileSequencePane.SettingsHolder settings, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		this.settings = settings;
		this.worker = worker;
		if (listener != null) broadcaster.addListener(listener);
		display.setBackground(Color.BLACK);
		add(new JSpinner(stationModel), BorderLayout.NORTH);
		add(display, BorderLayout.CENTER);
		stationModel.addChangeListener(this);
	}

	public StackParameters getStackParameters() { return parameters; }

	public void setSeismicData(SeismicLine line)
	{
		seismicData = line;
		int max = line == null ? 0 : Math.max(0, line.getStationCount() - 1);
		stationModel.setMaximum(max);
		// Lowering an out-of-range value fires stateChanged, which computes; otherwise compute is
		// called directly, so either branch computes once.
		if (stationModel.getNumber().intValue() > max) stationModel.setValue(max);
		else compute();
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		compute();
	}

	// loads the station's traces into the shared ensemble, runs the sequence and the semblance
	public void compute()
	{
		try
		{
			// The image is cleared first so an empty line or a failure leaves the display blank
			// rather than showing the previous station.
			image = null;
			if (seismicData == null || seismicData.getStationCount() < 1) return;
			// The ensemble is created on first use and kept in the holder, so later computes load
			// into the same object.
			if (settings.ensemble == null) settings.ensemble = new Ensemble();
			seismicData.loadStationTraces(stationModel.getNumber().intValue(), settings.ensemble);
			RefractionContext context = RefractionContext.getInstance();
			context.updateEnsemble(settings.ensemble, true, true);
			context.finishEnsemble(settings.ensemble);
			// Without a worker, the loaded ensemble itself goes into the stack window.
			Ensemble processed = worker == null ? settings.ensemble : worker.work(settings.ensemble.clone());
			window.addEnsemble(processed, true);
			parameters.compute(Integer.MAX_VALUE, 1);
			image = parameters.semblanceImage();
			broadcaster.broadcast(this, null);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		// The repaint sits outside the try so the display also refreshes after a failure, showing
		// nothing since the image was cleared.
		display.repaint();
	}

	protected void paintDisplay(Graphics g, int width, int height)
	{
		if (image == null) return;
		g.drawImage(image, 0, 0, width, height, null);
		// A non-positive peak velocity is taken as no peak, and only the image is drawn.
		if (parameters.getXValues() <= 0.0) return;
		// Velocity maps linearly across the width: with a 1000–5000 range and a peak at 3000, x is
		// half the width.
		int x = (int) (width * (parameters.getXValues() - parameters.getVelocityMin()) / (parameters.getVelocityMax() - parameters.getVelocityMin()));
		// The floor keeps a zero time range from dividing by zero.
		int y = (int) (height * (parameters.getYValues() - parameters.getTimeMin()) / Math.max(1e-9, parameters.getTimeMax() - parameters.getTimeMin()));
		g.setColor(Color.RED);
		g.drawLine(x - 6, y, x + 6, y);
		g.drawLine(x, y - 6, x, y + 6);
		g.drawString(Math.round(parameters.getXValues()) + " m/s, " + Math.round(parameters.getYValues()) + " ms", 4, height - 4);
	}
}

/*
 * Shows the eikonal tomography's result as a tab-separated text table, one row per Layering. It
 * registers with the Messenger singleton, and the constructor renders the current result from
 * RefractionContext's tomography setup at once, so the panel is filled before any new message
 * arrives. handleMessenger ignores other messages and any info that is not an ArrayList, which
 * keeps the previous text.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The result of the eikonal tomography: the two-layer model found at each pick and its misfit, shown when the
 * solver announces a new model.
 */
public class TomographyWindow extends JPanel implements ApplicationPanel, Messenger.Listener
{
	protected JTextArea text = new JTextArea("No eikonal model yet");

	public TomographyWindow()
	{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		Messenger.singleton().addListener(this);
		handleMessenger(Messenger.Message.EikonalModelChanged, this, RefractionContext.getInstance().tomographySetup().result);
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object info)
	{
		try
		{
			if (message != Messenger.Message.EikonalModelChanged || !(info instanceof ArrayList))
				return;
			// The header matches the format below: coordinates and depth to one decimal,
			// velocities to whole units, misfit to two decimals; %n ends each row with the
			// platform line separator.
			StringBuilder lines = new StringBuilder("X\tY\tV1 (m/s)\tV2 (m/s)\tDepth (m)\tMisfit (ms)\n");
			for (Object item : (ArrayList<?>) info)
			{
				// An element of another type throws ClassCastException, which goes to
				// ExceptionMonitor; the text stays as it was, since setText runs only after the
				// loop.
				EikonalSolver.Layering l = (EikonalSolver.Layering) item;
				lines.append(String.format("%.1f\t%.1f\t%.0f\t%.0f\t%.1f\t%.2f%n", l.x, l.y, l.v1, l.v2, l.depth, l.misfit));
			}
			text.setText(lines.toString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Eikonal tomography";
	}

	@Override
	public String getSubtitle()
	{
		return "The two-layer model at each pick";
	}

	@Override
	public String getDescription()
	{
		return "The two-layer models of the eikonal tomography and their misfit to the picks";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}

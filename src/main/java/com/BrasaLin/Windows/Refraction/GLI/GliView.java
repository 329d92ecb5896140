/*
 * Shows the project's GLI solution as text: a line with the context's current level, then one line
 * per shot with its layer velocities and thicknesses. loadedSession returns the project's session,
 * initializing it first when needed, or null when no project is loaded. showSession and
 * getLevelIndices both load the shots one at a time and read the session's velocities and
 * thicknesses fields after each load, so those fields hold the last loaded shot. Both buttons
 * redraw the text, and Level... first opens the level dialog.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.GliSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The GLI solution of the project: the layer velocities and thicknesses of each shot, with the choice of the
 * level.
 */
public class GliView extends JPanel implements ApplicationPanel, ActionListener
{
	protected JTextArea text = new JTextArea();
	protected JButton reloadButton = new JButton("Reload");
	protected JButton levelButton = new JButton("Level...");

	public GliView()
	{
		super(new BorderLayout());
		try
		{
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(reloadButton);
			buttons.add(levelButton);
			reloadButton.addActionListener(this);
			levelButton.addActionListener(this);
			text.setEditable(false);
			add(buttons, BorderLayout.NORTH);
			add(new JScrollPane(text), BorderLayout.CENTER);
			showSession();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns null without touching the session when no project is loaded; because the view and
	 * the static getLevelIndices share this call, initialization happens on whichever runs first.
	 */
	protected static GliSession loadedSession() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		if (!context.isProjectLoaded())
			return null;
		GliSession session = context.gliSession();
		if (!session.isInitialized())
			session.initialize();
		return session;
	}

	/** The layer numbers (1 the first) of the GLI solution of the project; null when it has none. */
	public static int[] getLevelIndices()
	{
		try
		{
			GliSession session = loadedSession();
			if (session == null || session.shotCount() < 1)
				return null;
			// The layer count is the largest velocity count over all shots, loaded in turn from
			// shot 1: shots with 2, 3 and 2 velocities give [1, 2, 3].
			int layers = 0;
			for (int shot = 1; shot <= session.shotCount(); shot++)
			{
				session.loadShot(shot);
				layers = Math.max(layers, session.velocities.length);
			}
			int[] levels = new int[layers];
			for (int i = 0; i < layers; i++)
				levels[i] = i + 1;
			return levels;
		}
		catch (Exception e)
		{
			// Any failure while initializing or loading gives null with nothing reported, the same
			// result as no project or no shots.
			return null;
		}
	}

	protected void showSession()
	{
		StringBuilder lines = new StringBuilder("Level " + RefractionContext.getInstance().getLevel() + "\n");
		try
		{
			GliSession session = loadedSession();
			// Because the null check sits in the loop condition, a missing project shows only the
			// level line.
			for (int shot = 1; session != null && shot <= session.shotCount(); shot++)
			{
				session.loadShot(shot);
				lines.append("Shot ").append(shot).append(": velocities ").append(Arrays.toString(session.velocities));
				lines.append(", thicknesses ").append(Arrays.toString(session.thicknesses)).append('\n');
			}
		}
		catch (Exception e)
		{
			// The error text follows any shot lines already built, so a failure partway through
			// still shows the earlier shots.
			lines.append("No GLI solution: ").append(e.getMessage());
		}
		text.setText(lines.toString());
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == levelButton)
				new LevelSelectDialog().showDialog();
			// Runs after showDialog returns and for Reload alike, so the level line is re-read
			// each time.
			showSession();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "GLI";
	}

	@Override
	public String getSubtitle()
	{
		return "The GLI solution of the project";
	}

	@Override
	public String getDescription()
	{
		return "The layer velocities and thicknesses of each shot of the GLI solution";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}

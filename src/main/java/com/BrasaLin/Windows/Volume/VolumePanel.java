/*
 * Swing panel that lists the volume projects found under the shared project folder beside the
 * SEG-Y volumes of the open project. Button presses open a project, run the import dialog or start
 * the project's actions on the VolumeProject singleton, and then rebuild the volume list from that
 * project's trace folder. Selecting a volume builds a SeismicVolume from its name and shows its
 * counts in the status line. Every handler passes exceptions to ExceptionMonitor instead of
 * letting them reach the event thread.
 */
package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Volume.SeismicVolume;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Volume.Import.ImportDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Volume window: the volume projects, the SEG-Y volumes of the open one, SEG-Y volume import and
 * the project's action queue.
 */
@SuppressWarnings("serial")
public class VolumePanel extends JPanel implements ApplicationPanel, ActionListener, ListSelectionListener
{
	/**
	 * Backing models of the two lists; adding to or clearing them updates the visible JLists
	 * directly.
	 */
	protected DefaultListModel<String> projects = new DefaultListModel<String>();
	protected DefaultListModel<String> volumes = new DefaultListModel<String>();
	protected JList<String> projectList = new JList<String>(projects);
	protected JList<String> volumeList = new JList<String>(volumes);
	protected JButton openButton = new JButton("Open project");
	protected JButton importButton = new JButton("Import SEG-Y volume...");
	protected JButton actionsButton = new JButton("Actions...");
	/**
	 * A single space gives the label its text height while nothing is reported.
	 */
	protected JLabel statusLabel = new JLabel(" ");

	public VolumePanel()
	{
		super(new BorderLayout());
		try
		{
			JPanel lists = new JPanel(new GridLayout(1, 2));
			lists.add(new JScrollPane(projectList));
			lists.add(new JScrollPane(volumeList));
			JPanel buttons = new JPanel();
			buttons.add(openButton);
			buttons.add(importButton);
			buttons.add(actionsButton);
			add(buttons, BorderLayout.NORTH);
			add(lists, BorderLayout.CENTER);
			add(statusLabel, BorderLayout.SOUTH);
			openButton.addActionListener(this);
			importButton.addActionListener(this);
			actionsButton.addActionListener(this);
			// Only the volume list reacts to selection; a project is chosen by selecting it and
			// then pressing Open.
			volumeList.addListSelectionListener(this);
			// The project list is filled once here from the folder names under the project root;
			// with no root it stays empty.
			String root = SharedApplicationData.volumeProjectPath();
			if (root != null)
				for (String name : Tools_FileSystem.subdirectories(root, false))
					projects.addElement(name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Rebuilds the volume list from the subfolders of the open project's trace path, and leaves it
	 * empty when the project gives no path.
	 */
	protected void refreshVolumes()
	{
		volumes.clear();
		String tracePath = VolumeProject.getInstance().getTracePath();
		if (tracePath == null) return;
		for (String name : Tools_FileSystem.subdirectories(tracePath, false))
			volumes.addElement(name);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == openButton && projectList.getSelectedValue() != null)
				VolumeProject.getInstance().openProject(projectList.getSelectedValue());
			else if (e.getSource() == importButton)
				new ImportDialog().showDialog();
			else if (e.getSource() == actionsButton)
				VolumeProject.getInstance().initActions();
			// Runs after every button, also when Open is pressed with no project selected, so the
			// list matches the project's state after the action.
			refreshVolumes();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// Adjusting events fired during a drag and cleared selections are skipped, so the
			// volume is built once for each finished choice.
			if (e.getValueIsAdjusting() || volumeList.getSelectedValue() == null) return;
			SeismicVolume volume = new SeismicVolume(volumeList.getSelectedValue());
			statusLabel.setText(volume.getTraceCount() + " traces, " + volume.getSamplesPerTrace() + " samples of " + volume.getSampleInterval() + " ms");
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override public String getTitle() { return "Volume"; }

	@Override public String getSubtitle() { return "SEG-Y volumes"; }

	@Override public String getDescription() { return "Volume projects and their SEG-Y volumes"; }

	@Override public boolean isClosable() { return true; }
}

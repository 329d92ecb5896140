/*
 * Holds one path that is typed or picked through a Swing file chooser, and broadcasts it to the
 * owner registered at construction. Pressing enter in the field and pressing the browse button
 * both arrive at actionPerformed. Enter broadcasts the trimmed text at once. Browse opens an open
 * or save dialog, restricted to folders when folders is set, and broadcasts only after the user
 * approves a choice.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * A titled path field with a browse button for one file (or folder) to open or to save;
 * tells its owner (source this widget, message the path) when the path changes.
 */
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener
{
	public boolean editable = true;
	public boolean optionEnabled = false;

	protected boolean save;
	protected boolean folders;
	protected JTextField pathField = new JTextField(24);
	protected JButton browseButton = new JButton("...");
	protected GenericObjectListener changeListener = new GenericObjectListener();

	/**
	 * Delegates with open set to true, so this widget starts in open mode.
	 */
	public FileChooserWidget(boolean folders, int gap, String title, GenericObjectListener.Listener owner)
	{
		this(folders, true, gap, title, owner);
	}

	public FileChooserWidget(boolean folders, boolean open, int gap, String title, GenericObjectListener.Listener owner)
	{
		super(LinearLayoutWidget.Direction.Horizontal, gap, title);
		try
		{
			// The widget keeps only the save flag, the inverse of open, and actionPerformed reads
			// it to pick the dialog.
			this.save = !open;
			this.folders = folders;
			changeListener.addListener(owner);
			pathField.addActionListener(this);
			browseButton.addActionListener(this);
			addComponent(pathField, 10);
			addComponent(browseButton, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener()
	{
		return changeListener;
	}

	public String getFileName()
	{
		// Surrounding spaces are dropped, so "  a.txt " reads as "a.txt", and a blank field reads
		// as an empty string.
		return pathField.getText().trim();
	}

	public void setFileName(String path)
	{
		// A null path clears the field rather than failing.
		pathField.setText(path == null ? "" : path);
	}

	/**
	 * Affects only the dialogs opened after this call, and nothing switches the widget back to
	 * open mode.
	 */
	public void setSaveMode()
	{
		save = true;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == browseButton)
			{
				JFileChooser chooser = new JFileChooser();
				// Seeds the chooser with the current path only when there is one, so an empty
				// field opens the chooser at its default location.
				if (getFileName().length() > 0) chooser.setSelectedFile(new File(getFileName()));
				if (folders) chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
				// A cancelled or failed dialog returns before the broadcast, so listeners hear
				// nothing and the old path stays.
				if (answer != JFileChooser.APPROVE_OPTION) return;
				setFileName(chooser.getSelectedFile().getAbsolutePath());
			}
			// Reached after enter in the field or an approved choice, and sends the trimmed path.
			changeListener.broadcast(this, getFileName());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}

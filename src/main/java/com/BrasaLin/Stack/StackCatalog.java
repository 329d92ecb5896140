/*
 * Keeps one folder per stack and caches one ModelParameters per stack name, read lazily from
 * model.txt in that folder. createStack and commit notify listeners with VersionAdded, and
 * updateModel with ModelChanged. commit saves the cached object, so edits made to the model that
 * getModel returned are what reach the file.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Catalogue of the project's stacks: one folder a stack under the stack folder, each holding
 * the velocity model of the stack.
 */
public class StackCatalog
{
	public static final String MODEL_FILE = "model.txt";

	public enum StackEvent { VersionAdded, ModelChanged }

	public interface StackListener
	{
		void onStackEvent(String stackName, StackEvent event);
	}

	protected String folder;
	protected HashMap<String, ModelParameters> models = new HashMap<String, ModelParameters>();
	protected ArrayList<StackListener> listeners = new ArrayList<StackListener>();

	public StackCatalog(String folder)
	{
		this.folder = Tools_FileSystem.confirmSubDirectoryExists(folder, null);
	}

	public void addStackListener(StackListener listener)
	{
		// A listener added twice still receives each event once.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	protected void fire(String stackName, StackEvent event)
	{
		// Events go to a copy of the list, so a listener may register others while being notified.
		for (StackListener listener : new ArrayList<StackListener>(listeners))
			listener.onStackEvent(stackName, event);
	}

	public ArrayList<String> getStackNames()
	{
		return Tools_FileSystem.subdirectories(folder, false);
	}

	public ArrayList<String> getModelNames()
	{
		return getStackNames();
	}

	// creates the folder of a new stack; a taken name gets a number
	public String createStack(String name)
	{
		try
		{
			String stackName = name;
			// Suffixes start at 2: if "velo" exists, "velo2" is tried, then "velo3", until a free
			// name is found.
			for (int i = 2; new File(folder, stackName).exists(); i++)
				stackName = name + i;
			Tools_FileSystem.confirmSubDirectoryExists(folder, stackName);
			fire(stackName, StackEvent.VersionAdded);
			return stackName;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public ModelParameters getModel(String stackName)
	{
		ModelParameters model = models.get(stackName);
		// Only the first request for a name reads the file, and later calls return the cached
		// object even if the file changes.
		if (model == null)
		{
			model = new ModelParameters();
			String file = modelFile(stackName);
			// Without a file the model starts with no points and fileName stays null.
			if (new File(file).exists()) model.setFileName(file);
			models.put(stackName, model);
		}
		return model;
	}

	// saves the model into its stack folder
	public void commit(String stackName)
	{
		try
		{
			getModel(stackName).save(modelFile(stackName));
			fire(stackName, StackEvent.VersionAdded);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void updateModel(String stackName)
	{
		fire(stackName, StackEvent.ModelChanged);
	}

	protected String modelFile(String stackName)
	{
		// The file name is appended directly to the folder path that confirmSubDirectoryExists
		// returns.
		return Tools_FileSystem.confirmSubDirectoryExists(folder, stackName) + MODEL_FILE;
	}
}

/*
 * Writes a small SEG-Y file, then opens the SEG-Y dialog through the first item of the first menu
 * that SegyLauncherMenu adds to a menu bar. Checks that the dialog's header panel lists one row
 * per trace. All Swing work runs on the event thread through invokeAndWait, and the dialog found
 * is passed out through a one-element array.
 */
package com.BrasaLin.Windows.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Segy.SegyDialog;
import com.BrasaLin.Windows.Segy.SegyHeaderPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyLauncherMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// five traces of 100 samples, shot 7, written by the program's SEG-Y writer
	protected String writeSegy() throws Exception
	{
		// prepareFile is called after the exporter settings are filled in and before
		// appendEnsemble writes the traces.
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), "five.sgy").getPath();
		exporter.numSamples = 100;
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		for (int i = 0; i < 5; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, 7);
			// Each trace holds 100 zero samples, matching numSamples.
			trace.data().insertArray(new float[100], 100);
		}
		exporter.appendEnsemble(ensemble);
		return exporter.fileName;
	}

	/**
	 * Searches the component tree depth-first and returns the first component of the given type,
	 * or null if none is found.
	 */
	protected static <T> T find(Container container, Class<T> type)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void launchOpensTheSegyViewerThatListsTheTraceHeaders() throws Exception
	{
		String file = writeSegy();
		SegyDialog[] dialog = new SegyDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = new JMenuBar();
			new SegyLauncherMenu(bar);
			JMenu menu = bar.getMenu(0);
			JMenuItem launch = menu.getItem(0);
			launch.doClick();
			// Any visible SegyDialog among the open windows is taken; if several are showing, the
			// last one listed wins.
			for (Window window : Window.getWindows())
				if (window instanceof SegyDialog && window.isVisible()) dialog[0] = (SegyDialog) window;
		});
		assertNotNull(dialog[0]);
		SwingUtilities.invokeAndWait(() -> {
			SegyHeaderPanel headers = find(dialog[0].getContentPane(), SegyHeaderPanel.class);
			headers.open(file);
			assertEquals(5, headers.getTable().getRowCount());
			dialog[0].dispose();
		});
	}
}

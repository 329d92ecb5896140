/*
 * Drives the "New project from SEG-Y files" wizard from the project menu. Two one-shot SEG-Y files
 * and a header dictionary name are prepared in the temporary folder, and the wizard is opened on
 * the event thread and stepped page by page. The test then checks each step's outcome, the
 * settings the wizard filled in and the SegyImport action it queued. writeShot uses the program's
 * SEG-Y exporter, and the find helpers search a container's component tree depth first.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Refraction.GeometryInput;
import com.BrasaLin.Windows.Shared.ListEditorPanel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegyImportWizardTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// one shot of three traces, written by the program's SEG-Y writer
	protected String writeShot(String name, int shotId) throws Exception
	{
		// Traces of 20 samples with the default header entries; prepareFile is called before any
		// ensemble is appended.
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), name).getPath();
		exporter.numSamples = 20;
		exporter.headerDictionary = new Segy_Dictionary();
		exporter.headerDictionary.addDefaultEntries();
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
		for (int i = 0; i < 3; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, shotId);
			// 20 zero samples per trace, matching numSamples, and every trace carries the same
			// shot id.
			trace.data().insertArray(new float[20], 20);
		}
		exporter.appendEnsemble(ensemble);
		return exporter.fileName;
	}

	protected static <T> T find(Container container, Class<T> type)
	{
		return find(container, type, null);
	}

	// the first component of the type (and, when text is given, of that button text) inside the container
	protected static <T> T find(Container container, Class<T> type, String text)
	{
		for (Component child : container.getComponents())
		{
			// When text is given, the matched component is cast to AbstractButton, so text may
			// only be passed for button types.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
			if (child instanceof Container)
			{
				// The search goes depth first in component order and returns the first match, or
				// null.
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void newProjectFromTheWizardOfTheProjectMenuQueuesTheImportOfTheChosenFiles() throws Exception
	{
		ArrayList<String> files = new ArrayList<String>();
		files.add(writeShot("a.sgy", 1));
		files.add(writeShot("b.sgy", 2));
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		// Only this dictionary's file name is used below; the dictionary is not saved here.
		dictionary.setFileName(new File(folder.getRoot(), "headers.sgyd").getPath());

		MainWindow[] window = new MainWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		JMenu projectMenu = window[0].getJMenuBar().getMenu(0);
		JMenuItem item = null;
		for (int i = 0; i < projectMenu.getItemCount(); i++)
			if (projectMenu.getItem(i) != null && "New project from SEG-Y files...".equals(projectMenu.getItem(i).getText())) item = projectMenu.getItem(i);
		assertNotNull(item);
		// the wizard is modal: the item is clicked later on the event thread and the wizard driven from there
		JMenuItem click = item;
		SwingUtilities.invokeLater(() -> click.doClick());
		WizardDialog wizard = null;
		// Polls every 50 ms, up to 200 times, for the visible wizard.
		for (int wait = 0; wait < 200 && wizard == null; wait++)
		{
			for (Window shown : Window.getWindows())
				if (shown instanceof WizardDialog && shown.isVisible()) wizard = (WizardDialog) shown;
			Thread.sleep(50);
		}
		assertNotNull(wizard);
		WizardDialog dialog = wizard;
		// Each step's expected outcome is stored as true inside the lambda and asserted afterwards
		// on the test thread.
		boolean[] steps = new boolean[7];
		SegyImportSettings[] settings = new SegyImportSettings[1];
		SwingUtilities.invokeAndWait(() -> {
			settings[0] = find(dialog.getContentPane(), SegyFileWizardPage.class).settings;
			// what the dictionary page's Open button does with the chosen file
			settings[0].dictionary.setOpenFileName(dictionary.getFileName());
			steps[0] = dialog.next();
			// A second next() must fail while the file page has no files chosen.
			steps[1] = !dialog.next();
			find(dialog.getContentPane(), ListEditorPanel.class).setItems(files, true);
			steps[2] = dialog.next();
			// Next stays disabled until a line name is typed into the geometry input's text field,
			// and it is enabled once one is.
			steps[3] = !find(dialog.getContentPane(), JButton.class, "Next >").isEnabled();
			find(find(dialog.getContentPane(), GeometryInput.class), JTextField.class).setText("line1");
			steps[4] = find(dialog.getContentPane(), JButton.class, "Next >").isEnabled();
			steps[5] = dialog.next();
			// finish() closes the wizard and queues the import on the project's action queue.
			steps[6] = dialog.finish();
		});
		for (boolean step : steps)
			assertTrue(step);
		assertEquals(files, settings[0].fileList);
		assertEquals("line1", settings[0].dataFile);

		SwingUtilities.invokeAndWait(() -> window[0].dispose());
		// Waits for the queued import to end before reading its result.
		RefractionContext.getInstance().getActions().waitFor();
		SegyImport action = (SegyImport) RefractionContext.getInstance().getActions().getFailedAction();
		// The settings' dictionary object itself, not a copy, is expected on the action.
		assertSame(settings[0].dictionary, action.inputDictionary);
		// every parameter name of the blanked tables is null: the import reads the file list the settings wrote, and as the
		// folder to hold the new project the last value they wrote ("false"), which does not exist, so it stops there
		assertEquals(files, action.parameters.stringList_get(null));
		assertTrue(action.failed);
	}
}

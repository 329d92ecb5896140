package com.BrasaLin.Windows.Volume.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Action.Import.VolumeSegyImport;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Volume.VolumePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected static JButton button(Container container, String text)
	{
		for (Component child : container.getComponents())
		{
			if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
			if (child instanceof Container)
			{
				JButton found = button((Container) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected static <T extends Window> T showing(Class<T> type) throws Exception
	{
		for (int wait = 0; wait < 200; wait++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isVisible()) return type.cast(window);
			Thread.sleep(50);
		}
		return null;
	}

	// The volume window's import button opens the dialog; OK puts the SEG-Y volume import on the volume project's queue
	@Test
	public void theImportButtonQueuesTheVolumeImport() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		String dictionaryFile = new File(folder.getRoot(), "headers.dict").getPath();
		dictionary.setFileName(dictionaryFile);
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = new File(folder.getRoot(), "volume.sgy").getPath();
		exporter.numSamples = 20;
		exporter.headerDictionary = dictionary;
		exporter.prepareFile();
		Ensemble ensemble = new Ensemble();
		for (int i = 0; i < 4; i++)
			ensemble.addTrace().data().insertArray(new float[20], 20);
		exporter.appendEnsemble(ensemble);

		VolumePanel[] panel = new VolumePanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new VolumePanel());
		JButton importButton = button(panel[0], "Import SEG-Y volume...");
		// the dialog is modal: the click is queued on the event thread, which then runs the dialog's own loop
		SwingUtilities.invokeLater(importButton::doClick);
		ImportDialog dialog = showing(ImportDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameWidget.nameField.setText("vol1");
			dialog.filePathField.setText(dictionaryFile);
			dialog.fileWidget.setFileName(exporter.fileName);
			// the browse button sets the dictionary path and updates the OK button
			dialog.updateOkButton();
			dialog.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		ArrayList<ProcessAction> queued = VolumeProject.getInstance().getActions().getActions();
		assertEquals(1, queued.size());
		assertTrue(queued.get(0) instanceof VolumeSegyImport);

		ActionQueue queue = VolumeProject.getInstance().getActions();
		queue.start();
		queue.waitFor();
		// the dialog's keys and the import's are blanked string tables: all values share one slot, the last one put
		// (the SEG-Y file name) is read as the dictionary, which is no header dictionary, so the import stops there
		assertTrue(queued.get(0).failed);
		assertEquals(2, folder.getRoot().list().length);
		ActionWindow window = showing(ActionWindow.class);
		assertNotNull(window);
		SwingUtilities.invokeAndWait(window::dispose);
	}
}

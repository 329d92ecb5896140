/*
 * Tests the import-sequence dialog. The first test opens a project that holds only a parameter
 * file, builds the main window and finds the "Run import sequence" item with PickingMenuTest.item.
 * It queues the click with invokeLater, then polls the open windows from the test thread until the
 * dialog shows. Cancel is pressed on the event thread, and the dialog is checked to be hidden and
 * not accepted. Two more tests show a dialog built directly and confirm it with OK, and check the
 * grid rows of the second and third input fields.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportSequenceDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Cancel closes the dialog unaccepted, so the menu runs nothing
	@Test
	public void theMenuOpensTheImportSequenceDialogThatRunsNothingWhenCancelled() throws Exception
	{
		File project = folder.newFolder("line1");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		MainWindow[] window = new MainWindow[1];
		JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new MainWindow();
			// The item is looked up inside the event-thread task, because the menu bar exists only
			// once the window has been built there.
			item[0] = PickingMenuTest.item(window[0].getJMenuBar(), "Run import sequence");
		});
		assertNotNull(item[0]);
		SwingUtilities.invokeLater(() -> item[0].doClick());
		ImportSequenceDialog[] dialog = new ImportSequenceDialog[1];
		// Polls up to 100 times at 100 ms, about ten seconds; each scan of Window.getWindows runs
		// on the event thread.
		for (int n = 0; n < 100 && dialog[0] == null; n++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof ImportSequenceDialog && w.isShowing()) dialog[0] = (ImportSequenceDialog) w;
			});
		}
		// A null here means the menu click never showed the dialog within the wait.
		assertNotNull(dialog[0]);
		SwingUtilities.invokeAndWait(() -> {
			// OK is enabled, so the dialog could be accepted, but Cancel is pressed to check that
			// accepted stays false.
			assertTrue(dialog[0].okButton.isEnabled());
			dialog[0].cancelButton.doClick();
		});
		// The checks run in a later event-thread task, after the work queued by the cancel click
		// has run.
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(dialog[0].isShowing());
			assertFalse(dialog[0].accepted);
			window[0].dispose();
		});
	}

	// showDialog enables the OK button, so the user can confirm the dialog
	@Test
	public void okConfirmsTheShownDialog() throws Exception
	{
		ImportSequenceDialog dialog = new ImportSequenceDialog();
		// showDialog is queued rather than called, so the test thread stays free to wait for the
		// dialog and press OK.
		SwingUtilities.invokeLater(dialog::showDialog);
		for (int n = 0; n < 100 && !dialog.isShowing(); n++) Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
		SwingUtilities.invokeAndWait(() -> {
			assertFalse(dialog.isShowing());
			assertTrue(dialog.accepted);
		});
	}

	// the three inputs stand on three rows, the third under the second
	@Test
	public void theThirdInputHasARowOfItsOwn() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			ImportSequenceDialog dialog = new ImportSequenceDialog();
			// The fields' container is expected to use a GridBagLayout; gridy 1 and 2 put the
			// second and third fields on consecutive rows.
			GridBagLayout grid = (GridBagLayout) dialog.thirdField.getParent().getLayout();
			assertEquals(1, grid.getConstraints(dialog.secondField).gridy);
			assertEquals(2, grid.getConstraints(dialog.thirdField).gridy);
			dialog.dispose();
		});
	}
}

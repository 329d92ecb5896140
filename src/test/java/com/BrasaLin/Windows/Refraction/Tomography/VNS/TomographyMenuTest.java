/*
 * Checks the VNS tomography menu in two ways. First, it is reachable from the main window's menu
 * bar, and its options, updater and tomography items each append their panel as the last tab.
 * Second, its export item writes the project's VNS model to a SEG-Y file chosen in a file dialog.
 * The export test builds the window on the event thread and answers the dialog from the test
 * thread through StackMenuTest helpers. It then waits on the project's action queue before reading
 * the file back.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.BrasaLin.Action.Tomography.VNS.SegyTomographyExportTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;
import com.BrasaLin.Windows.Stack.StackMenuTest;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TomographyMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void itemsOfTheMenuOfTheMainWindowOpenTheirPanelsAsTabs() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		MainWindow window = new MainWindow();
		TomographyMenu menu = null;
		JMenuBar bar = window.getJMenuBar();
		// The menu is located through its items' action listeners; the last matching listener is
		// kept, and null entries are skipped.
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu candidate = bar.getMenu(m);
			for (int i = 0; i < candidate.getItemCount(); i++)
			{
				JMenuItem item = candidate.getItem(i);
				if (item != null)
					for (ActionListener listener : item.getActionListeners())
						if (listener instanceof TomographyMenu)
							menu = (TomographyMenu) listener;
			}
		}
		assertNotNull(menu);

		JTabbedPane tabs = window.getTabs();
		menu.optionsItem.doClick();
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof TomographyOptionsPanel);
		menu.updaterItem.doClick();
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof HeaderValueUpdater);
		menu.tomographyItem.doClick();
		// The tomography item opens the TomographyPanel of the parent package, not a VNS-specific
		// panel.
		assertTrue(tabs.getComponentAt(tabs.getTabCount() - 1) instanceof TomographyPanel);
		window.dispose();
	}

	// The export item writes a trace a node of the project's VNS model to the SEG-Y file chosen
	@Test
	public void exportItemWritesTheVnsModelToTheChosenSegyFile() throws Exception
	{
		SegyTomographyExportTest.openVnsProject(folder.newFolder("project"));
		MainWindow[] window = new MainWindow[1];
		// The window is stored in a one-element array because the lambda can only write through an
		// effectively final reference.
		SwingUtilities.invokeAndWait(() -> window[0] = new MainWindow());
		// invokeLater is used because the click opens a file dialog that blocks until answered.
		// choose then answers it from this thread.
		SwingUtilities.invokeLater(StackMenuTest.item(window[0].getJMenuBar(), "Export the VNS model to SEG-Y...")::doClick);
		File output = new File(folder.getRoot(), "vns.sgy");
		StackMenuTest.choose(output);
		// This empty invokeAndWait returns only after the event thread has handled the approval.
		// That way the export is queued before waitFor is called.
		SwingUtilities.invokeAndWait(() -> { });
		RefractionContext.getInstance().getActions().waitFor();
		Segy segy = new Segy();
		segy.setFileName(output.getPath());
		assertEquals(6, segy.traceCount());
		// velocity samples every 25 m from the surface at 100 m down to the deepest layer, 100 m below it
		assertEquals(5, segy.samplesPerTrace());
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, new long[] { 0 }, 1, true, false);
		float[] samples = new float[5];
		read.trace(0).data().copyToArray(samples);
		// Samples 0, 2 and 4 lie 0, 50 and 100 m below the surface at the 25 m step. They are
		// expected to hold 1000, 2000 and 3000.
		assertEquals(1000, samples[0], 0.01);
		assertEquals(2000, samples[2], 0.01);
		assertEquals(3000, samples[4], 0.01);
		SwingUtilities.invokeAndWait(window[0]::dispose);
	}
}

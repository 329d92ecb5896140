/*
 * Tests PickingRunner on the event thread with a project that holds only a parameter file and an
 * open main window. A run with true in Coords mode selects a tab titled "Coords", whose
 * PickingComponent has the mirror box ticked and the Receiver plane. A second run with false in
 * FFID mode selects a component titled "FFID" with mirror off. The window is disposed in finally,
 * so a failed assertion does not leave it open.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PickingRunnerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aReverseRunOpensThePickingWindowOnMirroredReceiverGathers() throws Throwable
	{
		onEventThread(() -> {
			// Everything, including creating and opening the project, runs inside onEventThread,
			// so an exception from any step reaches JUnit unwrapped.
			File project = folder.newFolder("line1");
			new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
			RefractionContext.openProject(project.getPath());
			MainWindow window = new MainWindow();
			try
			{
				new PickingRunner(true, PickingRunner.Mode.Coords, false).run();

				// run selects the tab it opens, so the selected index is read straight after run
				// returns.
				int tab = window.getTabs().getSelectedIndex();
				assertEquals("Coords", window.getTabs().getTitleAt(tab));
				PickingComponent component = (PickingComponent) window.getTabs().getComponentAt(tab);
				assertTrue(component.pickingWidget.mirrorBox.isSelected());
				assertEquals(PickPlaneEnum.Receiver, component.planeWidget.pickPlane);

				new PickingRunner(false, PickingRunner.Mode.FFID, true).run();
				// The second run selects another component; its title is read from the component
				// itself rather than from the tab.
				component = (PickingComponent) window.getTabs().getSelectedComponent();
				assertEquals("FFID", component.getTitle());
				assertFalse(component.pickingWidget.mirrorBox.isSelected());
			}
			finally
			{
				window.dispose();
			}
			return null;
		});
	}

	// Runs the Swing work on the event thread and passes on what it throws
	protected static void onEventThread(Callable<Object> work) throws Throwable
	{
		// Catching inside the runnable and rethrowing after invokeAndWait returns gives JUnit the
		// original throwable, not invokeAndWait's InvocationTargetException.
		Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> {
			try { work.call(); }
			catch (Throwable t) { thrown[0] = t; }
		});
		if (thrown[0] != null)
			throw thrown[0];
	}
}

/*
 * Checks that the GLI view shows the solutions of a project. One test drags a straight line on a
 * gather in the setup dialog, saves it, and reads the shot's fitted velocity from the view's text.
 * The other writes a gli.model file by hand and checks the view's text, the level indices, and
 * that the level dialog keeps the current level. openView builds a main window on the event
 * thread, clicks each menu item whose listener is a GliMenu, and returns the last tab.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliViewTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the GLI menu of the main window opens the view as a tab
	static GliView openView() throws Exception
	{
		// The one-element array carries the view out of the lambda, which runs on the event
		// thread.
		GliView[] view = new GliView[1];
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuBar bar = window.getJMenuBar();
			for (int m = 0; m < bar.getMenuCount(); m++)
				for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
					if (bar.getMenu(m).getItem(i) != null && java.util.Arrays.stream(bar.getMenu(m).getItem(i).getActionListeners()).anyMatch(l -> l instanceof GliMenu))
						bar.getMenu(m).getItem(i).doClick();
			// The view is taken from the last tab, where the click put it; the window is disposed
			// afterwards, but the view's text can still be read.
			view[0] = (GliView) window.getTabs().getComponentAt(window.getTabs().getTabCount() - 1);
			window.dispose();
		});
		return view[0];
	}

	@Test
	public void viewShowsTheSolutionSavedByTheGliSetup() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath()).getTomographyPicks().setPick(100, 200, 0, 300);

		// a line of 2000 m/s drawn on the gather of the pick and saved
		RefractionSetupDialog dialog = new RefractionSetupDialog();
		MapCanvas canvas = dialog.ensembleDisplay.getCanvas(0);
		// A 400 by 400 pixel canvas showing 0 to 200 on both axes, set before the mouse events so
		// that mouse() converts with these ranges.
		canvas.getDisplay().setCanvasSize(400, 400);
		canvas.getDisplay().setXRange(0, 200);
		canvas.getDisplay().setYRange(0, 200);
		// The line runs from (20, 30) to (120, 80): 100 m in 50 ms is 2 m/ms, or 2000 m/s, with an
		// intercept of 30 − 20 / 2 = 20 ms.
		dialog.pickHandler.mousePressed(RefractionSetupDialogTest.mouse(canvas, MouseEvent.MOUSE_PRESSED, 20, 30));
		dialog.pickHandler.mouseDragged(RefractionSetupDialogTest.mouse(canvas, MouseEvent.MOUSE_DRAGGED, 120, 80));
		dialog.pickHandler.mouseReleased(RefractionSetupDialogTest.mouse(canvas, MouseEvent.MOUSE_RELEASED, 120, 80));
		dialog.outputField.setText("gli1");
		dialog.saveButton.doClick();

		// One captured velocity and an empty thickness list mean the saved solution has a single
		// layer.
		Matcher shot = Pattern.compile("Shot 1: velocities \\[([\\d.]+)\\], thicknesses \\[\\]").matcher(openView().text.getText());
		assertTrue(shot.find());
		// The 20 m/s tolerance allows for rounding to whole pixels.
		assertEquals(2000.0, Double.parseDouble(shot.group(1)), 20.0);
	}

	@Test
	public void viewShowsTheGliSolutionAndItsLevels() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		try (PrintWriter writer = new PrintWriter(new File(project, "gli.model")))
		{
			writer.println("1000 20 3000");
			// On this line the values alternate velocity and thickness, as the expected text
			// shows: velocities 800, 1600 and 4000, with thicknesses 10 and 30 between them.
			writer.println("800 10 1600 30 4000");
		}
		RefractionContext.openProject(project.getPath());

		// Three indices, matching the three velocities of the deepest line and the three items the
		// level combo is expected to hold.
		assertArrayEquals(new int[] { 1, 2, 3 }, GliView.getLevelIndices());
		assertTrue(openView().text.getText().contains("Shot 2: velocities [800.0, 1600.0, 4000.0], thicknesses [10.0, 30.0]"));
		RefractionContext.getInstance().setLevel(2);
		LevelSelectDialog dialog = new LevelSelectDialog();
		assertEquals(3, dialog.levelCombo.getItemCount());
		// OK without a change keeps the current level
		dialog.okButton.doClick();
		assertEquals(2, RefractionContext.getInstance().getLevel());
		dialog.dispose();
	}
}

/*
 * Drives TomographyPanel with synthetic mouse drags on its gather canvas to enter a direct-wave
 * line and a head-wave line, then presses the eikonal button. The tests check the two-layer
 * velocities and depth, the result tab, the configuration window opened later, and the delays
 * given to the stations. Each test opens a project first and sets one pick in the context's
 * TomographyPicks before building the panel, so the panel works on that project's model.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Refraction.Tomography.TomographySetup;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TomographyPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// draws a line with the mouse on the gather, from (offset, time) to (offset, time), one pixel a metre and a millisecond
	protected void drag(TomographyPanel panel, int x0, int t0, int x1, int t1)
	{
		// The canvas size and both ranges are all set to 1000, which is what makes the scale one
		// unit a pixel. This is redone on every call rather than once.
		MapCanvas canvas = panel.ensembleView.getCanvas(0);
		Display display = canvas.getDisplay();
		display.setCanvasSize(1000, 1000);
		display.setXRange(0, 1000);
		display.setYRange(0, 1000);
		// Press, drag and release go in that order, all as button 1. The release has no
		// button-down modifier, since the button is up by then, and it lands on the drag's end
		// point.
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x0, t0, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x1, t1, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x1, t1, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void linesDrawnOnTheGatherGiveTheEikonalModelInItsTab() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext context = RefractionContext.openProject(project.getPath());
		MainWindow window = new MainWindow();
		TomographyPanel panel = new TomographyPanel();
		TomographyPicks model = context.getTomographyPicks();
		model.setPick(0, 0, 0, 50);

		// the direct wave at 1000 m/s, the head wave at 3000 m/s with a 60 ms intercept time
		drag(panel, 0, 0, 60, 60);
		// Slopes of the two lines: the first covers 60 ms over 60 m, 1 ms/m or 1000 m/s. The
		// second covers 50 ms over 150 m, 1/3 ms/m or 3000 m/s. Carried back to zero offset, the
		// second meets 110 - 150/3 = 60 ms, the intercept.
		drag(panel, 150, 110, 300, 160);
		// Two lines of two end points each give the four model points.
		assertEquals(4, model.getModel().points.size());
		// a line whose time falls with the offset is refused
		drag(panel, 300, 200, 400, 100);
		assertEquals(4, model.getModel().points.size());
		// The refusal's message is shown in the status label, and the point count stays at 4.
		assertEquals(panel.mouseHandler.getErrorText(), panel.statusLabel.getText());

		// The asserts read the solver right after doClick, so the solve is expected to finish
		// before the click returns.
		panel.eikonalButton.doClick();
		assertTrue(panel.eikonalSolver.ready);
		EikonalSolver.Layering layering = panel.eikonalSolver.getResult().get(0);
		assertEquals(1000, layering.v1, 1e-6);
		assertEquals(3000, layering.v2, 1e-6);
		// Head-wave depth is ti·v1·v2 / (2·sqrt(v2² − v1²)). With ti 0.060 s, v1 1000 and v2 3000:
		// 180000 / (2 · 2828.43) ≈ 31.82 m.
		assertEquals(0.060 * 1000 * 3000 / (2 * Math.sqrt(3000 * 3000 - 1000 * 1000)), layering.depth, 1e-6);
		JTabbedPane tabs = window.getTabs();
		// The solve also appends a TomographyWindow as the last tab, and its text carries the 3000
		// m/s velocity.
		TomographyWindow result = (TomographyWindow) tabs.getComponentAt(tabs.getTabCount() - 1);
		assertTrue(result.text.getText().contains("3000"));
		window.dispose();
	}

	@Test
	public void theConfigurationWindowOpenedAfterARunShowsItsModel() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath()).getTomographyPicks().setPick(0, 0, 0, 50);
		MainWindow window = new MainWindow();
		TomographyPanel panel = new TomographyPanel();
		drag(panel, 0, 0, 60, 60);
		drag(panel, 150, 110, 300, 160);
		panel.eikonalButton.doClick();

		// The menu is built fresh on a throwaway bar, yet its window shows the earlier run's 3000
		// m/s. So the result must be kept where a new window can read it, not only inside the
		// panel.
		new TomographyMenu(new JMenuBar()).configItem.doClick();
		JTabbedPane tabs = window.getTabs();
		TomographyWindow result = (TomographyWindow) tabs.getComponentAt(tabs.getTabCount() - 1);
		assertTrue(result.text.getText().contains("3000"));
		window.dispose();
	}

	@Test
	public void theEikonalModelGivesTheDelaysOfTheStations() throws Exception
	{
		// Unlike the tests above, this project comes from DelayTimeProcessorTest.createProject, so
		// it has shots and receivers to receive delays.
		RefractionContext context = RefractionContext.openProject(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		context.getTomographyPicks().setPick(200, 0, 0, 50);
		MainWindow window = new MainWindow();
		TomographyPanel panel = new TomographyPanel();
		drag(panel, 0, 0, 60, 60);
		drag(panel, 150, 110, 300, 160);
		panel.eikonalButton.doClick();

		// the one-way delay time is half the 60 ms intercept time
		TomographySetup setup = context.tomographySetup();
		// The same 30 ms is expected at shot 101 and at receiver 108, so the layering's delay is
		// applied alike to both sides.
		assertEquals(30.0, setup.shotDelays.get(101).delay, 1e-6);
		assertEquals(30.0, setup.receiverDelays.get(108).delay, 1e-6);
		window.dispose();
	}
}

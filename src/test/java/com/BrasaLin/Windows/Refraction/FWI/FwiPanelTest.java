/*
 * Tests the full-waveform inversion model and its panel. The first test builds an FwiModel by hand
 * on a synthetic grid and checks one point evaluation. It then checks that one inversion iteration
 * lowers the misfit, saves the model, and checks what the panel opened from the main window shows.
 * The second test clicks the panel's run button, fills the inversion dialog and reads the shot
 * geometry the run stored. Both tests first open a project in the RefractionContext singleton,
 * give it one pick and two model points, and install a fresh RefractionSession before any window
 * is built, because the panel and the model read that shared state.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessorTest;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.GLI.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenuTest;
import com.BrasaLin.Windows.Refraction.Tomography.InversionDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FwiPanelTest
{
	/**
	 * JUnit gives each test a fresh folder for its project and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the panel that the main window's Tools item opens
	protected static FwiPanel openPanel(MainWindow window)
	{
		// Every item titled "Full-waveform inversion" in every menu is clicked, and the panel is
		// then read from tab 0, so the window must have no tab before the click or the cast fails.
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && "Full-waveform inversion".equals(menu.getItem(i).getText()))
					menu.getItem(i).doClick();
		}
		return (FwiPanel) window.getTabs().getComponentAt(0);
	}

	@Test
	public void inversionLowersTheMisfitAndThePanelShowsTheSavedModel() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		TomographyPicks picks = RefractionContext.getInstance().getTomographyPicks();
		picks.setPick(0, 0, 0, 10);
		picks.getModel().addPoint(0, 0);
		picks.getModel().addPoint(90, 50);
		RefractionContext.getInstance().setSession(new RefractionSession());

		FwiModel model = new FwiModel("line");
		// 40 by 16 cells, matching truth[40][16], and 400 samples per trace, matching the length
		// of the observed rows.
		model.setGrid(40, 16, 5.0, 0.0005, 400);
		model.setFrequencies(10, 10, 2);
		float[][] truth = new float[40][16];
		for (int i = 0; i < 40; i++)
			for (int k = 0; k < 16; k++)
				truth[i][k] = k < 6 ? 2000f : 2600f;
		int[] ids = new int[16], columns = new int[16];
		for (int j = 0; j < 16; j++)
		{
			ids[j] = j;
			// Receiver j stands at column 4 + 2j, which gives columns 4, 6, ... 34.
			columns[j] = 4 + 2 * j;
		}
		float[][][] observed = { new float[16][400], new float[16][400] };
		// Shot 1 sits at column 5 and shot 2 at column 34, the two ends of the receiver spread.
		model.addShot(1, 5, ids, columns, observed[0]);
		model.addShot(2, 34, ids, columns, observed[1]);
		for (int s = 0; s < 2; s++)
			System.arraycopy(model.simulate(truth, s, 0), 0, observed[s], 0, 16);
		model.createStartModel(0f, true);
		model.evaluate(0, 0, 0, -20, 0, 1000);
		// The expected value is 20 / 1800 * 1000, about 11.111, checked within 0.001.
		assertEquals(20.0 / 1800 * 1000, model.result, 1e-3);

		double before = model.misfit(10);
		model.invert(1);
		double after = model.misfit(10);
		assertTrue(before > 0);
		// The strict drop must hold after a single iteration, and the message prints both misfits
		// when it does not.
		assertTrue("misfit " + before + " -> " + after, after < before);
		// The model is saved before the window is built, so the panel created next has a stored
		// model to show.
		model.save();

		MainWindow window = new MainWindow();
		FwiPanel panel = openPanel(window);
		// "40" is the first cell count given to setGrid.
		assertEquals("40", panel.dxLabel.getText());
		assertEquals("2", panel.sizeLabel.getText());
		assertEquals(2, panel.sourcePanel.frequencyCombo.getItemCount());
		window.dispose();
	}

	@Test
	public void theRunOfThePanelInvertsEveryShotOfTheProject() throws Exception
	{
		// This project comes from the delay-time test's builder, whose shots carry ids 100 and
		// 101, as the checks at the end expect.
		RefractionContext.openProject(DelayTimeProcessorTest.createProject(folder.newFolder("line")));
		TomographyPicks picks = RefractionContext.getInstance().getTomographyPicks();
		picks.setPick(0, 0, 0, 10);
		picks.getModel().addPoint(0, 0);
		picks.getModel().addPoint(90, 50);
		RefractionContext.getInstance().setSession(new RefractionSession());
		// One-element arrays let the lambdas that run on the event thread hand the window and the
		// panel back to the test thread.
		MainWindow[] window = new MainWindow[1];
		FwiPanel[] panel = new FwiPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = openPanel(window[0] = new MainWindow()));

		// The click is queued with invokeLater because it opens a modal dialog; invokeAndWait
		// would block until that dialog closed, so the dialog is found by polling instead.
		SwingUtilities.invokeLater(panel[0].runButton::doClick);
		InversionDialog dialog = PickingMenuTest.shown(InversionDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// cells of 50 m, 100 ms of traces, one frequency of one step
			PickingMenuTest.parts(dialog, JTextField.class).get(1).setText("50");
			PickingMenuTest.parts(dialog, JTextField.class).get(5).setText("100");
			PickingMenuTest.parts(dialog, JTextField.class).get(9).setText("1");
			PickingMenuTest.parts(dialog, JTextField.class).get(10).setText("1");
			// The first button of the dialog starts the run with the values typed above.
			PickingMenuTest.parts(dialog, JButton.class).get(0).doClick();
		});
		// invokeAndWait runs after the events already queued, so the run started by the click has
		// been handled before the model is read.
		SwingUtilities.invokeAndWait(window[0]::dispose);

		FwiModel model = RefractionContext.getInstance().fwiModel();
		assertTrue(model.shots.containsKey(100) && model.shots.containsKey(101));
		// the second shot, at 400 m in cells of 50 m, and its receivers at 0 .. 400 m stand at their own columns
		Field shotList = FwiModel.class.getDeclaredField("shotList");
		shotList.setAccessible(true);
		Object second = ((List<?>) shotList.get(model)).get(1);
		Field column = second.getClass().getDeclaredField("column"), receiverColumns = second.getClass().getDeclaredField("receiverColumns");
		column.setAccessible(true);
		receiverColumns.setAccessible(true);
		// 400 m / 50 m = column 8, and nine receivers spaced 50 m apart give columns 0 to 8.
		assertEquals(8, column.getInt(second));
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, (int[]) receiverColumns.get(second));
	}
}

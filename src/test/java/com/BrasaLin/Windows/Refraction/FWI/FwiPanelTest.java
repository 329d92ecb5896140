package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.GLI.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import java.io.File;

import javax.swing.JMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FwiPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void inversionLowersTheMisfitAndThePanelShowsTheSavedModel() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		TomographyModel picks = RefractionContext.getInstance().getTomographyModel();
		picks.setPick(0, 0, 0, 10);
		picks.getModel().addPoint(0, 0);
		picks.getModel().addPoint(90, 50);
		RefractionContext.getInstance().setSession(new RefractionSession());

		FwiModel model = new FwiModel("line");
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
			columns[j] = 4 + 2 * j;
		}
		float[][][] observed = { new float[16][400], new float[16][400] };
		model.addShot(1, 5, ids, columns, observed[0]);
		model.addShot(2, 34, ids, columns, observed[1]);
		for (int s = 0; s < 2; s++)
			System.arraycopy(model.simulate(truth, s, 0), 0, observed[s], 0, 16);
		model.createStartModel(0f, true);
		model.evaluate(0, 0, 0, -20, 0, 1000);
		assertEquals(20.0 / 1800 * 1000, model.result, 1e-3);

		double before = model.misfit(10);
		model.invert(1);
		double after = model.misfit(10);
		assertTrue(before > 0);
		assertTrue("misfit " + before + " -> " + after, after < before);
		model.save();

		MainWindow window = new MainWindow();
		for (int m = 0; m < window.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = window.getJMenuBar().getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && "Full-waveform inversion".equals(menu.getItem(i).getText()))
					menu.getItem(i).doClick();
		}
		FwiPanel panel = (FwiPanel) window.getTabs().getComponentAt(0);
		assertEquals("40", panel.dxLabel.getText());
		assertEquals("2", panel.sizeLabel.getText());
		assertEquals(2, panel.sourcePanel.frequencyCombo.getItemCount());
		window.dispose();
	}
}

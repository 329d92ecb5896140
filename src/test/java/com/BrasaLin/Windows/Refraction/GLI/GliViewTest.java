package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliViewTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void viewShowsTheGliSolutionAndItsLevels() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		try (PrintWriter writer = new PrintWriter(new File(project, "gli.model")))
		{
			writer.println("1000 20 3000");
			writer.println("800 10 1600 30 4000");
		}
		RefractionContext.openProject(project.getPath());

		assertArrayEquals(new int[] { 1, 2, 3 }, GliView.getLevelIndices());
		GliView view = new GliView();
		assertTrue(view.text.getText().contains("Shot 2: velocities [800.0, 1600.0, 4000.0], thicknesses [10.0, 30.0]"));
		LevelSelectDialog dialog = new LevelSelectDialog();
		assertEquals(1, dialog.levelCombo.getItemCount());
		dialog.dispose();
	}
}

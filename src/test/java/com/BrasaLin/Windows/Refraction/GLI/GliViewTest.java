package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.BrasaLin.Windows.GLI.GliMenu;

import java.io.File;
import java.io.PrintWriter;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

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
		// the GLI menu of the main window opens the view as a tab
		GliView[] view = new GliView[1];
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			JMenuBar bar = window.getJMenuBar();
			for (int m = 0; m < bar.getMenuCount(); m++)
				for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
					if (bar.getMenu(m).getItem(i) != null && java.util.Arrays.stream(bar.getMenu(m).getItem(i).getActionListeners()).anyMatch(l -> l instanceof GliMenu))
						bar.getMenu(m).getItem(i).doClick();
			view[0] = (GliView) window.getTabs().getComponentAt(window.getTabs().getTabCount() - 1);
			window.dispose();
		});
		assertTrue(view[0].text.getText().contains("Shot 2: velocities [800.0, 1600.0, 4000.0], thicknesses [10.0, 30.0]"));
		LevelSelectDialog dialog = new LevelSelectDialog();
		assertEquals(3, dialog.levelCombo.getItemCount());
		dialog.dispose();
	}
}

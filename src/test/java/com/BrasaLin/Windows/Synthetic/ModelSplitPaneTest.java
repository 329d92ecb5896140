/*
 * Drives the main window through its menu bar to open the synthetic model editor tab, then checks
 * what the first-layer apply button writes into the model. The click helper walks the menus and
 * items of a menu bar and clicks every item whose text matches. Everything runs inside one
 * event-thread task.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Windows.ApplicationFrames.MainWindow;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ModelSplitPaneTest
{
	/**
	 * Clicks every item, across all menus, whose text equals the given text. Null menus and null
	 * items are skipped, and nothing happens when no item matches.
	 */
	protected static void click(JMenuBar bar, String text)
	{
		for (int m = 0; m < bar.getMenuCount(); m++)
		{
			JMenu menu = bar.getMenu(m);
			for (int i = 0; menu != null && i < menu.getItemCount(); i++)
				if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) menu.getItem(i).doClick();
		}
	}

	// The first layer (default thickness 5000) takes the cells above its base; the refractor below keeps its speed
	@Test
	public void theStackMenuOpensTheModelEditorThatAppliesTheFirstLayer() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			click(window.getJMenuBar(), "Synthetic model");
			assertTrue(window.getTabs().getSelectedComponent() instanceof ModelSplitPane);
			ModelSplitPane pane = (ModelSplitPane) window.getTabs().getSelectedComponent();
			pane.firstLayerApplyButton.doClick();
			SyntheticModel model = pane.model;
			assertEquals(5000.0, model.firstBase[0], 0.0);
			assertTrue(model.speed[0][49] < model.thirdLayerSpeed);
			assertEquals(model.thirdLayerSpeed, model.speed[0][50], 0.0);
			// The window is disposed inside the same task, so it does not outlive the test.
			window.dispose();
		});
	}
}

/*
 * Checks that a stack created in the open project's catalog becomes the selection of a stack
 * selector panel. The test writes an empty parameter file into a temporary project folder and
 * opens that project. It then builds the panel on the Swing event thread before any stack exists,
 * so the panel must pick up later catalog changes to pass.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackCatalog;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StackSelectorPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aNewStackOfTheProjectAppearsInTheSelector() throws Exception
	{
		File project = folder.newFolder("project");
		// The folder gets a parameter file under RefractionContext's own file name before the
		// project is opened from it.
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		StackCatalog catalog = RefractionContext.getInstance().getStackCatalog();
		StackSelectorPanel[] selector = new StackSelectorPanel[1];
		// The panel is built on the event thread and handed out through a one-element array,
		// because a lambda can only assign to an element of an effectively final local.
		SwingUtilities.invokeAndWait(() -> selector[0] = new StackSelectorPanel((source, value) -> {}));
		// Creation and the selector check run in one event-thread task, so the assertion needs the
		// selector to show the new stack as soon as createStack returns.
		SwingUtilities.invokeAndWait(() -> {
			String name = catalog.createStack("first");
			assertEquals("first", name);
			assertEquals("first", selector[0].getSelectedStack());
			// a taken name gets a number
			assertEquals("first2", catalog.createStack("first"));
		});
		// Checked off the event thread after invokeAndWait has returned: the numbered name stays
		// in the catalog.
		assertTrue(catalog.getStackNames().contains("first2"));
	}
}

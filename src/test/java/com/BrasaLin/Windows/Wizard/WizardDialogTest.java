/*
 * Exercises a two-page wizard dialog with a stub page that counts how often it is entered and
 * applied, and reports completeness through a flag the test toggles. The test steps forward and
 * tries to finish at each stage. It shows that next and finish return false while the current page
 * is incomplete, that finish is refused on the first page, and that a successful finish applies
 * every page once and sets accepted.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;
import javax.swing.JPanel;

import org.junit.Test;

public class WizardDialogTest
{
	/**
	 * Stub page: complete starts true, and entered and applied count the calls to onEnter and
	 * applySettings.
	 */
	static class Page extends JPanel implements WizardPage
	{
		GenericObjectListener listener = new GenericObjectListener();
		boolean complete = true;
		int entered;
		int applied;

		public GenericObjectListener getListener() { return listener; }

		public boolean isComplete() { return complete; }

		public void onEnter() { entered++; }

		public void onLeave() { }

		public void applySettings() { applied++; }
	}

	@Test
	public void stepsThroughItsPagesAndRefusesToFinishOnAnInvalidPage()
	{
		Page first = new Page();
		Page second = new Page();
		ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
		pages.add(new WizardDialog.WizardPage(first, "First", "the first page"));
		pages.add(new WizardDialog.WizardPage(second, "Second", "the second page"));
		// Building the wizard enters its first page once, as the next assertion shows.
		WizardDialog wizard = new WizardDialog(pages, "Test", 400, 300);
		assertEquals(1, first.entered);

		// Finish is refused while the wizard is on the first page, even though that page reports
		// complete.
		assertFalse(wizard.finish());
		first.complete = false;
		assertFalse(wizard.next());
		first.complete = true;
		assertTrue(wizard.next());
		assertEquals(1, wizard.getCurrentPage());
		assertEquals(1, second.entered);

		second.complete = false;
		assertFalse(wizard.finish());
		assertFalse(wizard.accepted);
		second.complete = true;
		assertTrue(wizard.finish());
		assertTrue(wizard.accepted);
		// Each page's settings are applied exactly once, by the successful finish; the refused
		// finishes applied none.
		assertEquals(1, first.applied);
		assertEquals(1, second.applied);
	}
}

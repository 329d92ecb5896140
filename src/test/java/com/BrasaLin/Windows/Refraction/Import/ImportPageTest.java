/*
 * Checks that finishing a one-page SEG-Y import wizard stores the line number length chosen on the
 * page's second radio button. The shared value is set to 3 just before finish, so finding 4
 * afterwards shows that finish wrote it. All the Swing work runs inside one invokeAndWait, and the
 * result of finish comes out through a one-element array.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ImportPageTest
{
	@Test
	public void finishingTheWizardTakesTheLineNumberLengthChosenOnThePage() throws Exception
	{
		boolean[] finished = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			ImportPage page = new ImportPage(new SegyImportSettings());
			ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
			pages.add(new WizardDialog.WizardPage(page, "Import", ""));
			WizardDialog wizard = new WizardDialog(pages, "SEG-Y import", 600, 400);

			page.secondRadio.setSelected(true);
			SharedApplicationData.singleton().setLineNumberLength(3);
			// finish() must return true, and only then is the page's choice expected to be
			// applied.
			finished[0] = wizard.finish();
		});
		assertTrue(finished[0]);
		assertEquals(4, SharedApplicationData.singleton().lineNumberLength());
	}
}

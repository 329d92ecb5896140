package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProjectSetupDialogTest
{
	// OK on an empty form is refused; once the geometry path and the list are filled in it closes the dialog
	@Test
	public void okIsRefusedUntilTheFormIsComplete() throws Exception
	{
		ProjectSetupDialog dialog = RefractionModelPanelsTest.open(ProjectSetupDialog::new, ProjectSetupDialog.class);
		try
		{
			SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
			SwingUtilities.invokeAndWait(() -> assertTrue(dialog.isShowing()));
			SwingUtilities.invokeAndWait(() -> {
				dialog.checkPanel.field.setText("line1");
				dialog.listPanel.setItems(new ArrayList<String>(Arrays.asList("shots.txt")), true);
				dialog.okButton.doClick();
			});
			SwingUtilities.invokeAndWait(() -> assertFalse(dialog.isShowing()));
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}
}

package com.BrasaLin.Windows.Synthetic;

import static org.junit.Assert.assertFalse;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SyntheticSettingsDialogTest
{
	// OK before any folder was browsed leaves the dialog unconfirmed, so no export runs into an empty path
	@Test
	public void okWithoutAFolderDoesNotConfirm() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			SyntheticSettingsDialog dialog = new SyntheticSettingsDialog();
			dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
			assertFalse(dialog.confirmed);
			dialog.dispose();
		});
	}
}

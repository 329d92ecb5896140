/*
 * Checks that when the settings dialog's OK button is pressed, listeners of ProjectVersionChanged
 * already read the new lower and upper offsets from the context. The values must therefore be
 * stored before the message is sent. The listener is removed and the old offsets restored whatever
 * the outcome.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenuTest;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SettingsDialogTest
{
	@Test
	public void listenersOfTheChangeSeeTheOffsetsJustEntered() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		// The old offsets are saved so the finally block can put the shared context back for other
		// tests.
		double lower = context.getLower(), upper = context.getUpper();
		double[] seen = new double[2];
		Messenger.Listener listener = (message, sender, info) -> {
			if (message == Messenger.Message.ProjectVersionChanged)
			{
				seen[0] = context.getLower();
				seen[1] = context.getUpper();
			}
		};
		Messenger.singleton().addListener(listener);
		try
		{
			// The dialog is built on the event thread and then found once it is shown.
			SwingUtilities.invokeLater(SettingsDialog::new);
			SettingsDialog dialog = PickingMenuTest.shown(SettingsDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				dialog.lowerField.setText("500");
				dialog.upperField.setText("2000");
				dialog.okButton.doClick();
			});
			// Zero tolerance: 500 and 2000 must come through exactly.
			assertEquals(500.0, seen[0], 0.0);
			assertEquals(2000.0, seen[1], 0.0);
		}
		finally
		{
			Messenger.singleton().removeListener(listener);
			context.setLower(lower);
			context.setUpper(upper);
		}
	}
}

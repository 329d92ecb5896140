/*
 * Each test queues a modal grid dialog with invokeLater and finds it with showing. The test then
 * fills its fields and clicks OK on the event thread, and finally checks the values written into a
 * Grid3D_Conversion and, for the inline angle dialog, into a PolygonZoneModel as well.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.PolygonZoneModel;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

// The rotate handler of RefractionPanel opens these modal dialogs with the new angle and centre; OK applies them
public class GridDialogsTest
{
	/**
	 * Polls the visible windows every 50 ms, up to 200 times (about 10 s); it returns null when no
	 * window of the type shows, and the assertNotNull that follows then fails.
	 */
	protected static <T extends JDialog> T showing(Class<T> type) throws Exception
	{
		for (int wait = 0; wait < 200; wait++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isVisible()) return type.cast(window);
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void theInlineAngleDialogSetsTheZoneModelAndTheGrid() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		PolygonZoneModel model = new PolygonZoneModel();
		// invokeLater is used because a modal dialog would block invokeAndWait until it closed.
		SwingUtilities.invokeLater(() -> new InlineAngleDialog(grid, model, 30.0, 1000.0, 2000.0));
		InlineAngleDialog dialog = showing(InlineAngleDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			dialog.binSizeField.setText("50");
			dialog.okButton.doClick();
		});
		// The empty invokeAndWait returns only after the events queued by OK have run, so the
		// values are read after they are set.
		SwingUtilities.invokeAndWait(() -> { });
		// The angle is passed in degrees and read back in radians, so 30° comes back as about
		// 0.5236 and is converted with 180 / π; 1000 is the origin's x and 2000 its y.
		assertEquals(30.0, model.inlineAngle() * 180 / Math.PI, 1e-6);
		assertEquals(50.0, model.binSize(), 1e-9);
		assertEquals(1000.0, model.originX(), 1e-9);
		assertEquals(30.0, grid.inlineAngle() * 180 / Math.PI, 1e-6);
		assertEquals(50.0, grid.inlineBinSize(), 1e-9);
		assertEquals(2000.0, grid.originY(), 1e-9);
	}

	@Test
	public void theBinSizeDialogSetsTheGrid() throws Exception
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		// An angle of −15° and an origin of (10, 20); only the bin fields are edited, so the angle
		// and x are expected to pass through unchanged.
		SwingUtilities.invokeLater(() -> new BinSizeDialog(grid, -15.0, 10.0, 20.0));
		BinSizeDialog dialog = showing(BinSizeDialog.class);
		assertNotNull(dialog);
		SwingUtilities.invokeAndWait(() -> {
			dialog.inlineBinField.setText("12.5");
			dialog.crosslineBinField.setText("25");
			dialog.okButton.doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(-15.0, grid.inlineAngle() * 180 / Math.PI, 1e-6);
		assertEquals(12.5, grid.inlineBinSize(), 1e-9);
		assertEquals(25.0, grid.crosslineBinSize(), 1e-9);
		assertEquals(10.0, grid.originX(), 1e-9);
	}
}

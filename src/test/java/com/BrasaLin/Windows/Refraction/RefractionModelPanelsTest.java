/*
 * Tests the refraction model dialogs against the project written by project(). Its time file holds
 * three stations, and its velocity file holds a 1000 m/s layer 10 m thick over a 3000 m/s
 * refractor. open queues the construction of a modal dialog and polls until it shows. The dialog's
 * panel is then driven through invokeAndWait, and the dialog is disposed in finally. The tests
 * cover picking a station and fitting a branch in the wide panel, saving layers and exporting a
 * picture through StackMenuTest.choose, and selecting stations around a map click and writing the
 * picture and layers from the plain panel.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyPressHandler;
import com.BrasaLin.Windows.Stack.StackMenuTest;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionModelPanelsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** a project folder whose refraction model has three stations 100 m apart and two layers (1000 m/s, 10 m over 3000 m/s). */
	File project() throws Exception
	{
		File path = folder.newFolder("line1");
		new ParameterTree().save(new File(path, RefractionContext.PARAMETER_FILE).getPath());
		try (PrintWriter writer = new PrintWriter(new File(path, RefractionModel.TIME_FILE)))
		{
			// 18.856 ms is the intercept time 2·10·sqrt(1/1000² − 1/3000²) s = 0.018856 s for the
			// 10 m layer; the middle station has twice that.
			writer.println("1000 500 18.856");
			writer.println("1100 500 37.712");
			writer.println("1200 500 18.856");
		}
		try (PrintWriter writer = new PrintWriter(new File(path, RefractionModel.VELOCITY_FILE)))
		{
			// A layer line gives velocity then thickness; the last line gives only the refractor
			// velocity.
			writer.println("1000 10");
			writer.println("3000");
		}
		RefractionContext.openProject(path.getPath());
		return path;
	}

	/** opens the modal dialog on the event thread and returns it once it shows. */
	static <T extends JDialog> T open(Supplier<T> dialog, Class<T> type) throws Exception
	{
		// Construction is queued because the modal dialog would block the caller while it shows;
		// the loop then polls 200 times at 50 ms.
		SwingUtilities.invokeLater(() -> dialog.get());
		for (int i = 0; i < 200; i++)
		{
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing())
					return type.cast(window);
			Thread.sleep(50);
		}
		throw new AssertionError("the dialog did not open");
	}

	@Test
	public void wideScreenshotPanelPicksAStationAndTakesTheEditedBranch() throws Exception
	{
		project();
		WideScreenshotDialog dialog = open(() -> new WideScreenshotDialog(false), WideScreenshotDialog.class);
		try
		{
			RefractionPanel3 panel = dialog.preview;
			RefractionModel model = panel.model;
			assertEquals(3000.0, model.refractorVelocity, 1e-9);
			assertEquals(10.0, model.thicknesses[0], 1e-9);
			// 28.284 is 2·10·sqrt((3000+1000)/(3000−1000)) = 20·sqrt(2), the crossover distance of
			// the loaded layers.
			assertEquals(28.284, model.pointOffsets[1], 1e-3);

			// the blanked labels stop the control pane before it makes its key handler: the test gives it one
			panel.clickHandler = new KeyPressHandler();
			SwingUtilities.invokeAndWait(() -> {
				// An R key at world point 1105, 502 is passed to the panel as a notification from
				// the click handler.
				panel.clickHandler.keyCode = KeyEvent.VK_R;
				panel.clickHandler.worldX = 1105.0;
				panel.clickHandler.worldY = 502.0;
				panel.handleGenericObjectListener(panel.clickHandler, null);

				// Picks (0, 0), (100, 50) and (400, 125) give slopes of 100 m per 50 ms = 2000 m/s
				// and 300 m per 75 ms = 4000 m/s, the two velocities asserted below.
				panel.pickHandler.pointCount = 3;
				panel.pickHandler.pointOffsets = new double[] { 0.0, 100.0, 400.0 };
				panel.pickHandler.pointTimes = new double[] { 0.0, 50.0, 125.0 };
				panel.handleGenericObjectListener(panel.pickHandler, null);
			});
			// The R press made a current point at x 1105 holding a single station.
			assertEquals(1105.0, model.currentPoint.x, 1e-9);
			assertEquals(1, model.currentPoint.stations.size());
			assertEquals(2000.0, model.velocities[0], 1e-6);
			assertEquals(4000.0, model.velocities[1], 1e-6);
			// the top layer takes the thickness that gives the station under the place its intercept time (37.712 ms)
			double expected = 0.037712 / (2.0 * Math.sqrt(1.0 / (2000.0 * 2000.0) - 1.0 / (4000.0 * 4000.0)));
			// For these numbers, expected = 0.037712 / (2·sqrt(2.5e-7 − 6.25e-8)) ≈ 43.55 m.
			assertEquals(expected, model.thicknesses[0], 1e-4);

			// A second notification from the click handler clears the current point that the first
			// one made.
			SwingUtilities.invokeAndWait(() -> panel.handleGenericObjectListener(panel.clickHandler, null));
			assertNull(model.currentPoint);
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	@Test
	public void wideScreenshotSaveAndExportWriteTheChosenFiles() throws Exception
	{
		File path = project();
		WideScreenshotDialog dialog = open(() -> new WideScreenshotDialog(false), WideScreenshotDialog.class);
		try
		{
			File layers = new File(path, "layers.txt");
			// Save opens a file chooser, so the click is queued and StackMenuTest.choose answers
			// the chooser; the empty task lets the save finish before the file is read.
			SwingUtilities.invokeLater(dialog.saveButton::doClick);
			StackMenuTest.choose(layers);
			SwingUtilities.invokeAndWait(() -> {});
			RefractionModel copy = new RefractionModel();
			// Loading the saved file into a new model shows the refractor velocity and thickness
			// survive the round trip.
			copy.loadVelocityFile(layers.getPath());
			assertEquals(3000.0, copy.refractorVelocity, 1e-9);
			assertEquals(10.0, copy.thicknesses[0], 1e-9);

			File picture = new File(path, "model.png");
			SwingUtilities.invokeLater(dialog.exportButton::doClick);
			StackMenuTest.choose(picture);
			SwingUtilities.invokeAndWait(() -> {});
			// ImageIO.read returns null when no reader recognises the file, so a non-null result
			// means a readable image was written.
			assertNotNull(ImageIO.read(picture));
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	@Test
	public void screenshotPanelSelectsTheStationsAroundTheClickAndExportsThePicture() throws Exception
	{
		File path = project();
		ScreenshotDialog dialog = open(ScreenshotDialog::new, ScreenshotDialog.class);
		try
		{
			RefractionPanel2 panel = dialog.preview;
			SwingUtilities.invokeAndWait(() -> {
				// Turns on sweep and the filter with thickness 50, and applies them through the
				// checkbox's action. The click is then placed at world 1190, 480 with its screen
				// position far outside the panel.
				panel.sweepRadio.setSelected(true);
				panel.filterCheckBox.setSelected(true);
				panel.thicknessField.setText("50");
				panel.actionPerformed(new java.awt.event.ActionEvent(panel.filterCheckBox, 0, ""));
				panel.clickHandler.screenX = -1000;
				panel.clickHandler.screenY = -1000;
				panel.clickHandler.worldX = 1190.0;
				panel.clickHandler.worldY = 480.0;
				panel.handleMapClick();
			});
			assertEquals(1190.0, panel.clickX, 1e-9);
			// The three stations split into one selected and two unselected.
			assertEquals(1, panel.model.countSelected(true));
			assertEquals(2, panel.model.countSelected(false));

			File picture = new File(path, "model.png");
			// addLayer, given a .png path, writes the panel's picture; it comes back 800 pixels
			// wide.
			SwingUtilities.invokeAndWait(() -> panel.addLayer(picture.getPath()));
			BufferedImage image = ImageIO.read(picture);
			assertNotNull(image);
			assertEquals(800, image.getWidth());

			File layers = new File(path, "layers.txt");
			// removeLayer, given the text path, writes a velocity file that loads back with the
			// original 1000 m/s, 10 m and three point offsets.
			SwingUtilities.invokeAndWait(() -> panel.removeLayer(layers.getPath()));
			RefractionModel copy = new RefractionModel();
			copy.loadVelocityFile(layers.getPath());
			assertEquals(1000.0, copy.velocities[0], 1e-9);
			assertEquals(10.0, copy.thicknesses[0], 1e-3);
			assertTrue(copy.pointOffsets.length == 3);
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}
}

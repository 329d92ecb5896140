/*
 * Checks that a line dragged on the setup dialog's gather becomes a two-point model, and that the
 * session saved from the dialog reproduces its velocity and intercept. mouse() turns an offset and
 * a time into a pixel event on a canvas, so the pick handler's methods can be called directly
 * without showing the dialog.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.MapCanvas;

import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefractionSetupDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static MouseEvent mouse(MapCanvas canvas, int id, double offset, double time)
	{
		Display display = canvas.getDisplay();
		// A left-button press with a click count of 1 and no modifiers, at the pixel of (offset,
		// time); the display's size and ranges must be set before this call.
		return new MouseEvent(canvas, id, 0, 0, display.toPixelX(offset), display.toPixelY(time), 1, false, MouseEvent.BUTTON1);
	}

	@Test
	public void lineDrawnOnTheGatherGoesIntoTheSavedSession() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext.openProject(project.getPath());
		TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();
		result.setPick(100, 200, 0, 300);

		RefractionSetupDialog dialog = new RefractionSetupDialog();
		MapCanvas canvas = dialog.ensembleDisplay.getCanvas(0);
		canvas.getDisplay().setCanvasSize(400, 400);
		canvas.getDisplay().setXRange(0, 200);
		canvas.getDisplay().setYRange(0, 200);
		dialog.pickHandler.mousePressed(mouse(canvas, MouseEvent.MOUSE_PRESSED, 20, 30));
		dialog.pickHandler.mouseDragged(mouse(canvas, MouseEvent.MOUSE_DRAGGED, 120, 80));
		dialog.pickHandler.mouseReleased(mouse(canvas, MouseEvent.MOUSE_RELEASED, 120, 80));
		// The press and the release each leave one point on the pick's model, which makes two.
		assertEquals(2, result.getModel().points.size());

		dialog.outputField.setText("gli1");
		dialog.saveAndClose();
		// The check reads the picks of the saved session, not those of the dialog.
		TomographyPicks picks = RefractionContext.session().picks();
		assertEquals(1, picks.pickCount());
		picks.getModel().build();
		// build() fits the two points: (120 − 20) / (80 − 30) = 2 m/ms, or 2000 m/s, and 30 − 20 /
		// 2 = 20 ms.
		assertEquals(2000.0, picks.getModel().velocities[0], 20.0);
		assertEquals(20.0, picks.getModel().intercepts[0], 0.5);
	}
}

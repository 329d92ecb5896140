/*
 * Opens an empty project and gives its TomographyPicks two pick locations whose time-distance
 * points follow a two-layer model. It runs EikonalSolver and then VnsSolver on those interactive
 * picks. The test expects the eikonal result to recover the two velocities and the depth, and the
 * VNS model to give the upper velocity above the refractor and the lower one below it. After the
 * picks are reset, a rerun leaves the solver not ready.
 */
package com.BrasaLin.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EikonalSolverTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void picksOfATwoLayerModelGiveItsRefractorAndTheVnsModel() throws Exception
	{
		File project = folder.newFolder("project");
		new ParameterTree().save(new File(project, RefractionContext.PARAMETER_FILE).getPath());
		RefractionContext context = RefractionContext.openProject(project.getPath());
		TomographyPicks model = context.getTomographyPicks();
		double v1 = 1000, v2 = 3000, depth = 30;
		// Intercept time in ms: 2 * 30 * sqrt(3000² - 1000²) / (1000 * 3000) * 1000, about 56.57.
		double intercept = 2 * depth * Math.sqrt(v2 * v2 - v1 * v1) / (v1 * v2) * 1000;
		for (double x : new double[] { 0, 400 })
		{
			model.setPick(x, 0, 0, 50);
			model.getModel().addPoint(0, 0);
			// The first two points lie on 1 ms per m, the 1000 velocity. The last two rise 50 ms
			// over 150, which is 1 / 3 ms per m, the 3000 velocity, starting from the intercept.
			model.getModel().addPoint(60, 60);
			model.getModel().addPoint(150, intercept + 50);
			model.getModel().addPoint(300, intercept + 100);
		}
		// The same four points are added after each setPick call, and the test expects exactly two
		// picks.
		assertEquals(2, model.pickCount());

		EikonalSolver solver = new EikonalSolver(EikonalSolver.Mode.Eikonal3D, EikonalSolver.PickSource.InteractivePicks);
		solver.run();
		assertTrue(solver.ready);
		// Entry 1 is the second pick, at x 400.
		EikonalSolver.Layering layering = solver.getResult().get(1);
		assertEquals(400, layering.x, 0);
		assertEquals(v1, layering.v1, 1e-6);
		assertEquals(v2, layering.v2, 1e-6);
		assertEquals(depth, layering.depth, 1e-6);
		assertTrue(layering.misfit < 3);

		VnsSolver vns = new VnsSolver(VnsSolver.Mode.InteractivePicks);
		vns.run();
		assertTrue(vns.ready);
		VnsModel result = context.getVnsModel();
		// A point 10 down lies above the 30-deep refractor and is expected to get v1. A point 50
		// down lies below it and is expected to get v2.
		result.interpolate(200, 0, -10, true, true);
		assertEquals(v1, result.velocity, 1e-3);
		result.interpolate(200, 0, -50, true, true);
		assertEquals(v2, result.velocity, 1e-3);

		model.reset();
		solver.run();
		assertFalse(solver.ready);
	}
}

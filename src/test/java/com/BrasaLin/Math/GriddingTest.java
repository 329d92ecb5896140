/*
 * Checks the gridding and fitting classes. A plane fit should recover z = 2x − 3y + 5 from seven
 * scattered points. Kriging and interpolation grids should honour the data, leave cells out of
 * reach as NaN, and go on past a cell whose system is singular. A line fit should report its
 * slope, intercept and r² and project a point onto the line.
 */
package com.BrasaLin.Math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GriddingTest {

	// z = 2x - 3y + 5 at scattered points.
	static final double[] X = { 0, 100, 0, 100, 50, 20, 80 };
	/**
	 * For example, the point (50, 50) has z = 100 − 150 + 5 = −45.
	 */
	static final double[] Y = { 0, 0, 100, 100, 50, 70, 30 };

	static double plane(double x, double y) {
		return 2 * x - 3 * y + 5;
	}

	static double[] z() {
		double[] z = new double[X.length];
		for (int i = 0; i < X.length; i++)
			z[i] = plane(X[i], Y[i]);
		return z;
	}

	@Test
	public void planeFitRecoversThePlane() {
		PlaneFit fit = new PlaneFit();
		for (int i = 0; i < X.length; i++)
			fit.addPoint(X[i], Y[i], plane(X[i], Y[i]));
		fit.solve();
		assertEquals(2.0, fit.xCoefficient, 1e-9);
		assertEquals(-3.0, fit.yCoefficient, 1e-9);
		assertEquals(5.0, fit.constant, 1e-9);
	}

	@Test
	public void krigingHonoursTheDataAndStaysBetweenThem() {
		KrigingGridModel model = new KrigingGridModel();
		model.setData(X, Y, z());
		model.setParameters(0.0, 10.0, 500.0);
		// A 50 m spacing over data from 0 to 100 gives cells at 0, 50 and 100 on each axis, so the
		// grid is 3 by 3.
		model.compute(2000.0, 50.0);
		assertEquals(3, model.columns);
		assertEquals(3, model.rows);
		assertEquals(plane(0, 0), model.values[0][0], 1e-6);
		assertEquals(plane(100, 100), model.values[2][2], 1e-6);
		assertEquals(plane(50, 50), model.values[1][1], 1e-6);
		// a cell with no data on it: between the neighbouring data values
		assertTrue(model.values[0][1] > plane(0, 0) && model.values[0][1] < plane(100, 0));
	}

	@Test
	public void cellsOutOfReachAreEmpty() {
		InterpolationGridModel model = new InterpolationGridModel();
		model.setData(new double[] { 0, 1000 }, new double[] { 0, 0 }, new double[] { 1, 3 });
		// A 250 m spacing from 0 to 1000 gives cells at 0, 250, 500, 750 and 1000. The middle cell
		// is 500 m from both points, beyond the 100 m reach, so it is NaN, while the end cells sit
		// on the data and take the values 1 and 3 exactly.
		model.compute(100.0, 250.0);
		assertEquals(1.0, model.values[0][0], 0.0);
		assertTrue(Double.isNaN(model.values[0][2]));
		assertEquals(3.0, model.values[0][4], 0.0);
	}

	@Test
	public void krigingGoesOnPastACellItCannotSolve() {
		// two readings at one place make the cells that reach them singular; the cell that reaches only the third is still gridded
		KrigingGridModel model = new KrigingGridModel();
		model.setData(new double[] { 0, 0, 1000 }, new double[] { 0, 0, 0 }, new double[] { 1, 1, 3 });
		model.setParameters(0.0, 10.0, 500.0);
		model.compute(100.0, 250.0);
		assertTrue(Double.isNaN(model.values[0][0]));
		assertEquals(3.0, model.values[0][4], 1e-9);
	}

	@Test
	public void lineFitProjectsOntoTheLine() {
		// The three points lie on y = x + 1, so the slope and intercept are both 1 and r² is 1.
		LineFit line = new LineFit();
		line.addPoint(0, 1);
		line.addPoint(1, 2);
		line.addPoint(2, 3);
		line.fit();
		assertTrue(line.isFitted());
		assertEquals(1.0, line.slope, 1e-12);
		assertEquals(1.0, line.intercept, 1e-12);
		assertEquals(1.0, line.rSquared, 1e-12);
		// The foot of the perpendicular from (1, 0) onto y = x + 1 is (0, 1).
		line.project(1, 0);
		assertEquals(0.0, line.projectedX, 1e-12);
		assertEquals(1.0, line.projectedY, 1e-12);
	}
}

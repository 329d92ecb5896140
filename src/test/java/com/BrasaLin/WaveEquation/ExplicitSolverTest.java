/*
 * Runs an explicit wave-equation solver on a 31 by 31 by 31 grid with 5 spacing and uniform
 * slowness, stepping 200 times and keeping the time of the largest pressure at one receiver. The
 * test checks that both solver orders, 0 and 1, put the arrival within 6 ms of distance over
 * velocity.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExplicitSolverTest
{
	// the time (ms) of the largest wave-field value at a receiver 60 m from the source in a 1000 m/s medium
	protected static double peakTime(int order)
	{
		WaveGrid grid = new WaveGrid();
		grid.setDimensions(31, 31, 31);
		grid.setSpacing(5);
		grid.setOrigin(0, 0, 0);
		float[][][] slowness = grid.getProperty("slowness");
		for (float[][] plane : slowness)
			for (float[] row : plane)
				java.util.Arrays.fill(row, 1.0f);
		ExplicitSolver solver = new ExplicitSolver();
		solver.setSource(grid, 45, 45, 45, 1.0);
		solver.setBoundary(grid, 5, 0.05);
		// The receiver is 105 - 45 = 60 from the source along x, and both lie inside the grid's
		// 150 extent (30 cells of 5).
		grid.setPosition(105, 45, 45, true);
		double peak = 0, time = 0;
		for (int n = 0; n < 200; n++)
		{
			solver.step(grid, 1.0f, order);
			if (Math.abs(grid.getValue("pressure")) > peak)
			{
				peak = Math.abs(grid.getValue("pressure"));
				time = grid.time;
			}
		}
		// The peak time is moved earlier by 1.5 periods of the solver's source frequency.
		return time - 1.5 / solver.frequency;
	}

	@Test
	public void arrivalAtAReceiverIsNearDistanceOverVelocity()
	{
		assertEquals(60.0, peakTime(0), 6.0);
		assertEquals(60.0, peakTime(1), 6.0);
	}
}

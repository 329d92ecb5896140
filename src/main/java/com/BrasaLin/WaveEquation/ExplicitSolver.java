/*
 * Advances the wave field with the update next = 2u − previous + (dt/s)²·∇²u, where the order
 * field picks the Laplacian. WaveSolver.advance calls next once per time step, then adds the
 * source and damping and rotates the fields.
 */
package com.BrasaLin.WaveEquation;

/**
 * Explicit finite differences of the acoustic wave equation: second order in time, second (order 0) or
 * fourth (order 1) order in space.
 */
public class ExplicitSolver extends WaveSolver
{
	protected int order;

	public void step(WaveGrid grid, float duration, int order)
	{
		// Stored before advance because next reads it on each step; any value other than 0 selects
		// the fourth-order stencil.
		this.order = order;
		advance(grid, duration);
	}

	@Override
	protected void next(WaveGrid grid, float[][][] next)
	{
		float[][][] u = grid.current, s = grid.slowness();
		double h = grid.spacing;
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				for (int k = 0; k < grid.nz; k++)
				{
					// dt divided by slowness is velocity times the time step.
					double c = timeStep / s[i][j][k];
					double lap = (order == 0) ? laplacian(u, i, j, k, h) : laplacian4(u, i, j, k, h);
					next[i][j][k] = (float) (2 * u[i][j][k] - grid.previous[i][j][k] + c * c * lap);
				}
	}

	protected static double laplacian4(float[][][] u, int i, int j, int k, double h)
	{
		// The centre weight of −15/2 is six times −5/4; neighbours at ±1 weigh 4/3 and those at ±2
		// weigh −1/12, with cells outside the grid counting as zero.
		double sum = -3 * 2.5 * u[i][j][k];
		sum += 4.0 / 3.0 * (at(u, i - 1, j, k) + at(u, i + 1, j, k) + at(u, i, j - 1, k) + at(u, i, j + 1, k) + at(u, i, j, k - 1) + at(u, i, j, k + 1));
		sum -= 1.0 / 12.0 * (at(u, i - 2, j, k) + at(u, i + 2, j, k) + at(u, i, j - 2, k) + at(u, i, j + 2, k) + at(u, i, j, k - 2) + at(u, i, j, k + 2));
		return sum / (h * h);
	}
}

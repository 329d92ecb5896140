/*
 * Advances the wave field by a theta scheme with theta 0.25. The known part, from the current and
 * previous steps, goes into rhs. The unknown next field is then found by a fixed number of Jacobi
 * sweeps of (rhs + r·neighbours)/(1 + 6r). advance calls next once per step and then adds the
 * source and damping.
 */
package com.BrasaLin.WaveEquation;

/**
 * Implicit finite differences of the acoustic wave equation: the Laplacian weighted 1/4, 1/2, 1/4 over the
 * next, current and previous steps, the next step solved by Jacobi iterations.
 */
public class ImplicitSolver extends WaveSolver
{
	public int iterations = 4;

	public void step(WaveGrid grid, float duration)
	{
		advance(grid, duration);
	}

	@Override
	protected void next(WaveGrid grid, float[][][] next)
	{
		float[][][] u = grid.current, p = grid.previous, s = grid.slowness();
		double h = grid.spacing, theta = 0.25;
		float[][][] rhs = new float[grid.nx][grid.ny][grid.nz];
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				for (int k = 0; k < grid.nz; k++)
				{
					double c = timeStep / s[i][j][k];
					rhs[i][j][k] = (float) (2 * u[i][j][k] - p[i][j][k] + c * c * ((1 - 2 * theta) * laplacian(u, i, j, k, h) + theta * laplacian(p, i, j, k, h)));
					// The first guess is the explicit estimate, which uses the current Laplacian
					// in place of the unknown next one.
					next[i][j][k] = rhs[i][j][k] + (float) (c * c * theta * laplacian(u, i, j, k, h));
				}
		// More sweeps bring next closer to the implicit solution; zero leaves the explicit guess.
		for (int n = 0; n < iterations; n++)
		{
			// A fresh array is made each sweep, so every cell is updated only from the previous
			// sweep's values.
			float[][][] guess = new float[grid.nx][grid.ny][grid.nz];
			for (int i = 0; i < grid.nx; i++)
				for (int j = 0; j < grid.ny; j++)
					for (int k = 0; k < grid.nz; k++)
					{
						// r = theta·(dt/(s·h))². The −6 centre of the Laplacian gives each cell
						// next·(1 + 6r) − r·Σneighbours = rhs, which the next line solves for
						// next.
						double r = theta * Math.pow(timeStep / s[i][j][k] / h, 2);
						double neighbours = at(next, i - 1, j, k) + at(next, i + 1, j, k) + at(next, i, j - 1, k) + at(next, i, j + 1, k) + at(next, i, j, k - 1) + at(next, i, j, k + 1);
						guess[i][j][k] = (float) ((rhs[i][j][k] + r * neighbours) / (1 + 6 * r));
					}
			for (int i = 0; i < grid.nx; i++)
				for (int j = 0; j < grid.ny; j++)
					System.arraycopy(guess[i][j], 0, next[i][j], 0, grid.nz);
		}
	}
}

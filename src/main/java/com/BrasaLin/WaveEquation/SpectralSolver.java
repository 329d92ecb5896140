package com.BrasaLin.WaveEquation;

/**
 * Pseudo-spectral solution of the acoustic wave equation: the Laplacian from the Fourier second derivative
 * along each axis, second order in time.
 */
public class SpectralSolver extends WaveSolver
{
	protected double[][] dx, dy, dz;
	private double cachedSpacing;

	public void step(WaveGrid grid, float duration)
	{
		if (dx == null || dx.length != grid.nx || dy.length != grid.ny || dz.length != grid.nz
				|| cachedSpacing != grid.spacing)
		{
			cachedSpacing = grid.spacing;
			dx = secondDerivative(grid.nx, grid.spacing);
			dy = secondDerivative(grid.ny, grid.spacing);
			dz = secondDerivative(grid.nz, grid.spacing);
		}
		advance(grid, duration);
	}

	/** The matrix of the Fourier second derivative of n periodic samples h apart. */
	protected static double[][] secondDerivative(int n, double h)
	{
		double[][] d = new double[n][n];
		for (int m = 0; m < n; m++)
		{
			double sum = 0;
			for (int f = 0; f < n; f++)
			{
				int k = (f <= n / 2) ? f : f - n;
				double w = 2 * Math.PI * k / (n * h);
				sum -= w * w * Math.cos(2 * Math.PI * f * m / n);
			}
			for (int i = 0; i < n; i++)
				d[i][(i + m) % n] = sum / n;
		}
		return d;
	}

	@Override
	protected void next(WaveGrid grid, float[][][] next)
	{
		float[][][] u = grid.current, s = grid.slowness();
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				for (int k = 0; k < grid.nz; k++)
				{
					double lap = 0;
					for (int m = 0; m < grid.nx; m++)
						lap += dx[i][m] * u[m][j][k];
					for (int m = 0; m < grid.ny; m++)
						lap += dy[j][m] * u[i][m][k];
					for (int m = 0; m < grid.nz; m++)
						lap += dz[k][m] * u[i][j][m];
					double c = timeStep / s[i][j][k];
					next[i][j][k] = (float) (2 * u[i][j][k] - grid.previous[i][j][k] + c * c * lap);
				}
	}
}

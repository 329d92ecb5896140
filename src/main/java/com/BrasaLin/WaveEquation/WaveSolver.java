package com.BrasaLin.WaveEquation;

/**
 * What the wave-equation solvers share: a point source with a Ricker wavelet, the time step (ms) and an
 * absorbing sponge at the sides of the grid. A subclass advances the wave field by one time step.
 */
public abstract class WaveSolver
{
	public int sourceX, sourceY, sourceZ;
	public double timeStep = 1;
	public double frequency;
	public int pad;
	public double strength;

	public void setSource(WaveGrid grid, double x, double y, double z, double timeStep)
	{
		int[] cell = grid.cellOf(x, y, z);
		sourceX = cell[0];
		sourceY = cell[1];
		sourceZ = cell[2];
		this.timeStep = timeStep;
		float maxSlowness = 0;
		for (float[][] plane : grid.slowness())
			for (float[] row : plane)
				for (float s : row)
					maxSlowness = Math.max(maxSlowness, s);
		frequency = 1.0 / (10 * grid.spacing * maxSlowness);
		grid.time = 0;
	}

	public void setBoundary(WaveGrid grid, int pad, double strength)
	{
		this.pad = pad;
		this.strength = strength;
	}

	/** The Ricker wavelet (peak frequency per ms) at time t (ms), centred at 1.5 periods. */
	public double wavelet(double t)
	{
		double a = Math.PI * frequency * (t - 1.5 / frequency);
		return (1 - 2 * a * a) * Math.exp(-a * a);
	}

	protected double damping(WaveGrid grid, int i, int j, int k)
	{
		int edge = Math.min(Math.min(Math.min(i, grid.nx - 1 - i), Math.min(j, grid.ny - 1 - j)), Math.min(k, grid.nz - 1 - k));
		if (edge >= pad)
			return 1;
		double d = strength * (pad - edge);
		return Math.exp(-d * d);
	}

	/** Advances the grid by the given duration (ms) in steps of the time step. */
	protected void advance(WaveGrid grid, float duration)
	{
		int steps = Math.max(1, (int) Math.round(duration / timeStep));
		for (int n = 0; n < steps; n++)
		{
			float[][][] next = new float[grid.nx][grid.ny][grid.nz];
			next(grid, next);
			next[sourceX][sourceY][sourceZ] += (float) (wavelet(grid.time) * timeStep * timeStep / (grid.spacing * grid.spacing * grid.spacing));
			for (int i = 0; i < grid.nx; i++)
				for (int j = 0; j < grid.ny; j++)
					for (int k = 0; k < grid.nz; k++)
					{
						float d = (float) damping(grid, i, j, k);
						next[i][j][k] *= d;
						grid.current[i][j][k] *= d;
					}
			grid.previous = grid.current;
			grid.current = next;
			grid.time += timeStep;
		}
	}

	/** The second-order Laplacian of a field at a cell, zero outside the grid. */
	protected static double laplacian(float[][][] u, int i, int j, int k, double h)
	{
		double sum = -6 * u[i][j][k];
		sum += at(u, i - 1, j, k) + at(u, i + 1, j, k) + at(u, i, j - 1, k) + at(u, i, j + 1, k) + at(u, i, j, k - 1) + at(u, i, j, k + 1);
		return sum / (h * h);
	}

	protected static float at(float[][][] u, int i, int j, int k)
	{
		if (i < 0 || j < 0 || k < 0 || i >= u.length || j >= u[0].length || k >= u[0][0].length)
			return 0;
		return u[i][j][k];
	}

	/** Fills next with the wave field one time step on. */
	protected abstract void next(WaveGrid grid, float[][][] next);
}

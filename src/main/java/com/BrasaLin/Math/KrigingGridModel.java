/*
 * Replaces estimate so the points compute collects are weighted by solving the ordinary kriging
 * system; parameters set by setParameters apply from the next compute.
 */
package com.BrasaLin.Math;

// gridding by ordinary kriging with a spherical variogram (nugget, sill, range).
public class KrigingGridModel extends InterpolationGridModel {

	protected double nugget = 0.0, sill = 1.0, range = 1.0;

	public void setParameters(double nugget, double sill, double range) {
		this.nugget = nugget;
		this.sill = sill;
		this.range = range;
	}

	/**
	 * e.g. nugget 0, sill 1, range 100 and h 50 give r 0.5 and 1.5 * 0.5 - 0.5 * 0.125 = 0.6875.
	 */
	public double variogram(double h) {
		if (h <= 0.0)
			return 0.0;
		if (h >= range)
			return sill;
		double r = h / range;
		return nugget + (sill - nugget) * (1.5 * r - 0.5 * r * r * r);
	}

	protected double estimate(double px, double py, int[] near, double[] distance) throws Exception {
		int n = near.length;
		// the extra row and column of ones force the weights to sum to one; two coincident points
		// make equal rows, and solve then throws.
		double[][] a = new double[n + 1][n + 1];
		double[] b = new double[n + 1];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++)
				a[i][j] = variogram(Math.hypot(x[near[i]] - x[near[j]], y[near[i]] - y[near[j]]));
			a[i][n] = a[n][i] = 1.0;
			b[i] = variogram(distance[near[i]]);
		}
		b[n] = 1.0;
		double[] w = MathTools.solve(a, b);
		double sum = 0;
		for (int i = 0; i < n; i++)
			sum += w[i] * z[near[i]];
		return sum;
	}
}

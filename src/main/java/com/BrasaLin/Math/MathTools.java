/*
 * solve is the linear solver that kriging and plane fitting call.
 */
package com.BrasaLin.Math;

// math routines.
public class MathTools {

	// solves a x = b by Gaussian elimination with partial pivoting; a and b are overwritten.
	public static double[] solve(double[][] a, double[] b) throws Exception {
		int n = b.length;
		for (int col = 0; col < n; col++) {
			int pivot = col;
			for (int row = col + 1; row < n; row++)
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col]))
					pivot = row;
			// a pivot this small counts as zero, and the exception lets callers mark the result
			// failed.
			if (Math.abs(a[pivot][col]) < 1e-300)
				throw new Exception("Singular system of equations");
			// b is swapped together with the row so each equation keeps its own right-hand side.
			double[] rowSwap = a[col]; a[col] = a[pivot]; a[pivot] = rowSwap;
			double valueSwap = b[col]; b[col] = b[pivot]; b[pivot] = valueSwap;
			for (int row = col + 1; row < n; row++) {
				double factor = a[row][col] / a[col][col];
				// starts at col because the entries left of it are already zero.
				for (int k = col; k < n; k++)
					a[row][k] -= factor * a[col][k];
				b[row] -= factor * b[col];
			}
		}
		double[] x = new double[n];
		// back substitution from the last row up through the upper triangle.
		for (int row = n - 1; row >= 0; row--) {
			double sum = b[row];
			for (int k = row + 1; k < n; k++)
				sum -= a[row][k] * x[k];
			x[row] = sum / a[row][row];
		}
		return x;
	}
}

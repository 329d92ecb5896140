/*
 * Dense complex linear algebra on arrays of [re, im] pairs. A matrix-vector product and a
 * conjugated inner product are combined by a conjugate-gradient solver on every iteration. A
 * self-check builds a random Hermitian positive definite system, solves it and prints the
 * residual.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Random;

/**
 * Complex matrix helpers; matrices are [row][column][0 real, 1 imaginary].
 */
public class ComplexMatrix_Tools
{
	//y = A x
	public static double[][] multiply(double[][][] a, double[][] x)
	{
		// Rows of y follow a, and columns run over x.length, so a needs at least x.length columns;
		// (a+ib)(c+id) gives ac-bd real and ad+bc imaginary.
		int n = a.length;
		double[][] y = new double[n][2];
		for(int i=0; i<n; i++)
		{
			for(int j=0; j<x.length; j++)
			{
				y[i][0] += a[i][j][0] * x[j][0] - a[i][j][1] * x[j][1];
				y[i][1] += a[i][j][0] * x[j][1] + a[i][j][1] * x[j][0];
			}
		}
		return y;
	}

	//conjugate(u) . v
	public static double[] dot(double[][] u, double[][] v)
	{
		double[] d = new double[2];
		for(int i=0; i<u.length; i++)
		{
			// (a-ib)(c+id) = ac+bd + i(ad-bc), so dot(r, r) has a zero imaginary part and a real
			// part equal to the squared norm.
			d[0] += u[i][0] * v[i][0] + u[i][1] * v[i][1];
			d[1] += u[i][0] * v[i][1] - u[i][1] * v[i][0];
		}
		return d;
	}

	//solves A x = b for a Hermitian positive definite A by conjugate gradients
	public static double[][] conjugateGradient(double[][][] a, double[][] b, int ai_iterations, double ad_tolerance)
	{
		int n = b.length;
		// x starts at zero, so the first residual b - A x is b itself and so is the first search
		// direction; a zero b ends the loop before any step and returns zero.
		double[][] x = new double[n][2];
		double[][] r = new double[n][2];
		double[][] p = new double[n][2];
		for(int i=0; i<n; i++)
		{
			r[i][0] = p[i][0] = b[i][0];
			r[i][1] = p[i][1] = b[i][1];
		}
		double ld_rr = dot(r, r)[0];
		for(int k=0; k<ai_iterations && Math.sqrt(ld_rr) > ad_tolerance; k++)
		{
			double[][] ap = multiply(a, p);
			double[] ld_pap = dot(p, ap);
			// Only real parts are used: for a Hermitian A, p^H A p is real, and it is positive
			// when A is positive definite.
			double ld_alpha = ld_rr / ld_pap[0];
			for(int i=0; i<n; i++)
			{
				x[i][0] += ld_alpha * p[i][0];
				x[i][1] += ld_alpha * p[i][1];
				r[i][0] -= ld_alpha * ap[i][0];
				r[i][1] -= ld_alpha * ap[i][1];
			}
			double ld_rrNew = dot(r, r)[0];
			double ld_beta = ld_rrNew / ld_rr;
			for(int i=0; i<n; i++)
			{
				p[i][0] = r[i][0] + ld_beta * p[i][0];
				p[i][1] = r[i][1] + ld_beta * p[i][1];
			}
			ld_rr = ld_rrNew;
		}
		return x;
	}

	//solves a random Hermitian positive definite system and prints the residual of the solution
	public static void testConjugateGradientSolution()
	{
		try
		{
			int n = 20;
			// A fixed seed makes every run build the same system.
			Random lr = new Random(1);
			double[][][] m = new double[n][n][2];
			for(int i=0; i<n; i++)
			{
				for(int j=0; j<n; j++)
				{
					m[i][j][0] = lr.nextGaussian();
					m[i][j][1] = lr.nextGaussian();
				}
			}
			//A = M^H M + n I
			double[][][] a = new double[n][n][2];
			for(int i=0; i<n; i++)
			{
				for(int j=0; j<n; j++)
				{
					for(int k=0; k<n; k++)
					{
						a[i][j][0] += m[k][i][0] * m[k][j][0] + m[k][i][1] * m[k][j][1];
						a[i][j][1] += m[k][i][0] * m[k][j][1] - m[k][i][1] * m[k][j][0];
					}
				}
				// M^H M is positive semidefinite, so adding n to the diagonal lifts every
				// eigenvalue to at least n, as conjugate gradients requires.
				a[i][i][0] += n;
			}
			double[][] b = new double[n][2];
			for(int i=0; i<n; i++)
			{
				b[i][0] = lr.nextGaussian();
				b[i][1] = lr.nextGaussian();
			}
			double[][] x = conjugateGradient(a, b, 10 * n, 1.0E-12);
			double[][] ax = multiply(a, x);
			double ld_residual = 0.0;
			for(int i=0; i<n; i++)
			{ld_residual += Math.hypot(ax[i][0] - b[i][0], ax[i][1] - b[i][1]);}
			System.out.println("Conjugate gradient solution of a " + n + " x " + n + " complex system, residual " + ld_residual);
		}
		catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}
}

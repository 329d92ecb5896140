/*
 * addPoint adds each point's products of (x, y, 1) into the normal equations; solve solves copies
 * of them, so more points can be added and solve called again. With fewer than three non-collinear
 * points the system is singular, the exception goes to ExceptionMonitor and the coefficients keep
 * their previous values.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

// least-squares plane z = xCoefficient x + yCoefficient y + constant through points.
public class PlaneFit {

	public double xCoefficient, yCoefficient, constant;
	protected double[][] normal = new double[3][3];
	protected double[] right = new double[3];

	public void addPoint(double x, double y, double z) {
		double[] t = { x, y, 1.0 };
		for (int i = 0; i < 3; i++) {
			right[i] += t[i] * z;
			for (int j = 0; j < 3; j++)
				normal[i][j] += t[i] * t[j];
		}
	}

	public void solve() {
		try {
			// copies, because MathTools.solve overwrites its arguments.
			double[][] a = { normal[0].clone(), normal[1].clone(), normal[2].clone() };
			double[] solution = MathTools.solve(a, right.clone());
			xCoefficient = solution[0];
			yCoefficient = solution[1];
			constant = solution[2];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

package com.BrasaLin.Math;

// least-squares line y = intercept + slope x through points.
public class LineFit {

	public double slope, intercept;
	// coefficient of determination of the fit, 0 to 1.
	public double rSquared;
	// the point given to project, moved onto the line, and its distance along the line from (0, intercept).
	public double projectedX, projectedY, distance;
	// of a log-amplitude spectrum over frequency: the amplitude at zero frequency and the attenuation time t* in ms.
	public double amplitude, milliseconds;

	protected double n, sumX, sumY, sumXX, sumXY, sumYY;
	protected boolean fitted;

	public void reset() {
		n = sumX = sumY = sumXX = sumXY = sumYY = 0.0;
		fitted = false;
	}

	public void addPoint(double x, double y) {
		n++;
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		sumYY += y * y;
		fitted = false;
	}

	public boolean isFitted() {
		return fitted;
	}

	public void fit() {
		double sxx = sumXX - sumX * sumX / n;
		double sxy = sumXY - sumX * sumY / n;
		double syy = sumYY - sumY * sumY / n;
		if (n < 2 || sxx <= 0.0)
			return;
		slope = sxy / sxx;
		intercept = (sumY - slope * sumX) / n;
		rSquared = syy > 0.0 ? sxy * sxy / (sxx * syy) : 1.0;
		fitted = true;
	}

	public double evaluate(double x) {
		return intercept + slope * x;
	}

	public void project(double x, double y) {
		double t = (x + slope * (y - intercept)) / (1.0 + slope * slope);
		projectedX = t;
		projectedY = intercept + slope * t;
		distance = t * Math.sqrt(1.0 + slope * slope);
	}

	public void finish() {
		fit();
		amplitude = intercept;
		milliseconds = -1000.0 * slope * Math.log(10.0) / Math.PI;
	}
}

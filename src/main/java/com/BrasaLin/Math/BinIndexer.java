package com.BrasaLin.Math;

// the bins of a 2-D line, numbered from 0 along it: a world point goes to the bin with the nearest centre.
public class BinIndexer {

	protected double[] x, y;

	public BinIndexer(double[] x, double[] y) {
		this.x = x;
		this.y = y;
	}

	public int getBinIndex(double px, double py) {
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < x.length; i++) {
			double d = (x[i] - px) * (x[i] - px) + (y[i] - py) * (y[i] - py);
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	public double xOf(int bin) {
		return x[bin];
	}

	public double yOf(int bin) {
		return y[bin];
	}
}

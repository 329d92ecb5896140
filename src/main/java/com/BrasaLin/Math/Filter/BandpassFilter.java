package com.BrasaLin.Math.Filter;

// trapezoid band-pass as a zero-phase operator of odd length, Hann tapered, applied by convolution.
public class BandpassFilter {

	protected static final int FREQUENCY_STEPS = 2000;

	protected FilterCorners corners = new FilterCorners();
	protected int length = 21;
	// sample interval in milliseconds.
	protected float sampleInterval = 4f;
	protected double[] operator;
	// the corners, length and sample interval that operator was made for.
	protected String operatorKey;

	public void setCorners(FilterCorners corners) {
		this.corners = corners;
	}

	public void setLength(int length) {
		this.length = length | 1;
	}

	public void setSampleInterval(float milliseconds) {
		sampleInterval = milliseconds;
	}

	// the operator, from -half to half samples: the inverse Fourier transform of the trapezoid, tapered.
	protected double[] operator() {
		int half = length / 2;
		double dt = sampleInterval / 1000.0;
		double nyquist = 0.5 / dt;
		double df = nyquist / FREQUENCY_STEPS;
		double[] h = new double[2 * half + 1];
		for (int k = 0; k <= half; k++) {
			double sum = 0.0;
			for (int j = 0; j <= FREQUENCY_STEPS; j++) {
				double f = j * df;
				double w = (j == 0 || j == FREQUENCY_STEPS) ? 0.5 : 1.0;
				sum += w * corners.amplitude(f) * Math.cos(2.0 * Math.PI * f * k * dt);
			}
			double taper = 0.5 * (1.0 + Math.cos(Math.PI * k / (half + 1)));
			h[half + k] = h[half - k] = 2.0 * sum * df * dt * taper;
		}
		return h;
	}

	// filters the first n samples of the trace in place.
	public void apply(float[] trace, int n) {
		String key = corners.lowStop + " " + corners.lowPass + " " + corners.highPass + " " + corners.highStop + " " + length + " " + sampleInterval;
		if (!key.equals(operatorKey)) {
			operator = operator();
			operatorKey = key;
		}
		double[] h = operator;
		int half = h.length / 2;
		float[] input = java.util.Arrays.copyOf(trace, n);
		for (int i = 0; i < n; i++) {
			double sum = 0.0;
			for (int k = -half; k <= half; k++) {
				int s = i - k;
				if (s >= 0 && s < n)
					sum += h[half + k] * input[s];
			}
			trace[i] = (float) sum;
		}
	}
}

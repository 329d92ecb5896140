package com.BrasaLin.Math.Filter;

// the four corner frequencies (Hz) of a trapezoid band-pass: zero below lowStop, rising to one at lowPass,
// one up to highPass, falling to zero at highStop.
public class FilterCorners {

	public float lowStop, lowPass, highPass, highStop;

	public void set(float lowStop, float lowPass, float highPass, float highStop) {
		this.lowStop = lowStop;
		this.lowPass = lowPass;
		this.highPass = highPass;
		this.highStop = highStop;
	}

	// the trapezoid's amplitude at frequency f.
	public double amplitude(double f) {
		if (f <= lowStop || f >= highStop)
			return 0.0;
		if (f < lowPass)
			return (f - lowStop) / (lowPass - lowStop);
		if (f > highPass)
			return (highStop - f) / (highStop - highPass);
		return 1.0;
	}
}

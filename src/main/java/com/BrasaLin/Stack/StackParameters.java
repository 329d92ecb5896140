/*
 * Scans linear moveout t = t0 + 1000 * offset / velocity over a grid of velocities and intercept
 * times on the traces and offsets of a StackWindow. compute fills semblance[velocity][time] and
 * records the peak, and fillSemblance and storeProfile read that peak afterwards. storeProfile
 * writes into a TraceStack sized by initialize. With offsets in metres and velocities in m/s, the
 * factor 1000 gives times in milliseconds.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.image.BufferedImage;

/**
 * Linear-moveout semblance scan of the traces in a StackWindow: semblance of each velocity and
 * intercept time, its peak, and the amplitude-offset profile along the peak.
 */
public class StackParameters
{
	public boolean filterEnabled = false;
	public boolean useDefaults = true;

	protected StackWindow window;
	protected double velocityMin = 1000.0, velocityMax = 7000.0;
	protected int velocityCount = 50;
	protected double timeMin = 0.0, timeMax = 1000.0, timeStep = 4.0;
	protected double offsetMin = 0.0, offsetMax = 100000.0;
	protected double distanceMin = 0.0, distanceMax = 0.0;
	protected double gain = 1.0;
	protected int traceCount = 50;
	protected double traceSpacing = 8.0;
	protected double windowSize = 25.0;

	protected float[][] semblance = new float[0][0];
	protected double peakVelocity = 0.0;
	protected double peakTime = 0.0;
	protected double peakValue = 0.0;
	protected double maxSemblance = 0.0;

	public StackParameters(StackWindow window)
	{
		this.window = window;
	}

	public void setVelocityRange(double minimum, double maximum) { velocityMin = minimum; velocityMax = maximum; }

	public void setVelocityCount(int count) { velocityCount = Math.max(2, count); }

	public void setTimeRange(double minimum, double maximum) { timeMin = minimum; timeMax = maximum; }

	public void setTimeStep(double step) { timeStep = step; }

	public void setOffsetRange(double minimum, double maximum) { offsetMin = minimum; offsetMax = maximum; }

	public void setDistanceRange(double minimum, double maximum) { distanceMin = minimum; distanceMax = maximum; }

	public void setGain(double value) { gain = value; }

	public void setTraceCount(int count) { traceCount = count; }

	public void setTraceSpacing(double spacing) { traceSpacing = spacing; }

	public void setWindowSize(double size) { windowSize = size; }

	public int getSampleCount()
	{
		// Both ends count when the range divides evenly: 0 to 1000 by 4 gives 251 samples. The
		// count is never below one.
		return Math.max(1, (int) Math.floor((timeMax - timeMin) / timeStep) + 1);
	}

	public double velocity(int index)
	{
		// Velocities are evenly spaced with both ends included: 1000 to 7000 in 50 steps are 6000
		// / 49 ≈ 122.4 apart. setVelocityCount keeps the count at least 2, so the divisor is never
		// zero.
		return velocityMin + index * (velocityMax - velocityMin) / (velocityCount - 1);
	}

	// velocity of the semblance peak
	public double getXValues() { return peakVelocity; }

	// intercept time of the semblance peak
	public double getYValues() { return peakTime; }

	public float[][] getSemblance() { return semblance; }

	// grey image of the semblance: velocity across, time down, white at the largest semblance
	public BufferedImage semblanceImage()
	{
		int samples = semblance.length > 0 ? semblance[0].length : 0;
		BufferedImage image = new BufferedImage(Math.max(1, semblance.length), Math.max(1, samples), BufferedImage.TYPE_INT_RGB);
		for (int v = 0; v < semblance.length; v++)
			for (int s = 0; s < samples; s++)
			{
				// Grey is linear in semblance relative to maxSemblance, and an all-zero scan draws
				// black.
				int grey = maxSemblance > 0.0 ? (int) Math.round(255.0 * semblance[v][s] / maxSemblance) : 0;
				image.setRGB(v, s, (grey << 16) | (grey << 8) | grey);
			}
		return image;
	}

	public double getVelocityMin() { return velocityMin; }

	public double getVelocityMax() { return velocityMax; }

	public double getTimeMin() { return timeMin; }

	/**
	 * Ends at the last computed sample: 0 to 1002 by 4 gives 251 samples ending at 1000.
	 */
	public double getTimeMax() { return timeMin + (getSampleCount() - 1) * timeStep; }

	// sizes the trace stack: one profile a station, traceCount offsets over the offset range
	public void initialize(int stationCount, TraceStack stack)
	{
		try
		{
			// The stack has traceCount offsets from offsetMin at traceSpacing, capped at
			// offsetMax: the defaults of 50 traces at 8 give 0 to 392.
			stack.create(stationCount, traceCount, (float) offsetMin, (float) Math.min(offsetMax, offsetMin + traceSpacing * (traceCount - 1)));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	protected boolean inRange(int trace)
	{
		double offset = window.offsets.get(trace);
		// Both limits are included.
		return offset >= offsetMin && offset <= offsetMax;
	}

	// semblance of the first maxTraces traces in the offset range; none below minTraces traces
	public void compute(int maxTraces, int minTraces)
	{
		try
		{
			int samples = getSampleCount();
			semblance = new float[velocityCount][samples];
			peakValue = 0.0;
			peakVelocity = 0.0;
			peakTime = 0.0;
			maxSemblance = 0.0;
			int used = 0;
			// Counts in-range traces up to maxTraces, the same limit the scan below applies, so
			// used matches its count.
			for (int t = 0; t < window.size() && used < maxTraces; t++)
				if (inRange(t)) used++;
			if (used < minTraces) return;
			// Half window in samples: windowSize 25 and timeStep 4 give round(3.125) = 3, so 7
			// samples are summed.
			int half = Math.max(0, (int) Math.round(windowSize / timeStep / 2.0));
			// energy floor that keeps the semblance of nearly silent windows low
			double maxAmplitude = 0.0;
			for (int t = 0; t < window.size(); t++)
				for (float value : window.traces.get(t)) maxAmplitude = Math.max(maxAmplitude, Math.abs(gain * value));
			// The floor is 1e-6 of the energy of used traces all at peak amplitude over a full
			// window, so it matters only for weak windows.
			double floor = 1e-6 * used * (2 * half + 1) * maxAmplitude * maxAmplitude;
			for (int v = 0; v < velocityCount; v++)
			{
				double velocity = velocity(v);
				double[] numerator = new double[samples];
				double[] denominator = new double[samples];
				for (int s = 0; s < samples; s++)
				{
					double sum = 0.0, energy = 0.0;
					int count = 0;
					for (int t = 0; t < window.size() && count < maxTraces; t++)
					{
						if (!inRange(t)) continue;
						// Arrival time for this intercept and velocity: offset 500 at velocity
						// 2000 adds 250.
						double time = timeMin + s * timeStep + 1000.0 * window.offsets.get(t) / velocity;
						double amplitude = gain * StackWindow.sampleAt(window.traces.get(t), window.sampleInterval, time);
						sum += amplitude;
						energy += amplitude * amplitude;
						count++;
					}
					// Stack power over count times energy is the semblance, which is 1 when every
					// amplitude is equal.
					numerator[s] = sum * sum;
					denominator[s] = count * energy;
				}
				for (int s = 0; s < samples; s++)
				{
					double n = 0.0, d = 0.0;
					// The window is clipped at both ends of the time axis, so edge samples sum
					// fewer terms.
					for (int w = Math.max(0, s - half); w <= Math.min(samples - 1, s + half); w++)
					{
						n += numerator[w];
						d += denominator[w];
					}
					semblance[v][s] = d + floor > 0.0 ? (float) (n / (d + floor)) : 0.0F;
					maxSemblance = Math.max(maxSemblance, semblance[v][s]);
					// the peak is where the semblance weighted by the stack power is largest
					if (semblance[v][s] * n > peakValue)
					{
						peakValue = semblance[v][s] * n;
						peakVelocity = velocity;
						peakTime = timeMin + s * timeStep;
					}
				}
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// semblance of the peak velocity at the arrival times of the given offset
	public void fillSemblance(double offset, float[] row)
	{
		try
		{
			// Before compute finds a peak, nothing is written and row keeps its contents.
			if (peakVelocity <= 0.0) return;
			// Inverts velocity(index) to find the peak's column on the scan grid.
			int v = (int) Math.round((peakVelocity - velocityMin) * (velocityCount - 1) / (velocityMax - velocityMin));
			// Moveout of this offset at the peak velocity. Row sample s reads the semblance at s *
			// timeStep - shift, measured from the first scan sample.
			double shift = 1000.0 * offset / peakVelocity;
			for (int s = 0; s < row.length; s++)
				row[s] = StackWindow.sampleAt(semblance[v], (float) timeStep, s * timeStep - shift);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// amplitudes along the peak moveout, averaged in offset bins, as the station's profile
	public void storeProfile(int station, TraceStack stack)
	{
		try
		{
			int count = stack.getSampleCount();
			float[] profile = new float[count];
			int[] fold = new int[count];
			// Bin width of the stack's offset axis, computed the same way as in
			// ResamplingGrid.configure.
			double interval = count > 1 ? (stack.getMaxOffset() - stack.getMinOffset()) / (count - 1) : 1.0;
			// With no peak the loop does not run, and the stored row is all zeros.
			for (int t = 0; t < window.size() && peakVelocity > 0.0; t++)
			{
				double offset = window.offsets.get(t);
				// Nearest bin: with min 0 and interval 8, offset 13 goes to round(1.625) = 2.
				// Offsets off the axis are dropped.
				int bin = (int) Math.round((offset - stack.getMinOffset()) / interval);
				if (bin < 0 || bin >= count) continue;
				// Reads the amplitude on the peak moveout without gain.
				profile[bin] += StackWindow.sampleAt(window.traces.get(t), window.sampleInterval, peakTime + 1000.0 * offset / peakVelocity);
				fold[bin]++;
			}
			for (int i = 0; i < count; i++)
				if (fold[i] > 0) profile[i] /= fold[i];
			stack.putRow(station, profile);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}

package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * The velocity profiles of the uphole surveys of a project: at each uphole its position and the interval velocity
 * from each depth below the surface down to the next. A position takes the profile of the nearest uphole.
 */
public class UpholeVelocityModel
{
	public static class Uphole
	{
		public double x, y;
		public double[] depths;
		public double[] velocities;
	}

	public ArrayList<Uphole> upholes = new ArrayList<Uphole>();
	protected double sampledDepth = -1.0;
	protected double step = 1.0;

	public boolean isInvalid()
	{
		return this.upholes.isEmpty();
	}

	public double getMaxDepth()
	{
		double max = 0.0;
		for (Uphole uphole : this.upholes)
			max = Math.max(max, uphole.depths[uphole.depths.length - 1]);
		return max;
	}

	public double getSampledDepth()
	{
		return this.sampledDepth;
	}

	/**
	 * Samples the profiles every step down to the depth.
	 */
	public void resample(double step, double depth)
	{
		this.step = step;
		this.sampledDepth = depth;
	}

	protected Uphole nearest(double x, double y)
	{
		Uphole nearest = null;
		for (Uphole uphole : this.upholes)
		{
			if (nearest == null || Math.hypot(uphole.x - x, uphole.y - y) < Math.hypot(nearest.x - x, nearest.y - y))
				nearest = uphole;
		}
		return nearest;
	}

	/**
	 * The depth of the uphole nearest to x, y.
	 */
	public double getUpholeDepth(double x, double y)
	{
		Uphole uphole = nearest(x, y);
		return (uphole == null) ? 0.0 : uphole.depths[uphole.depths.length - 1];
	}

	/**
	 * Fills the velocity at each depth below the surface from the profile of the uphole nearest to x, y; below the
	 * sampled depth the last velocity holds.
	 */
	public void fillVelocities(double x, double y, double surface, float[] depths, float[] velocities)
	{
		Uphole uphole = nearest(x, y);
		for (int i = 0; uphole != null && i < depths.length; i++)
		{
			double depth = Math.min(depths[i], this.sampledDepth);
			int interval = 0;
			while (interval + 1 < uphole.depths.length && uphole.depths[interval + 1] <= depth)
				interval++;
			velocities[i] = (float) uphole.velocities[interval];
		}
	}
}

package com.BrasaLin.Refraction.DelayTime;

/**
 * A flat layered model under a station: the velocity of each layer and the thickness of the layers above each
 * refractor. The delay time of a refractor is the time through the layers above it less the time along it.
 */
public class DelayTimeModel
{
	public int layerCount = 0;
	public double[] velocities = new double[10];
	public double[] thicknesses = new double[10];

	/**
	 * The delay time in ms of the refractor below the first layers, sum of thickness * sqrt(V^2 - v^2) / (v * V)
	 * over those layers, v the layer's and V the refractor's velocity; 0 when the refractor is not faster.
	 */
	public double delayTime(int refractor)
	{
		double refractorVelocity = this.velocities[refractor];
		double delay = 0.0;
		for (int layer = 0; layer < refractor && layer < this.layerCount; layer++)
		{
			double velocity = this.velocities[layer];
			if (velocity > 0.0 && refractorVelocity > velocity)
				delay += 1000.0 * this.thicknesses[layer] * Math.sqrt(refractorVelocity * refractorVelocity - velocity * velocity) / (velocity * refractorVelocity);
		}
		return delay;
	}
}

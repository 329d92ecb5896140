package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

/**
 * A velocity-node tomography model: a regular grid of nodes (ensembles by traces), each with its surface
 * elevation and a slowness profile (ms/m) at the layer depths below the surface. Read from a text file:
 * ensembles traces layers, originX originY spacingX spacingY, the layer depths, the elevation of each node,
 * then the velocity (m/s) of each node at each layer depth.
 */
public class VnsModel
{
	/** A value of a shot or receiver station waiting to be written to its table. */
	public static class Entry
	{
		public int id;
		public double value;
	}

	public double easting;
	public double northing;
	public double velocity;
	public float[] depthProfile = new float[0];
	public float[] travelTimeProfile = new float[0];
	public float[] velocityProfile = new float[0];
	public HashMap_Integers<Entry> shotMap = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverMap = new HashMap_Integers<Entry>();

	protected int numEnsembles, numTraces;
	protected double originX, originY, spacingX, spacingY;
	protected float[] layerDepths;
	protected float[][] elevations;
	protected float[][][] slowness;
	protected float[][][] travelTimes;

	public VnsModel(String fileName) throws Exception
	{
		Scanner tokens = new Scanner(new String(Files.readAllBytes(Paths.get(fileName))));
		numEnsembles = (int) next(tokens);
		numTraces = (int) next(tokens);
		int layers = (int) next(tokens);
		originX = next(tokens);
		originY = next(tokens);
		spacingX = next(tokens);
		spacingY = next(tokens);
		layerDepths = new float[layers];
		for (int k = 0; k < layers; k++)
			layerDepths[k] = (float) next(tokens);
		elevations = new float[numEnsembles][numTraces];
		for (int e = 0; e < numEnsembles; e++)
			for (int t = 0; t < numTraces; t++)
				elevations[e][t] = (float) next(tokens);
		slowness = new float[numEnsembles][numTraces][layers];
		travelTimes = new float[numEnsembles][numTraces][layers];
		for (int e = 0; e < numEnsembles; e++)
			for (int t = 0; t < numTraces; t++)
			{
				for (int k = 0; k < layers; k++)
					slowness[e][t][k] = (float) (1000.0 / next(tokens));
				travelTimes[e][t] = verticalTimes(slowness[e][t]);
			}
	}

	protected static double next(Scanner tokens)
	{
		return Double.parseDouble(tokens.next());
	}

	/** One-way vertical travel times (ms) from the surface to each layer depth. */
	protected float[] verticalTimes(float[] slownessProfile)
	{
		float[] times = new float[layerDepths.length];
		for (int k = 1; k < times.length; k++)
			times[k] = times[k - 1] + 0.5f * (slownessProfile[k - 1] + slownessProfile[k]) * (layerDepths[k] - layerDepths[k - 1]);
		return times;
	}

	public double getNumEnsembles()
	{
		return numEnsembles;
	}

	public int getNumTraces()
	{
		return numTraces;
	}

	public float[] getLayerDepths()
	{
		return layerDepths;
	}

	/** The slowness profiles (ms/m) of the nodes. */
	public float[][][] getVelocities()
	{
		return slowness;
	}

	public float[][][] getTravelTimes()
	{
		return travelTimes;
	}

	/** The surface elevations of the nodes. */
	public float[][] getArrivalTimes()
	{
		return elevations;
	}

	/** The surface elevations of the nodes, lowest last. */
	public float[] getTopography()
	{
		float[] values = new float[numEnsembles * numTraces];
		int n = 0;
		for (float[] row : elevations)
			for (float value : row)
				values[n++] = value;
		java.util.Arrays.sort(values);
		for (int i = 0; i < values.length / 2; i++)
		{
			float value = values[i];
			values[i] = values[values.length - 1 - i];
			values[values.length - 1 - i] = value;
		}
		return values;
	}

	public void selectNode(int ensemble, int trace)
	{
		easting = originX + trace * spacingX;
		northing = originY + ensemble * spacingY;
	}

	/**
	 * Fills the profiles at a map position from the nodes around it: depthProfile with the elevations of the layer
	 * depths, travelTimeProfile and velocityProfile (slowness) with the bilinear mean of the four nodes.
	 */
	public void evaluateAt(double x, double y, boolean depths, boolean times, boolean velocities, boolean clip)
	{
		easting = x;
		northing = y;
		int layers = layerDepths.length;
		double fx = Math.max(0, Math.min(numTraces - 1, (x - originX) / spacingX));
		double fy = Math.max(0, Math.min(numEnsembles - 1, (y - originY) / spacingY));
		int i = Math.min((int) fx, Math.max(0, numTraces - 2));
		int j = Math.min((int) fy, Math.max(0, numEnsembles - 2));
		double wx = numTraces > 1 ? fx - i : 0, wy = numEnsembles > 1 ? fy - j : 0;
		int i1 = Math.min(i + 1, numTraces - 1), j1 = Math.min(j + 1, numEnsembles - 1);
		double[] w = { (1 - wx) * (1 - wy), wx * (1 - wy), (1 - wx) * wy, wx * wy };
		int[][] nodes = { { j, i }, { j, i1 }, { j1, i }, { j1, i1 } };
		double elevation = 0;
		for (int n = 0; n < 4; n++)
			elevation += w[n] * elevations[nodes[n][0]][nodes[n][1]];
		depthProfile = new float[layers];
		travelTimeProfile = new float[layers];
		velocityProfile = new float[layers];
		for (int k = 0; k < layers; k++)
		{
			depthProfile[k] = (float) (elevation - layerDepths[k]);
			for (int n = 0; n < 4; n++)
			{
				travelTimeProfile[k] += w[n] * travelTimes[nodes[n][0]][nodes[n][1]][k];
				velocityProfile[k] += w[n] * slowness[nodes[n][0]][nodes[n][1]][k];
			}
		}
	}

	/** Sets velocity (m/s) to the model's velocity at a point given by its elevation z. */
	public void interpolate(double x, double y, double z, boolean clipTop, boolean clipBottom)
	{
		evaluateAt(x, y, true, false, true, true);
		int last = depthProfile.length - 1;
		double s = velocityProfile[0];
		if (z <= depthProfile[last])
			s = velocityProfile[last];
		else
			for (int k = 0; k < last; k++)
				if (z <= depthProfile[k] && z >= depthProfile[k + 1])
				{
					double r = (depthProfile[k] - z) / (depthProfile[k] - depthProfile[k + 1]);
					s = (1 - r) * velocityProfile[k] + r * velocityProfile[k + 1];
					break;
				}
		velocity = 1000.0 / s;
	}

	public void applyShotValues()
	{
		try
		{
			shotMap.clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyReceiverValues()
	{
		try
		{
			receiverMap.clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

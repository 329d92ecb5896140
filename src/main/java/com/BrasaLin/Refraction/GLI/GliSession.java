package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The layered GLI solution of the project, one line a shot in its file: the shot's velocities (m/s) and
 * thicknesses (m) from the top, v1 h1 v2 h2 ... vn. The time shift of a layer at an offset is the time of the
 * wave refracted along that layer.
 */
public class GliSession
{
	protected String fileName;
	protected ArrayList<double[]> shots;
	public double[] velocities = new double[0];
	public double[] thicknesses = new double[0];

	public GliSession(String fileName)
	{
		this.fileName = fileName;
	}

	public boolean isInitialized()
	{
		return shots != null;
	}

	public void initialize() throws Exception
	{
		shots = new ArrayList<double[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.trim().split("[\\s,;]+");
				if (fields.length < 1 || fields[0].length() == 0)
					continue;
				double[] values = new double[fields.length];
				for (int i = 0; i < fields.length; i++)
					values[i] = Double.parseDouble(fields[i]);
				shots.add(values);
			}
		}
	}

	/**
	 * Writes the solution of the picks, one line a pick: each segment of its first-arrival line a layer, the
	 * thickness of the layer above a refractor from the refractor's intercept time, and reads it back.
	 */
	public void write(TomographyPicks picks) throws Exception
	{
		try (PrintWriter writer = new PrintWriter(fileName))
		{
			for (TomographyPicks.Pick pick : picks.picks)
			{
				pick.model.build();
				double[] v = pick.model.velocities;
				if (v.length < 1)
					continue;
				double[] h = new double[v.length - 1];
				StringBuilder line = new StringBuilder().append(v[0]);
				for (int i = 0; i < h.length; i++)
				{
					double time = pick.model.intercepts[i + 1] / 1000.0;
					for (int j = 0; j < i; j++)
						time -= 2 * h[j] * Math.sqrt(1 - (v[j] / v[i + 1]) * (v[j] / v[i + 1])) / v[j];
					h[i] = time * v[i] / (2 * Math.sqrt(1 - (v[i] / v[i + 1]) * (v[i] / v[i + 1])));
					line.append(' ').append(h[i]).append(' ').append(v[i + 1]);
				}
				writer.println(line);
			}
		}
		initialize();
	}

	public int shotCount()
	{
		return shots == null ? 0 : shots.size();
	}

	/** Makes the model of a shot (numbered from 1) the current one. */
	public void loadShot(int shot)
	{
		double[] values = shots.get(shot - 1);
		int layers = (values.length + 1) / 2;
		velocities = new double[layers];
		thicknesses = new double[layers - 1];
		for (int i = 0; i < layers; i++)
		{
			velocities[i] = values[2 * i];
			if (i < layers - 1)
				thicknesses[i] = values[2 * i + 1];
		}
	}

	/**
	 * The time (s) at an offset (m) of the wave along a layer (0 the direct wave, 1 the first refractor ...), or
	 * of the first arrival when the layer is not in the model.
	 */
	public double timeShift(int layer, double offset)
	{
		if (layer < 0 || layer >= velocities.length)
		{
			double first = Double.MAX_VALUE;
			for (int i = 0; i < velocities.length; i++)
				first = Math.min(first, timeShift(i, offset));
			return first;
		}
		double time = Math.abs(offset) / velocities[layer];
		for (int j = 0; j < layer; j++)
		{
			double sine = velocities[j] / velocities[layer];
			if (sine >= 1)
				return Double.MAX_VALUE;
			time += 2 * thicknesses[j] * Math.sqrt(1 - sine * sine) / velocities[j];
		}
		return time;
	}
}

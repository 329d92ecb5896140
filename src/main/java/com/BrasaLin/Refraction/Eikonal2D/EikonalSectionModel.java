package com.BrasaLin.Refraction.Eikonal2D;

import com.BrasaLin.Refraction.Tomography.EikonalSolver;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * Time shifts from a 2-D velocity section (offset by elevation) in a model folder: the first-arrival time of
 * the eikonal equation from the shot to each receiver. The folder holds velocity.txt: columns rows spacing
 * topElevation, then the velocities (m/s) row by row from the top, the first column at zero offset.
 */
public class EikonalSectionModel
{
	public static final String MODEL_FILE = "velocity.txt";

	protected float[][] slowness;
	protected double spacing, top;
	protected double shotX, shotY;
	protected float[][] times;

	public EikonalSectionModel(String folder)
	{
		try
		{
			Scanner tokens = new Scanner(new String(Files.readAllBytes(new File(folder, MODEL_FILE).toPath())));
			int columns = (int) next(tokens), rows = (int) next(tokens);
			spacing = next(tokens);
			top = next(tokens);
			float[][] values = new float[columns][rows];
			for (int k = 0; k < rows; k++)
				for (int i = 0; i < columns; i++)
					values[i][k] = (float) (1000.0 / next(tokens));
			slowness = values;
		}
		catch (Exception e)
		{
			slowness = null;
		}
	}

	protected static double next(Scanner tokens)
	{
		return Double.parseDouble(tokens.next());
	}

	public boolean isValid()
	{
		return slowness != null && slowness.length > 1 && slowness[0].length > 1 && spacing > 0;
	}

	/** Solves the travel times from a shot at (x, y, z), its depth below z given by depth, out to maxOffset. */
	public void prepare(int shot, double x, double y, double z, double depth, double maxOffset)
	{
		shotX = x;
		shotY = y;
		int columns = Math.max(2, Math.min(slowness.length, 2 + (int) (maxOffset / spacing)));
		float[][] section = new float[columns][];
		for (int i = 0; i < columns; i++)
			section[i] = slowness[i];
		times = EikonalSolver.travelTimes(section, spacing, 0, (top - (z - depth)) / spacing);
	}

	/** The first-arrival time (ms) at a receiver, or a value of 20000 or more where the model does not reach. */
	public float computeShift(int shot, double x, double y, double z)
	{
		if (times == null)
			return EikonalSolver.UNKNOWN;
		return EikonalSolver.timeAt(times, Math.hypot(x - shotX, y - shotY) / spacing, (top - z) / spacing);
	}
}

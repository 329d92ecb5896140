package com.BrasaLin.WaveEquation;

import java.util.LinkedHashMap;

/**
 * A regular 3-D grid for wave modelling: its medium properties by name (the first one made is the slowness
 * in ms/m that the solvers use), the wave field of the current and the previous time step, and a
 * position at which the wave field is read.
 */
public class WaveGrid
{
	public int nx, ny, nz;
	public double spacing = 1;
	public double originX, originY, originZ;
	public int angle;
	public float[][][] current;
	public float[][][] previous;
	public double time;
	protected LinkedHashMap<String, float[][][]> properties = new LinkedHashMap<String, float[][][]>();
	protected int px, py, pz;

	public void setDimensions(int nx, int ny, int nz)
	{
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		properties.clear();
		current = new float[nx][ny][nz];
		previous = new float[nx][ny][nz];
		time = 0;
	}

	public void setAngle(int angle)
	{
		this.angle = angle;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	/** The named medium property, made (zero) the first time. */
	public float[][][] getProperty(String name)
	{
		float[][][] values = properties.get(name);
		if (values == null)
		{
			values = new float[nx][ny][nz];
			properties.put(name, values);
		}
		return values;
	}

	/** The slowness (ms/m) of the medium: the first property made. */
	public float[][][] slowness()
	{
		return properties.isEmpty() ? getProperty("slowness") : properties.values().iterator().next();
	}

	/** The cell indices of a point, the grid turned by its angle (degrees) about its origin. */
	public int[] cellOf(double x, double y, double z)
	{
		double a = Math.toRadians(angle), dx = x - originX, dy = y - originY;
		double u = (dx * Math.cos(a) + dy * Math.sin(a)) / spacing;
		double v = (-dx * Math.sin(a) + dy * Math.cos(a)) / spacing;
		double w = (z - originZ) / spacing;
		return new int[] { clamp((int) Math.round(u), nx), clamp((int) Math.round(v), ny), clamp((int) Math.round(w), nz) };
	}

	protected static int clamp(int i, int n)
	{
		return Math.max(0, Math.min(n - 1, i));
	}

	public void setPosition(double x, double y, double z, boolean nearest)
	{
		int[] cell = cellOf(x, y, z);
		px = cell[0];
		py = cell[1];
		pz = cell[2];
	}

	/** The wave field (the named component; the grid holds one) at the position. */
	public float getValue(String component)
	{
		return current[px][py][pz];
	}
}

package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;

import java.util.ArrayList;

/**
 * First-arrival travel times on a 2-D slowness grid (ms/m, square cells), by fast sweeping of the eikonal
 * equation; the cells near the source take the straight-ray time. As a job it turns the first-arrival lines of
 * the interactive picks into two-layer models (intercept-time method) and checks each against its picks with
 * the eikonal times through the model.
 */
public class EikonalSolver implements Runnable
{
	/** The vertical section filled by TomographyModel.fillSection: slowness (ms/m) by distance and depth cells. */
	public float[][] section = new float[0][0];
	public double cellSize = 1.0;
	/** The distances (m) along the line of the section's ends and the depth (m) it shows. */
	public double start, end, depth = Double.MAX_VALUE;

	public enum Mode { Eikonal3D }

	public enum PickSource { InteractivePicks }

	/** The two-layer model at a pick: velocities (m/s), depth (m) of the refractor, rms misfit (ms) to the picks. */
	public static class Layering
	{
		public double x, y, v1, v2, depth, misfit;
	}

	public static final float UNKNOWN = Float.MAX_VALUE;

	public boolean ready;
	protected Mode mode;
	protected PickSource source;
	protected ArrayList<Layering> result = new ArrayList<Layering>();

	public EikonalSolver(Mode mode, PickSource source)
	{
		this.mode = mode;
		this.source = source;
	}

	@Override
	public void run()
	{
		try
		{
			ready = false;
			result = new ArrayList<Layering>();
			TomographyPicks model = RefractionContext.getInstance().getTomographyPicks();
			for (TomographyPicks.Pick pick : model.picks)
			{
				Layering layering = layering(pick.model);
				if (layering == null)
					continue;
				layering.x = pick.x;
				layering.y = pick.y;
				layering.misfit = misfit(layering, pick.model);
				result.add(layering);
			}
			ready = !result.isEmpty();
			if (ready)
				RefractionContext.getInstance().tomographySetup().setResult(result, RefractionContext.getInstance().shotTable(), RefractionContext.getInstance().receiverTable());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ArrayList<Layering> getResult()
	{
		return result;
	}

	/**
	 * The two-layer model of a first-arrival line: the first segment the direct wave, the last the head wave
	 * of the refractor; null when the line has no such two segments.
	 */
	public static Layering layering(InteractiveTomographyModel line)
	{
		line.build();
		if (line.velocities.length < 2)
			return null;
		int last = line.velocities.length - 1;
		double v1 = line.velocities[0], v2 = line.velocities[last];
		if (!(v2 > v1) || Double.isInfinite(v2))
			return null;
		Layering layering = new Layering();
		layering.v1 = v1;
		layering.v2 = v2;
		layering.depth = Math.max(0, line.intercepts[last]) / 1000.0 * v1 * v2 / (2 * Math.sqrt(v2 * v2 - v1 * v1));
		return layering;
	}

	/** The rms difference (ms) of the picked times and the eikonal first-arrival times through the model. */
	public static double misfit(Layering layering, InteractiveTomographyModel line)
	{
		double maxOffset = 0;
		for (double[] p : line.points)
			maxOffset = Math.max(maxOffset, Math.abs(p[0]));
		double h = Math.max(1, Math.min(layering.depth, maxOffset) / 10);
		int nx = 2 + (int) (maxOffset / h), nz = 2 + (int) (2 * layering.depth / h);
		float[][] slowness = new float[nx][nz];
		for (int i = 0; i < nx; i++)
			for (int k = 0; k < nz; k++)
				slowness[i][k] = (float) (1000.0 / (k * h < layering.depth ? layering.v1 : layering.v2));
		float[][] times = travelTimes(slowness, h, 0, 0);
		double sum = 0;
		for (double[] p : line.points)
		{
			double d = timeAt(times, Math.abs(p[0]) / h, 0) - p[1];
			sum += d * d;
		}
		return Math.sqrt(sum / Math.max(1, line.points.size()));
	}

	/** The travel times (ms) from a source at grid position (sourceX, sourceZ), in cells, to every cell. */
	public static float[][] travelTimes(float[][] slowness, double spacing, double sourceX, double sourceZ)
	{
		int nx = slowness.length, nz = slowness[0].length;
		float[][] t = new float[nx][nz];
		boolean[][] fixed = new boolean[nx][nz];
		int si = (int) Math.round(sourceX), sk = (int) Math.round(sourceZ);
		for (int i = 0; i < nx; i++)
			for (int k = 0; k < nz; k++)
			{
				double d = Math.hypot(i - sourceX, k - sourceZ);
				fixed[i][k] = Math.abs(i - si) <= 2 && Math.abs(k - sk) <= 2;
				t[i][k] = fixed[i][k] ? (float) (d * spacing * 0.5 * (slowness[i][k] + slowness[Math.max(0, Math.min(nx - 1, si))][Math.max(0, Math.min(nz - 1, sk))])) : UNKNOWN;
			}
		for (int pass = 0; pass < 3; pass++)
			for (int sweep = 0; sweep < 4; sweep++)
			{
				boolean forwardX = (sweep & 1) == 0, forwardZ = sweep < 2;
				for (int a = 0; a < nx; a++)
					for (int b = 0; b < nz; b++)
					{
						int i = forwardX ? a : nx - 1 - a, k = forwardZ ? b : nz - 1 - b;
						if (!fixed[i][k])
							t[i][k] = Math.min(t[i][k], update(t, i, k, slowness[i][k] * spacing));
					}
			}
		return t;
	}

	protected static float update(float[][] t, int i, int k, double f)
	{
		double a = Math.min(i > 0 ? t[i - 1][k] : UNKNOWN, i < t.length - 1 ? t[i + 1][k] : UNKNOWN);
		double b = Math.min(k > 0 ? t[i][k - 1] : UNKNOWN, k < t[0].length - 1 ? t[i][k + 1] : UNKNOWN);
		if (a >= UNKNOWN && b >= UNKNOWN)
			return UNKNOWN;
		if (Math.abs(a - b) >= f)
			return (float) (Math.min(a, b) + f);
		return (float) ((a + b + Math.sqrt(2 * f * f - (a - b) * (a - b))) / 2);
	}

	/** The time at a fractional grid position, bilinear between the cells; UNKNOWN outside the grid. */
	public static float timeAt(float[][] t, double x, double z)
	{
		if (x < 0 || z < 0 || x > t.length - 1 || z > t[0].length - 1)
			return UNKNOWN;
		int i = Math.min((int) x, t.length - 2 < 0 ? 0 : t.length - 2), k = Math.min((int) z, t[0].length - 2 < 0 ? 0 : t[0].length - 2);
		double u = x - i, w = z - k;
		int i1 = Math.min(i + 1, t.length - 1), k1 = Math.min(k + 1, t[0].length - 1);
		return (float) ((1 - u) * (1 - w) * t[i][k] + u * (1 - w) * t[i1][k] + (1 - u) * w * t[i][k1] + u * w * t[i1][k1]);
	}

	public void setStart(float distance)
	{
		start = distance;
	}

	public void setEnd(float distance, float maxDepth)
	{
		end = distance;
		depth = maxDepth;
	}

	/**
	 * The section as a grid of distance by depth (downwards negative): the velocities (m/s) for layer 1000, else
	 * the first-arrival times (ms) from a source at its start.
	 */
	public com.BrasaLin.Math.BinGeometry sectionGrid(int layer)
	{
		com.SoldeBex.Math.Grid3D_Conversion conversion = new com.SoldeBex.Math.Grid3D_Conversion();
		double step = section.length > 1 && end != start ? (end - start) / (section.length - 1) : cellSize;
		conversion.setOrigin(start, 0);
		conversion.setBinSize(Math.abs(step), cellSize);
		com.BrasaLin.Math.BinGeometry grid = new com.BrasaLin.Math.BinGeometry(conversion);
		float[][] times = layer == 1000 || section.length == 0 ? null : travelTimes(section, cellSize, 0, 0);
		for (int i = 0; i < section.length; i++)
			for (int k = 0; k < section[i].length && k * cellSize <= depth; k++)
				grid.addSample(start + i * step, -k * cellSize, times == null ? 1000f / section[i][k] : times[i][k], 1f);
		grid.normalize();
		return grid;
	}
}

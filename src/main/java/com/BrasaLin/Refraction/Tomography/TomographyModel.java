package com.BrasaLin.Refraction.Tomography;

import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;

/**
 * The project's tomography velocities (its VNS model) seen along the line of its stations: positions along the
 * line and vertical sections between two map points.
 */
public class TomographyModel
{
	/** The distance (m) along the line of the point last located. */
	public double distance;

	protected VnsModel model;
	protected double originX, originY, azimuth;

	public TomographyModel(VnsModel model)
	{
		this.model = model;
		model.selectNode(0, 0);
		originX = model.easting;
		originY = model.northing;
		azimuth = LayerFactory.getProjectionAngle();
	}

	/** Sets distance to the position of the point along the line; snapped, to whole metres; clipped, to the line's start on. */
	public void locate(double x, double y, boolean snap, boolean clip)
	{
		distance = (x - originX) * Math.cos(azimuth) + (y - originY) * Math.sin(azimuth);
		if (snap)
			distance = Math.rint(distance);
		if (clip)
			distance = Math.max(0, distance);
	}

	public EikonalSolver createSection()
	{
		return new EikonalSolver(EikonalSolver.Mode.Eikonal3D, EikonalSolver.PickSource.InteractivePicks);
	}

	/**
	 * Fills the solver's section with the model's slowness between the two points: a hundred cells along, cells
	 * as deep as long, from the highest surface down to the deepest layer.
	 */
	public void fillSection(EikonalSolver solver, double startX, double startY, double endX, double endY)
	{
		float[] depths = model.getLayerDepths();
		double length = Math.hypot(endX - startX, endY - startY);
		int count = 100;
		double cell = Math.max(1.0, length / (count - 1));
		double top = -Double.MAX_VALUE;
		for (int i = 0; i < count; i++)
		{
			double r = i / (count - 1.0);
			model.evaluateAt(startX + r * (endX - startX), startY + r * (endY - startY), true, false, true, true);
			top = Math.max(top, model.depthProfile[0]);
		}
		int rows = 1 + (int) (depths[depths.length - 1] / cell);
		solver.section = new float[count][rows];
		solver.cellSize = cell;
		for (int i = 0; i < count; i++)
		{
			double r = i / (count - 1.0);
			for (int k = 0; k < rows; k++)
			{
				model.interpolate(startX + r * (endX - startX), startY + r * (endY - startY), top - k * cell, true, true);
				solver.section[i][k] = (float) (1000.0 / model.velocity);
			}
		}
	}
}

package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Math.PolygonZoneModel;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;

/**
 * Turns the zones of a polygon zone model about a point from the grid's inline angle to a new angle.
 */
public class ModelRotator
{
	public ModelRotator(Grid3D_Conversion grid, PolygonZoneModel model, double angleDegrees, double x, double y)
	{
		double turn = angleDegrees * Math.PI / 180.0 - grid.inlineAngle();
		AffineTransform rotation = AffineTransform.getRotateInstance(turn, x, y);
		for (Path2D.Double polygon : model.polygons)
			polygon.transform(rotation);
	}
}

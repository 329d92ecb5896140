package com.BrasaLin.Math;

import java.awt.geom.Path2D;
import java.util.ArrayList;

// zones bounded by polygons in world coordinates: a point is in zone i + 1 of the first polygon i that holds it, else in zone 0.
public class PolygonZoneModel extends ZoneModel {

	public ArrayList<Path2D.Double> polygons = new ArrayList<Path2D.Double>();

	public int zoneAt(double x, double y) {
		for (int i = 0; i < polygons.size(); i++)
			if (polygons.get(i).contains(x, y))
				return i + 1;
		return 0;
	}

	public PolygonZoneModel clone() {
		PolygonZoneModel copy = (PolygonZoneModel) super.clone();
		copy.polygons = new ArrayList<Path2D.Double>();
		for (Path2D.Double polygon : polygons)
			copy.polygons.add((Path2D.Double) polygon.clone());
		return copy;
	}
}

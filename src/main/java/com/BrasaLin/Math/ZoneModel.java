package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

// divides the survey area into numbered zones, on the model's own bin grid; this one is a single zone, 0.
public class ZoneModel extends ProjectBinGrid implements Cloneable {

	public int zoneAt(double x, double y) {
		return 0;
	}

	public ZoneModel clone() {
		try {
			return (ZoneModel) super.clone();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
}

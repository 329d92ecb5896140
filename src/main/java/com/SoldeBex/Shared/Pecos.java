package com.SoldeBex.Shared;

/**
 * Naming conventions of the project: the names of the per-layer columns, the project kinds and the grid sizes.
 */
public class Pecos {
	/** Text that a query puts in the cells that hold no value. */
	public static final String EMPTY_CELL_TEXT = "";
	/** Kind of a project opened from a geometry file. */
	public static final String KIND_GEOMETRY_FILE = "Geometry file";
	/** Kind of a project created new. */
	public static final String KIND_GEOMETRY_PROJECT = "Geometry project";

	public static String getColNameVel(int aLayer) {
		return "Vel_" + aLayer;
	}

	public static String getColNameDT(int aLayer) {
		return "DT_" + aLayer;
	}

	public static String getColNameElev(int aLayer) {
		return "Elev_" + aLayer;
	}

	public static String getColNameError(int aLayer) {
		return "Error_" + aLayer;
	}

	public static String getColNameCount(int aLayer) {
		return "Count_" + aLayer;
	}

	public static String getColNameHorizon(int aLayer) {
		return "Horizon_" + aLayer;
	}

	public static String getColNameDtAnisAz(int aLayer) {
		return "DtAnisAz_" + aLayer;
	}

	public static String getColNameDtAnisMag(int aLayer) {
		return "DtAnisMag_" + aLayer;
	}

	/** The bin size in metres that a grid size name gives, e.g. "25 m" or "82.5 ft"; 25 m when the name holds no size. */
	public static double gridSize(String aName) {
		try {
			if (aName != null) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(aName);
				if (m.find()) {
					double size = Double.parseDouble(m.group());
					return aName.toLowerCase().contains("ft") ? size * 0.3048 : size;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 25.0;
	}
}

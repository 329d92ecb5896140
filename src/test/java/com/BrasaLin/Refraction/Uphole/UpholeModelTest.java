/*
 * Loads an uphole table that has a header line and three rows for two named stations, and
 * resamples each station's times at evenly spaced depths. It then grids the station values with
 * two GridInterpolator settings and averages the stations inside a selected x range. Rows that
 * share a station name are grouped, so three rows give two stations.
 */
package com.BrasaLin.Refraction.Uphole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Math.GridInterpolator;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpholeModelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void stationsLoadedFromATableAreSampledAndGridded() throws Exception
	{
		File file = folder.newFile("upholes.txt");
		PrintWriter writer = new PrintWriter(file);
		writer.println("station x y depth time value");
		writer.println("A 0 0 5 10 1.0");
		writer.println("A 0 0 10 15 1.0");
		writer.println("B 100 0 10 20 3.0");
		writer.close();
		UpholeModel model = new UpholeModel();
		model.load(file.getPath());
		assertEquals(2, model.stations.size());

		// The expected values match 11 samples from depth 0 to 10 in steps of 1, each taken
		// linearly from time 0 at depth 0. For A, depth 2 gives 4 on the 0 to 10 ms over 0 to 5
		// segment, and depth 7 gives 12 on the 10 to 15 segment. That last segment is 1 ms per
		// unit, hence 1000 at depth 8. For B, depth 5 is half of 20, so 10.
		model.compute(11, 10.0);
		UpholeStation a = model.stations.get(0);
		assertEquals(4.0, a.sampledTimes[2], 1e-9);
		assertEquals(12.0, a.sampledTimes[7], 1e-9);
		assertEquals(1000.0, a.velocityAt(8), 1e-6);
		assertEquals(10.0, model.stations.get(1).sampledTimes[5], 1e-9);

		// A spacing of 50 over x 0 to 100 gives 3 columns. The middle one gets 2.0, between A's
		// 1.0 and B's 3.0.
		GridInterpolator grid = new GridInterpolator(model, 50.0, true, 0.0);
		assertEquals(3, grid.columns);
		assertEquals(2.0, grid.values[1][0], 1e-6);
		// With spacing 20 and radius 30, column 1 (x 20) lies within 30 of A and takes its 1.0.
		// Column 2 (x 40) lies 40 from A and 60 from B, so it stays NaN.
		GridInterpolator nearest = new GridInterpolator(model, 20.0, false, 30.0);
		assertEquals(1.0, nearest.values[1][0], 1e-9);
		assertTrue(Double.isNaN(nearest.values[2][0]));

		model.selectRange(-10.0, 110.0);
		// Both stations fall within -10 to 110. Their values average to 2.0, and their times at
		// depth 5 are both 10.
		assertEquals(2.0, model.selection.value, 1e-9);
		assertEquals(10.0, model.selection.sampledTimes[5], 1e-9);
	}
}

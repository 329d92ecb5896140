/*
 * Checks eikonal travel times in a 2-D section model read from a text file. The file holds a
 * header line and then one velocity per cell. In a constant 2000 m/s model, the shift from the
 * prepared point should be the straight distance over the velocity, in milliseconds, within 3%. A
 * point below the model should give a very large value, and a folder without a model file is not
 * valid.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EikonalSectionModelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a 2-D section of 41 by 21 cells 10 m apart at 2000 m/s, its top at elevation 200 m
	protected String constantModel() throws Exception
	{
		File model = folder.newFolder("model");
		try (PrintWriter writer = new PrintWriter(new File(model, EikonalSectionModel.MODEL_FILE)))
		{
			// The header is 41 columns, 21 rows, 10 m spacing and a top at elevation 200, so the
			// section spans 400 m across and down to elevation 0.
			writer.println("41 21 10 200");
			for (int i = 0; i < 41 * 21; i++)
				writer.println("2000");
		}
		return model.getPath();
	}

	@Test
	public void eikonalTimesInAConstantVelocityGridAreDistanceOverVelocity() throws Exception
	{
		EikonalSectionModel model = new EikonalSectionModel(constantModel());
		assertTrue(model.isValid());
		model.prepare(-9999, 1000, 500, 200, 0, 400);

		assertEquals(300 / 2000.0 * 1000, model.computeShift(-9999, 1300, 500, 200), 0.03 * 150);
		assertEquals(150 / 2000.0 * 1000, model.computeShift(-9999, 1000, 500, 50), 0.03 * 75);
		// Expected times are the distances from x 1000 at elevation 200: (1300, 200) is 300 m, or
		// 150 ms; (1000, 50) is 150 m, or 75 ms; (1240, 80) is hypot(240, 120) ≈ 268 m, or about
		// 134 ms.
		assertEquals(Math.hypot(240, 120) / 2000.0 * 1000, model.computeShift(-9999, 1240, 500, 80), 0.03 * 134);
		// Elevation −100 lies below the section's base at 0, and the shift there is at least
		// 20000.
		assertTrue(model.computeShift(-9999, 1000, 500, -100) >= 20000);
	}

	@Test
	public void folderWithoutAModelIsNotValid() throws Exception
	{
		assertFalse(new EikonalSectionModel(folder.newFolder("empty").getPath()).isValid());
	}
}

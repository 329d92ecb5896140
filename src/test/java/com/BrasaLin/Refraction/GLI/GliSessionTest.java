/*
 * Writes a layered model file with one line per shot, opens a GliSession on it, and checks that
 * the session is not initialized until initialize() runs. It then loads each shot and compares
 * timeShift against direct-wave and head-wave travel times computed from that shot's line. The
 * expected formulas read the first line as velocity 1000 and thickness 20 over a refractor at
 * 3000.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliSessionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void twoLayerModelGivesDirectAndHeadWaveTimes() throws Exception
	{
		File file = folder.newFile("gli.model");
		try (PrintWriter writer = new PrintWriter(file))
		{
			writer.println("1000 20 3000");
			writer.println("800 10 1600 30 4000");
		}
		GliSession session = new GliSession(file.getPath());
		assertFalse(session.isInitialized());
		session.initialize();
		assertEquals(2, session.shotCount());

		session.loadShot(1);
		// Worked number: 200 / 3000 = 0.0667 plus 2 * 20 * sqrt(8 / 9) / 1000 = 0.0377 gives about
		// 0.1044.
		double headWave = 200 / 3000.0 + 2 * 20 * Math.sqrt(1 - 1 / 9.0) / 1000.0;
		assertEquals(0.05, session.timeShift(0, 50), 1e-12);
		assertEquals(headWave, session.timeShift(1, 200), 1e-12);
		// The -1 cases match the smaller of the two times: at 200 the head wave (0.104) beats the
		// direct 0.2, and at 10 the direct 0.01 beats the head wave (about 0.070).
		assertEquals(headWave, session.timeShift(-1, 200), 1e-12);
		assertEquals(0.01, session.timeShift(-1, 10), 1e-12);

		session.loadShot(2);
		assertTrue(session.timeShift(2, 1000) < session.timeShift(1, 1000));
		// Worked number: 0.25 + 2 * 10 * sqrt(0.96) / 800 (0.0245) + 2 * 30 * sqrt(0.84) / 1600
		// (0.0344) gives about 0.309. Here 0.04 and 0.16 are (800 / 4000)² and (1600 / 4000)².
		assertEquals(1000 / 4000.0 + 2 * 10 * Math.sqrt(1 - 0.04) / 800 + 2 * 30 * Math.sqrt(1 - 0.16) / 1600, session.timeShift(2, 1000), 1e-12);
	}
}

/*
 * Tests first-arrival times of Eikonal2DModel against closed-form answers, reading each model from
 * a temporary folder. The folder helper writes a one-line header followed by 61 rows of 201
 * velocities. The upper 30 rows get one speed and the rest another. A model is read from that
 * folder, a shot is set up on it, and receiver times are compared with straight rays in a uniform
 * medium and with a head wave over a faster layer.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class Eikonal2DModelTest
{
	/** A model folder: line from (1000, 500) along 90° (the y axis), 10 m cells, 201 × 61, the given velocity rows. */
	static String folder(double top, double bottom) throws Exception
	{
		File dir = Files.createTempDirectory("eik").toFile();
		StringBuilder s = new StringBuilder("1000 500 90 10 10 201 61\n");
		// Rows 0..29 carry the top velocity and rows 30..60 the bottom one, so with 10 m cells the
		// interface lies at 300 m depth, the depth used by the head-wave test.
		for (int iz = 0; iz < 61; iz++)
		{
			for (int ix = 0; ix < 201; ix++)
				s.append(iz < 30 ? top : bottom).append(' ');
			s.append('\n');
		}
		Files.write(new File(dir, Eikonal2DModel.FILE_NAME).toPath(), s.toString().getBytes());
		return dir.getPath();
	}

	@Test
	void firstArrivalsMatchStraightRaysInConstantVelocity() throws Exception
	{
		Eikonal2DModel m = new Eikonal2DModel(folder(2000.0, 2000.0));
		assertTrue(m.isValid());
		m.setupShot(-9999, 1000.0, 800.0, 20.0, 5.0, 2000.0);
		for (double[] r : new double[][] { { 1000, 1300, 0 }, { 1000, 2200, 0 }, { 1000, 1700, 400 }, { 1000, 600, 250 } })
		{
			// Expected time is 5 plus distance over speed in ms; for the receiver at y 1300, d =
			// hypot(500, 20) ≈ 500.4 m, giving about 255.2 ms, and the tolerance is 2% of the
			// travel part.
			double d = Math.hypot(r[1] - 800.0, r[2] - 20.0);
			assertEquals(5.0 + 1000.0 * d / 2000.0, m.receiverTime(-9999, r[0], r[1], r[2]), 0.02 * 1000.0 * d / 2000.0);
		}
		// y = 200 lies before the line start at y = 500, so the model returns a time above 20000.
		assertTrue(m.receiverTime(-9999, 1000.0, 200.0, 0.0) > 20000.0);	// before the line start
	}

	@Test
	void headWaveOverFasterLayerArrivesFirst() throws Exception
	{
		Eikonal2DModel m = new Eikonal2DModel(folder(1000.0, 3000.0));
		m.setupShot(-9999, 1000.0, 500.0, 0.0, 0.0, 2000.0);
		// refractor at 300 m depth: t = x/v2 + 2h·sqrt(1/v1² − 1/v2²)
		double x = 1800.0, expected = 1000.0 * (x / 3000.0 + 2 * 300.0 * Math.sqrt(1e-6 - 1.0 / 9e6));
		assertEquals(expected, m.receiverTime(-9999, 1000.0, 500.0 + x, 0.0), 0.03 * expected);
		// The path names a folder that does not exist, so the model must report that it is not
		// valid.
		assertFalse(new Eikonal2DModel(new File(folder(1, 1)).getParent() + "/missing").isValid());
	}
}

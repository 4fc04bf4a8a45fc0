/*
 * Runs InversionModel on synthetic first-break picks and checks that inverting lowers the misfit
 * and recovers the slow eastern half. The folder helper writes a pick file, with times integrated
 * along straight rays plus station delays, and a settings file. A model is read from that folder,
 * inverted twice with misfit measured before and after each pass, and then probed through
 * evaluate. A second test appends a zero-offset pick and requires the misfit and grid to stay
 * finite.
 */
package com.BrasaLin.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import org.junit.jupiter.api.Test;

class InversionModelTest
{
	/** Picks across a 1 km square: 2000 m/s, 1500 m/s east of x = 500, station delays of 5 to 15 ms. */
	static String folder() throws Exception
	{
		File dir = Files.createTempDirectory("fwi").toFile();
		StringBuilder s = new StringBuilder();
		for (int shot = 0; shot < 6; shot++)
			for (int r = 0; r < 11; r++)
			{
				// Six shots lie along y = 0 every 200 m and eleven receivers lie along y = 1000
				// every 100 m, so every ray crosses the square.
				double sx = 200.0 * shot, sy = 0.0, rx = 100.0 * r, ry = 1000.0, t = 0.0;
				for (int k = 0; k < 100; k++)
				{
					double x = sx + (k + 0.5) / 100 * (rx - sx);
					// Each ray is cut into 100 pieces and each piece is timed at its midpoint's x:
					// 0.5 ms/m (2000 m/s) west of x = 500 and 1/1.5 ms/m (1500 m/s) east of it.
					t += Math.hypot(rx - sx, ry - sy) / 100 * (x > 500 ? 1.0 / 1.5 : 0.5);
				}
				// The delay added is 5 ms plus 1 ms per shot index plus 0.5 ms per receiver index,
				// so every pick carries shot and receiver terms.
				t += 5.0 + shot + 0.5 * r;
				// Each pick line holds shot id, source x and y, receiver id (100 to 110), receiver
				// x and y, and time in ms.
				s.append(shot + " " + sx + " " + sy + " " + (100 + r) + " " + rx + " " + ry + " " + t + "\n");
			}
		Files.write(new File(dir, InversionModel.PICK_FILE).toPath(), s.toString().getBytes());
		Files.write(new File(dir, InversionModel.SETTINGS_FILE).toPath(), "5 5 5 3\n".getBytes());
		return dir.getPath();
	}

	@Test
	void inversionReducesThePickMisfit() throws Exception
	{
		InversionModel m = new InversionModel(folder());
		assertEquals(6, m.shotCount());
		assertEquals(11, m.receiverCount());
		double start = m.misfit();
		m.invert(100.0f, false);
		double once = m.misfit();
		m.invert(100.0f, true);
		double end = m.misfit();
		assertTrue(once < start, once + " < " + start);
		assertTrue(end < 0.5 * start, end + " < half of " + start);
		// The value at x = 900 must come out below the one at x = 100, matching the 1500 m/s half
		// east of x = 500.
		assertTrue(m.baseGrid().valueAt(900.0, 500.0) < m.baseGrid().valueAt(100.0, 500.0));	// the slow east side

		m.evaluate(900.0, 500.0, 10.0, 20.0, 3.0, 1000.0);
		// The evaluated value must equal the 3.0 argument plus the 20.0 argument times the
		// slowness grid's value at (900, 500).
		assertEquals(3.0 + 20.0 * m.slownessGrid(1.0f).valueAt(900.0, 500.0), m.evaluatedValue, 1e-6);
	}

	@Test
	void aZeroOffsetPickLeavesTheModelFinite() throws Exception
	{
		String folder = folder();
		// The appended pick has source and receiver both at (0, 0), so its offset and ray length
		// are zero.
		Files.write(Paths.get(folder, InversionModel.PICK_FILE), "0 0.0 0.0 100 0.0 0.0 5.0\n".getBytes(), StandardOpenOption.APPEND);
		InversionModel m = new InversionModel(folder);
		m.invert(100.0f, false);
		assertTrue(Double.isFinite(m.misfit()));
		assertTrue(Double.isFinite(m.baseGrid().valueAt(100.0, 500.0)));
	}
}

/*
 * Loads uphole points, builds a time surface from them, adds and clears points, and round-trips
 * them through a file. The input mixes space- and comma-separated lines of x, y and speed. The
 * surface holds the time in ms to cross the given 10 m at the local speed.
 */
package com.BrasaLin.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class UpholeModelTest
{
	@Test
	void surfaceFromUpholePoints() throws Exception
	{
		File f = File.createTempFile("uphole", ".txt");
		Files.write(f.toPath(), "0 0 500\n1000 0 1000\n0,1000,500\n1000,1000,1000\n".getBytes());
		UpholeModel m = new UpholeModel();
		m.load(f.getPath());
		assertEquals(4, m.layers.size());
		// At (0, 0) the speed of 500 gives 1000 · 10 / 500 = 20 ms, and at (1000, 0) the speed of
		// 1000 gives 10 ms.
		m.computeSurface(150, 10.0);
		assertEquals(1000.0 * 10.0 / 500.0, m.surface.valueAt(0.0, 0.0), 0.1);
		assertEquals(1000.0 * 10.0 / 1000.0, m.surface.valueAt(1000.0, 0.0), 0.1);
		double mid = m.surface.valueAt(500.0, 500.0);
		// In the middle of the square the speed averages to 750, giving about 13.3 ms.
		assertEquals(1000.0 * 10.0 / 750.0, mid, 0.5);	// halfway: the mean speed

		m.addPoint(500.0, 500.0);
		assertEquals(750.0, m.layers.get(4).speed, 1.0);
		m.clear();
		assertNull(m.surface);
		m.save(f.getPath());
		m.importFrom(f.getPath());
		// Ten layers after the import is twice the five held when the file was saved.
		assertEquals(10, m.layers.size());
	}
}

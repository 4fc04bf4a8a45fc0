/*
 * Checks that a GLILayer turns picked arrival segments into layer velocities and thicknesses, and
 * that it groups nearby locations into one solution. The three segments come from a two-layer
 * model over a half-space, so the expected velocities and thicknesses are known exactly. A
 * solution has no data until segments are added, updateSolution fills its arrays, and reset leaves
 * no solution.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class GLISolutionTest
{
	/** Picks of one arrival: t = intercept + 1000·x/v at the offsets. */
	static ArrayList<double[]> segment(double intercept, double v, double... offsets)
	{
		ArrayList<double[]> s = new ArrayList<>();
		for (double x : offsets)
			s.add(new double[] { x, intercept + 1000.0 * x / v });
		return s;
	}

	@Test
	void layersFromPickedSegments()
	{
		// model: 12 m at 600 m/s, 40 m at 1800 m/s, over 4000 m/s
		double v0 = 600, v1 = 1800, v2 = 4000, h0 = 12, h1 = 40;
		// Intercept of the first refraction is 2·h0·sqrt(1/v0² − 1/v1²) in ms; with 12 m, 600 and
		// 1800 m/s this is about 37.7 ms.
		double t1 = 2000 * h0 * Math.sqrt(1 / (v0 * v0) - 1 / (v1 * v1));
		double t2 = 2000 * (h0 * Math.sqrt(1 / (v0 * v0) - 1 / (v2 * v2)) + h1 * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2)));

		GLILayer layer = new GLILayer();
		layer.setLocation(100.0, 200.0, 650.0, 300.0);
		GLISolution s = layer.solution();
		assertFalse(s.hasData());
		s.segments.add(segment(0, v0, 5, 10, 20));
		s.segments.add(segment(t1, v1, 60, 90, 120, 150));
		s.segments.add(segment(t2, v2, 250, 400, 600));
		assertTrue(s.hasData());
		layer.updateSolution();
		// The velocities come from the slopes of the segments and the thicknesses from their
		// intercepts, so all four must match the model to 1e-6.
		assertEquals(v1, s.velocities[1], 1e-6);
		assertEquals(v2, s.velocities[2], 1e-6);
		assertEquals(h0, s.thicknesses[0], 1e-6);
		assertEquals(h1, s.thicknesses[1], 1e-6);

		layer.setLocation(250.0, 200.0, 700.0, 300.0);	// within the radius: same location
		assertSame(s, layer.solution());
		layer.setLocation(900.0, 200.0, 700.0, 300.0);
		// The third location is far enough from the first to start a second entry in the list.
		assertEquals(2, layer.locations.size());
		layer.reset();
		assertEquals(null, layer.solution());
	}
}

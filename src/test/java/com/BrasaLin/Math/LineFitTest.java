/*
 * Checks three parts of the line tools. GridTransform fits y = 2x + 1 through five points and
 * measures distance from the fitted line. LinearVelocityModel turns positions into bins along a
 * rotated line and returns travel times. SurfaceInterpolator weights nearby points when enabled
 * and uses the nearest point otherwise.
 */
package com.BrasaLin.Math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LineFitTest
{
	@Test
	void gridTransformFitsTheLineAndProjectsOntoIt()
	{
		GridTransform t = new GridTransform();
		t.addPoint(9, 9);
		// reset clears the point (9, 9), so only the five points on y = 2x + 1 enter the fit.
		t.reset();
		for (int x = 0; x <= 4; x++) t.addPoint(x, 2 * x + 1);
		t.computeFit();
		assertEquals(2, t.slope, 1e-12);
		assertEquals(1, t.intercept, 1e-12);
		t.transform(2, 0);
		assertEquals(0, t.transformedX, 1e-12);
		assertEquals(1, t.transformedY, 1e-12);
		t.transform(1 - 2, 3 + 1);
		assertEquals(1, t.transformedX, 1e-12);
		// (−1, 4) lies |2·(−1) − 4 + 1| / √(2² + 1) = 5/√5 = √5 from the fitted line.
		assertEquals(Math.sqrt(5), t.distance, 1e-12);
	}

	@Test
	void lineBinsAndVelocityModelTimes()
	{
		LinearVelocityModel m = new LinearVelocityModel();
		m.setOrigin(100, 200);
		m.setAngle(Math.PI / 2);
		m.setBinSize(10);
		// At angle π/2 the line runs along y from (100, 200). The point (104, 231) lies 31 along
		// it, which is bin 3 at 10 per bin, and bin 3 sits at (100, 230).
		assertEquals(3, m.indexOf(104, 231));
		assertEquals(100, m.xOf(3), 1e-9);
		assertEquals(230, m.yOf(3), 1e-9);
		m.setVelocity(1000);
		m.setGradient(1);
		m.setRange(0, 500);
		assertEquals(1000.0 * 100 / 1100, m.getTime(100, 300, 10f, false), 1e-3);
		assertEquals(2 * 1000.0 * 1000 / 1500, m.getTime(100, 1200, 10f, true), 1e-2);
		// A new LinearTransform reports an infinite velocity.
		assertEquals(Double.POSITIVE_INFINITY, new LinearTransform().velocityAt(5));
	}

	@Test
	void surfaceInterpolatorWeighsNearPointsAndFallsBackToTheNearest()
	{
		SurfaceInterpolator s = new SurfaceInterpolator();
		s.setPoints(new double[] { 0, 10, 1000 }, new double[] { 0, 0, 0 }, new double[] { 1, 3, 50 });
		// When disabled the interpolator returns the nearest point's value: (10, 0) with 3 is 390
		// away, and the next point is 600 away.
		assertEquals(3f, s.interpolate(400, 0), 0);
		s.enabled = true;
		s.configure(100, 1, true);
		// (5, 0) is the same distance from the points at 0 and 10, so they weigh equally and give
		// (1 + 3)/2 = 2; the point at 1000 lies outside the radius of 100.
		assertEquals(2f, s.interpolate(5, 0), 1e-6);
		// No point lies within 100 of (2000, 0), so the value comes from the nearest point, 50 at
		// x = 1000.
		assertEquals(50f, s.interpolate(2000, 0), 0);
	}
}

/*
 * Tests RefractionModel as a piecewise-linear time-offset trend and as points placed along a line
 * drawn on the map. The first test loads two points and reads times and velocities on each branch,
 * including negative offsets and offsets past the last point. The second test lays the points
 * along a line, traces rays, and removes points near a map position until the line itself goes.
 */
package com.BrasaLin.Refraction;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RefractionModelTest
{
	/** Branches run from zero through the points in order of offset, on either side, and on past the last point. */
	@Test
	void trendTimesAndVelocitiesFollowTheBranches()
	{
		RefractionModel model = new RefractionModel();
		// With no model loaded, both time and velocity read as zero.
		assertEquals(0, model.timeAt(100), 0);
		assertEquals(0, model.velocityAt(100), 0);
		// The count of 2 keeps only the first two pairs, so the 999 entries are ignored; the
		// points are then sorted by offset.
		model.setModelPoints(2, new double[] { 200, 50, 999 }, new double[] { 100, 50, 999 });
		assertTrue(model.modelLoaded);
		assertArrayEquals(new double[] { 50, 200 }, model.modelX, 0);
		// From 0 to the point at 50 the slope is 1 ms/m, so offset 25, or -25 on the other side,
		// gives 25.
		assertEquals(25, model.timeAt(25), 1e-12);
		assertEquals(25, model.timeAt(-25), 1e-12);
		// Between 50 and 200 the time rises from 50 to 100, a slope of 1/3: at 125, t = 50 + 75/3
		// = 75.
		assertEquals(75, model.timeAt(125), 1e-12);
		// Past the last point the last slope carries on: at 350, t = 100 + 150/3 = 150.
		assertEquals(150, model.timeAt(350), 1e-12);
		assertEquals(1, model.velocityAt(25), 1e-12);
		// Velocity is the inverse of the branch slope: 1 on the first branch and 3 beyond offset
		// 50.
		assertEquals(3, model.velocityAt(300), 1e-12);
	}

	/** The points lie along the line drawn on the map; removing the nearest takes a point, or the whole line at its source. */
	@Test
	void lineOnTheMapPlacesAndRemovesModelPoints()
	{
		RefractionModel model = new RefractionModel();
		model.setModelPoints(2, new double[] { 50, 200 }, new double[] { 50, 100 });
		model.setLine(10, 0, 10, 5);
		model.traceRays();
		assertEquals(2, model.pointCount(false));
		// The line starts at (10, 0) and points along y, so the point at offset 200 lands at (10,
		// 200).
		assertArrayEquals(new double[] { 10, 200 }, model.source.rays[1], 1e-12);

		// (11, 190) is closest to the point at offset 200, so that point goes and the point at 50
		// remains.
		model.removeNearest(11, 190);
		assertArrayEquals(new double[] { 50 }, model.modelX, 0);
		assertEquals(1, model.pointCount(false));
		assertArrayEquals(new double[] { 10, 50 }, model.source.rays[0], 1e-12);

		// (10, -5) is nearest the line's source, so the whole line is removed.
		model.removeNearest(10, -5);
		assertNull(model.source);
		assertEquals(1, model.pointCount(true));
	}
}

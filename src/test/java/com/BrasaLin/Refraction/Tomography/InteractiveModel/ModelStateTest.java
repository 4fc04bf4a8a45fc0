/*
 * Checks that ModelState control points are created by picks, fitted to their layer's gather
 * picks, and reselected by position. Two picks create two points, and synthetic picks on the
 * second point's layer follow a 2400 m/s line with a 12 ms intercept. apply must fit only that
 * point, and moving to a position near the first pick must select the first layer again.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ModelStateTest
{
	@Test
	void controlPointFitsTheGatherPicks()
	{
		ModelState model = new ModelState();
		assertNull(model.getLayer());
		// Setting a pick with no point selected creates a point and its layer at (100, 100) with a
		// start velocity of 1500.
		model.setPick(100.0, 100.0, 1500.0, 50.0);
		ModelLayer first = model.getLayer();
		model.setPick(900.0, 100.0, 1500.0, 50.0);
		for (double x : new double[] { 100, 250, 400, 600 })
			model.getLayer().picks.add(new double[] { x, 12.0 + 1000.0 * x / 2400.0 });
		model.apply();
		ModelState.ControlPoint p = model.points.get(1);
		assertEquals(2400.0, p.velocity, 1e-6);
		assertEquals(12.0, p.intercept, 1e-6);
		assertEquals(1500.0, model.points.get(0).velocity, 0.0);	// the other point keeps its start velocity

		// (120, 90) is nearest the first point, so its layer becomes current again and no new
		// point is added.
		model.moveTo(120.0, 90.0);
		assertSame(first, model.getLayer());
		assertEquals(2, model.getCount());
	}
}

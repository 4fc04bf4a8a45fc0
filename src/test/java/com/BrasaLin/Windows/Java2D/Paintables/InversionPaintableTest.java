/*
 * Runs InversionPaintable's travel-time inversion on synthetic rays through a square with a
 * uniform 2000 m/s velocity. It then checks the recovered velocity, the traces collected near a
 * point, and that clear drops the model. restore comes before any data and leaves no model;
 * hasModel turns true only after invert.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class InversionPaintableTest
{
	@Test
	void inversionFindsTheVelocityOfTheTracesTimesAndCollectsTracesNearAPoint()
	{
		InversionPaintable inv = new InversionPaintable();
		inv.setParameters(5000, 250);
		inv.restore();
		assertFalse(inv.hasModel());
		for (int s = 0; s <= 1000; s += 100)
			for (int r = 0; r <= 1000; r += 125)
			{
				// Sources step by 100 along one edge and receivers by 125 along the opposite edge,
				// 1000 away: 11 by 9 rays, each timed at 2000 m/s. The second call crosses the
				// square the other way.
				inv.addTrace(s, 0, r, 1000, Math.hypot(r - s, 1000) / 2000);	//	2000 m/s everywhere
				inv.addTrace(0, s, 1000, r, Math.hypot(1000, r - s) / 2000);
			}
		inv.invert();
		assertTrue(inv.hasModel());
		assertEquals(2000, inv.velocityAt(500, 500), 100);
		assertEquals(2000, inv.velocityAt(200, 800), 150);

		Ensemble near = new Ensemble();
		inv.collectTraces(near, 500, 500);
		assertTrue(near.traceCount() > 0);
		// After collecting, the source and receiver fields hold a pair whose midpoint lies within
		// 70 of the point.
		assertEquals(500, (inv.sourceX + inv.receiverX) / 2, 70);
		assertEquals(500, (inv.sourceY + inv.receiverY) / 2, 70);

		inv.clear();
		assertFalse(inv.hasModel());
	}
}

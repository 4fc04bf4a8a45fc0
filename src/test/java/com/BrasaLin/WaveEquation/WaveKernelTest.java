/*
 * Steps each wave kernel through a uniform 2000 m/s grid and checks that the wavefront arrives at
 * the expected times. The helper builds a 41-cell cube with 10 m cells and fills its slowness. It
 * places a source at its centre, steps the field 1 ms at a time for 150 ms, and records at each
 * probe point the step of largest field magnitude. The test compares those times across points at
 * different distances and directions.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WaveKernelTest
{
	/** Time (ms) of the largest field magnitude at each of the points, stepping 1 ms for 150 ms. */
	static double[] peakTimes(ForwardKernel kernel, double[][] points)
	{
		VelocityGrid g = new VelocityGrid();
		g.setSize(41, 41, 41);
		g.setCellSize(10.0);
		// With 10 m cells the grid spans x and y from -200 to 200 m and z from 0 to 400 m, so the
		// source at depth 200 is at the centre.
		g.setOrigin(-200.0, -200.0, 0.0);
		for (float[][] a : g.getVolume("slowness"))
			for (float[] b : a)
				java.util.Arrays.fill(b, 1000.0f / 2000.0f);
		kernel.initialize(g, 0.0, 0.0, 200.0, 0.5);
		kernel.setBoundary(g, 8, kernel instanceof SmoothingKernel ? 0.006 : 0.5);	// as the runner sets them
		double[] peak = new double[points.length], best = new double[points.length];
		for (int t = 1; t <= 150; t++)
		{
			if (kernel instanceof SmoothingKernel)
				((SmoothingKernel) kernel).step(g, 1.0f, 1);
			else
				kernel.step(g, 1.0f);
			for (int i = 0; i < points.length; i++)
			{
				// Each probe point is set as the current position before the field is read there.
				g.setPosition(points[i][0], points[i][1], points[i][2], true);
				double v = Math.abs(g.getValue("field"));
				// Only a strictly larger magnitude moves the peak, so the first step to reach the
				// maximum is kept.
				if (v > best[i]) { best[i] = v; peak[i] = t; }
			}
		}
		return peak;
	}

	@Test
	void wavefrontMovesAtTheGridVelocity()
	{
		for (ForwardKernel k : new ForwardKernel[] { new ForwardKernel(), new DampingKernel(), new SmoothingKernel() })
		{
			// The first point is 40 m from the source and the other two are 140 m away, along y
			// and along z.
			double[] t = peakTimes(k, new double[][] { { 40.0, 0.0, 200.0 }, { 0.0, 140.0, 200.0 }, { 0.0, 0.0, 340.0 } });
			assertEquals(50.0, t[1] - t[0], 6.0);	// 100 m further at 2000 m/s
			assertEquals(t[1], t[2], 3.0);			// same distance, other direction
			assertTrue(t[0] > 20.0);
		}
	}
}

/*
 * Checks PlaneFit on three kinds of input: exact points, noisy points for least squares, and
 * collinear points that cannot fix a plane.
 */
package com.BrasaLin.Math;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PlaneFitTest
{
	@Test
	void fitsThePlaneThroughPoints()
	{
		PlaneFit fit = new PlaneFit();
		double[][] p = { { 0, 0 }, { 10, 0 }, { 0, 10 }, { 10, 10 }, { 5, 3 } };
		// Every z lies on the plane 3 + 2x − 0.5y, and five points are more than enough to find
		// its three coefficients.
		for (double[] q : p) fit.addPoint(q[0], q[1], 3 + 2 * q[0] - 0.5 * q[1]);
		fit.solve();
		assertEquals(3, fit.intercept, 1e-9);
		assertEquals(2, fit.coefX, 1e-9);
		assertEquals(-0.5, fit.coefY, 1e-9);
	}

	@Test
	void leastSquaresOverNoisyPointsAndNothingFromCollinearOnes()
	{
		PlaneFit fit = new PlaneFit();
		// The two z values at the origin average to 2, and every other point has z = 2, so the
		// best plane is flat at 2.
		fit.addPoint(0, 0, 1); fit.addPoint(0, 0, 3);
		fit.addPoint(1, 0, 2); fit.addPoint(0, 1, 2);
		fit.solve();
		assertEquals(2, fit.intercept, 1e-9);
		assertEquals(0, fit.coefX, 1e-9);
		assertEquals(0, fit.coefY, 1e-9);

		PlaneFit line = new PlaneFit();
		for (int i = 0; i < 4; i++) line.addPoint(i, i, i);
		line.solve();
		// All points have x = y, so the system is singular; the exact assert holds only when the
		// fit's coefficients sum to zero, for example when solve leaves them all at zero.
		assertEquals(0, line.coefX + line.coefY + line.intercept, 0);
	}
}

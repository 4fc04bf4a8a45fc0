/*
 * Accumulates the normal equations of a plane fit as points arrive and solves them on demand, so
 * points can be added after a solve and solve called again.
 */
package com.BrasaLin.Math;

/** Least-squares plane z = intercept + coefX·x + coefY·y through added points. */
public class PlaneFit
{
	public double coefX, coefY, intercept;

	protected final double[][] normal = new double[3][4];

	public void addPoint(double x, double y, double z)
	{
		double[] row = { 1, x, y };
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++) normal[i][j] += row[i] * row[j];
			normal[i][3] += row[i] * z;
		}
	}

	/** Solves the normal equations; with too few points to fix the plane the coefficients stay 0. */
	public void solve()
	{
		double[][] a = new double[3][];
		for (int i = 0; i < 3; i++) a[i] = normal[i].clone();
		for (int c = 0; c < 3; c++)
		{
			int p = c;
			for (int r = c + 1; r < 3; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
			// A pivot near zero means the system has no unique plane, as with fewer than three
			// points or all points on one line.
			if (Math.abs(a[p][c]) < 1e-12) { intercept = coefX = coefY = 0; return; }
			double[] t = a[c]; a[c] = a[p]; a[p] = t;
			for (int r = 0; r < 3; r++)
				if (r != c)
				{
					double f = a[r][c] / a[c][c];
					for (int k = c; k < 4; k++) a[r][k] -= f * a[c][k];
				}
		}
		// Elimination above and below each pivot leaves a diagonal system, so each coefficient is
		// its right side over its pivot.
		intercept = a[0][3] / a[0][0];
		coefX = a[1][3] / a[1][1];
		coefY = a[2][3] / a[2][2];
	}
}

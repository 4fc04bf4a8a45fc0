/*
 * The three-argument step replaces the inherited one. After each advance it smooths grid.field,
 * and in mode 1 it also smooths previous. weight is set only in setBoundary, so without that call
 * it stays 0 and smoothing returns the field unchanged.
 */
package com.BrasaLin.WaveEquation;

/**
 * The acoustic kernel whose field is smoothed after each internal step, against grid dispersion: each
 * cell moves towards the mean of its six neighbours by six times the boundary factor. Mode 0 smooths the
 * field only, mode 1 the field and the previous step's field.
 */
public class SmoothingKernel extends ForwardKernel
{
	protected double weight;

	@Override
	public void setBoundary(VelocityGrid grid, int padding, double factor)
	{
		super.setBoundary(grid, padding, factor);
		// The boundary factor doubles as the smoothing weight. Example: factor 0.05 gives the
		// centre 1 − 0.3 = 0.7 and each neighbour 0.05. At 1/6 a cell becomes the mean of its
		// neighbours, and above 1/6 the centre weight turns negative.
		weight = factor;
	}

	public void step(VelocityGrid grid, float interval, int mode)
	{
		for (int n = Math.max(1, (int) Math.round(interval / dt)); n > 0; n--)
		{
			advance(grid);
			smooth(grid, grid.field);
			if (mode == 1)
				smooth(grid, previous);
		}
	}

	protected void smooth(VelocityGrid g, float[][][] p)
	{
		// Results go to a scratch array so every cell reads unsmoothed neighbours.
		float[][][] s = new float[g.nx][g.ny][g.nz];
		for (int i = 0; i < g.nx; i++)
			for (int j = 0; j < g.ny; j++)
				for (int k = 0; k < g.nz; k++)
					s[i][j][k] = (float) ((1.0 - 6.0 * weight) * p[i][j][k] + weight * (at(p, g, i - 1, j, k) + at(p, g, i + 1, j, k)
							+ at(p, g, i, j - 1, k) + at(p, g, i, j + 1, k) + at(p, g, i, j, k - 1) + at(p, g, i, j, k + 1)));
		// The results are copied back into the same array instead of swapping it. grid.field and
		// previous are the kernel's rotating buffers and must keep their identity.
		for (int i = 0; i < g.nx; i++)
			for (int j = 0; j < g.ny; j++)
				System.arraycopy(s[i][j], 0, p[i][j], 0, g.nz);
	}
}

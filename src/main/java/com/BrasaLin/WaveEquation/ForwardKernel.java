/*
 * Calls must come in this order: initialize, then setBoundary if wanted, then step as often as
 * needed. initialize allocates the two history buffers and sets dt, and it also drops any earlier
 * taper. Each advance reads grid.field and previous, writes next, adds the source and applies the
 * taper. It then rotates the three arrays, so grid.field always holds the newest time level. The
 * state shared with VelocityGrid is grid.field and the grid's cursor, which fixes the source cell.
 */
package com.BrasaLin.WaveEquation;

/**
 * Acoustic wave equation p_tt = v² ∇²p on a velocity grid, second order in time and space, with a Ricker
 * source at the shot cell. initialize() sets the internal time step; step() advances the field by an
 * output interval in as many internal steps as fit. The cells within the boundary padding are damped.
 */
public class ForwardKernel
{
	protected float[][][] next, previous;
	protected float[][][] taper;
	protected double dt, time, frequency;
	protected int si, sj, sk;

	/** Clears the field and puts the source at (x, y, z); dt is the internal time step (ms). */
	public void initialize(VelocityGrid grid, double x, double y, double z, double dt)
	{
		// All three levels start at zero, so the field starts at rest, and any field from an
		// earlier run is discarded.
		grid.field = new float[grid.nx][grid.ny][grid.nz];
		previous = new float[grid.nx][grid.ny][grid.nz];
		next = new float[grid.nx][grid.ny][grid.nz];
		// A boundary set before this call is dropped, so setBoundary has to follow initialize.
		taper = null;
		this.dt = dt;
		time = 0.0;
		// Clamping keeps the source cell inside the grid, so indexing next[si][sj][sk] in advance
		// cannot go out of bounds.
		grid.setPosition(x, y, z, true);
		si = grid.ix;
		sj = grid.iy;
		sk = grid.iz;
		// peak frequency giving five cells a wavelength at the source
		frequency = 1000.0 / grid.slowness[si][sj][sk] / (5.0 * grid.cellSize);
	}

	/** Damps the outer padding cells: at the edge by the factor, falling to none at the padding's inner side. */
	public void setBoundary(VelocityGrid grid, int padding, double factor)
	{
		taper = new float[grid.nx][grid.ny][grid.nz];
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				for (int k = 0; k < grid.nz; k++)
				{
					// d is the distance to the nearest x or y side, or to the bottom at k = nz −
					// 1. The face at k = 0 is not counted. Example: with nx = 100 and i = 3, and
					// every other distance larger, d = 3.
					int d = Math.min(Math.min(Math.min(i, grid.nx - 1 - i), Math.min(j, grid.ny - 1 - j)), grid.nz - 1 - k);
					taper[i][j][k] = (float) damping(padding, factor, d);
				}
	}

	/** Factor applied each internal step to a cell d cells from the boundary. */
	protected double damping(int padding, double factor, int d)
	{
		if (d >= padding)
			return 1.0;
		// Example: padding 20, factor 0.1. At d = 0, r = 1 and the factor is 0.9. At d = 10, r =
		// 0.5 and the factor is 0.975. Every cell with d ≥ 20 keeps 1.
		double r = (padding - d) / (double) padding;
		return 1.0 - factor * r * r;
	}

	/** Ricker wavelet of the source at time t (ms). */
	protected double source(double t)
	{
		// The wavelet peaks at t = 1.2/frequency seconds. Example: slowness 0.5 ms/m gives 2000
		// m/s, so with 50 m cells the frequency is 2000/250 = 8 Hz and the peak falls at 150 ms.
		double a = Math.PI * frequency * (t / 1000.0 - 1.2 / frequency);
		return (1.0 - 2.0 * a * a) * Math.exp(-a * a);
	}

	/** Advances the field by interval ms. */
	public void step(VelocityGrid grid, float interval)
	{
		// The count is round(interval/dt), but never below 1. Example: interval 4 ms with dt 0.5
		// gives 8 advances, and interval 0.2 ms with dt 0.5 gives 1. The model time therefore
		// moves by n·dt, which need not equal interval.
		for (int n = Math.max(1, (int) Math.round(interval / dt)); n > 0; n--)
			advance(grid);
	}

	protected void advance(VelocityGrid grid)
	{
		float[][][] p = grid.field;
		double h2 = grid.cellSize * grid.cellSize;
		for (int i = 0; i < grid.nx; i++)
			for (int j = 0; j < grid.ny; j++)
				for (int k = 0; k < grid.nz; k++)
				{
					// This is the seven-point Laplacian. A neighbour beyond the grid reads as 0
					// through at, so the outer faces act as zero-valued walls.
					double lap = at(p, grid, i - 1, j, k) + at(p, grid, i + 1, j, k) + at(p, grid, i, j - 1, k) + at(p, grid, i, j + 1, k)
							+ at(p, grid, i, j, k - 1) + at(p, grid, i, j, k + 1) - 6.0 * p[i][j][k];
					// v·v/h2 is the squared Courant number. The usual 3-D limit for this scheme
					// needs v/h below 1/√3 ≈ 0.577 in every cell. Example: slowness 0.5 and dt 0.5
					// ms give v = 1 m, so v/h = 1/50 = 0.02 with 50 m cells.
					double v = dt / grid.slowness[i][j][k];	// m per step
					// This is the leapfrog update p(t+dt) = 2p(t) − p(t−dt) + (v/h)²·∇²p. It needs
					// the level from one step back, which is why previous is kept.
					next[i][j][k] = (float) (2.0 * p[i][j][k] - previous[i][j][k] + v * v * lap / h2);
				}
		// The source is sampled at the time before it is advanced, so the first step injects
		// source(0).
		next[si][sj][sk] += (float) source(time);
		// Both the new and the current levels are damped, because the current level becomes
		// previous. The next step then reads two levels that were damped alike.
		if (taper != null)
			for (int i = 0; i < grid.nx; i++)
				for (int j = 0; j < grid.ny; j++)
					for (int k = 0; k < grid.nz; k++)
					{
						next[i][j][k] *= taper[i][j][k];
						p[i][j][k] *= taper[i][j][k];
					}
		// The oldest array is reused as the next buffer, so no array is allocated per step. Its
		// stale contents are fully overwritten by the next advance.
		float[][][] old = previous;
		previous = p;
		grid.field = next;
		next = old;
		time += dt;
	}

	/** Field value, 0 beyond the grid. */
	protected static double at(float[][][] p, VelocityGrid g, int i, int j, int k)
	{
		// Any index outside the grid yields 0. The stencil relies on this at every face.
		if (k < 0 || i < 0 || j < 0 || i >= g.nx || j >= g.ny || k >= g.nz)
			return 0.0;
		return p[i][j][k];
	}
}

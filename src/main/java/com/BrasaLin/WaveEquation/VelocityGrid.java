/*
 * setSize allocates the slowness volume and drops any field, so it comes before filling the volume
 * through getVolume. Angle, cell size and origin must be set before setPosition, which converts
 * world coordinates to the cursor ix, iy, iz. The cursor is read both by getValue and by
 * ForwardKernel.initialize to place the source. The field array is replaced by whichever kernel
 * steps it.
 */
package com.BrasaLin.WaveEquation;

/**
 * A 3-D grid of cubic cells for the wave-equation modelling: the slowness volume (ms/m) the runner fills,
 * and the wave field a kernel steps on it. Cell (ix, iy, iz) is at origin + cell size · (ix, iy, iz),
 * x and y turned by the angle (degrees), z down.
 */
public class VelocityGrid
{
	protected int nx, ny, nz, ix, iy, iz;
	/**
	 * The default cell size of 50 applies until setCellSize is called.
	 */
	protected double angle, cellSize = 50.0, x0, y0, z0;
	protected float[][][] slowness = new float[0][0][0];
	/** The wave field, set by the kernel that steps it. */
	public float[][][] field;

	/** Form of the grid, for what is stored with its results. */
	public static String getSignature()
	{
		return "VelocityGrid 3D slowness ms/m, acoustic field";
	}

	public void setSize(int nx, int ny, int nz)
	{
		this.nx = nx;
		this.ny = ny;
		this.nz = nz;
		slowness = new float[nx][ny][nz];
		// With field null, getValue returns 0 until a kernel is initialized on the new size.
		field = null;
	}

	public void setAngle(double angle) { this.angle = angle; }

	public void setCellSize(double cellSize) { this.cellSize = cellSize; }

	public void setOrigin(double x, double y, double z)
	{
		x0 = x;
		y0 = y;
		z0 = z;
	}

	/** The slowness volume [ix][iy][iz] (ms/m) of the model; the one volume the runner fills, whatever its name. */
	public float[][][] getVolume(String name)
	{
		// The live array is returned, so writes into it change the model directly.
		return slowness;
	}

	/** Goes to the cell nearest (x, y, z); with clamp a point outside goes to the nearest edge cell. */
	public void setPosition(double x, double y, double z, boolean clamp)
	{
		double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle));
		// (u, v) are the offsets from the origin, rotated into the grid's axes and measured in
		// cells. Example: angle 90, so c = 0 and s = 1. A point 100 m north of the origin with
		// cell size 50 gives u = 2 and v = 0.
		double u = ((x - x0) * c + (y - y0) * s) / cellSize, v = (-(x - x0) * s + (y - y0) * c) / cellSize;
		// Rounding picks the nearest cell. Without clamp the indexes may be negative or reach n.
		ix = (int) Math.round(u);
		iy = (int) Math.round(v);
		iz = (int) Math.round((z - z0) / cellSize);
		if (clamp)
		{
			ix = Math.max(0, Math.min(nx - 1, ix));
			iy = Math.max(0, Math.min(ny - 1, iy));
			iz = Math.max(0, Math.min(nz - 1, iz));
		}
	}

	/** The wave field at the position (0 outside the grid or before a kernel ran), whatever the name. */
	public float getValue(String name)
	{
		// The unclamped cursor is checked here, so a point off the grid reads 0 instead of
		// throwing.
		if (field == null || ix < 0 || iy < 0 || iz < 0 || ix >= nx || iy >= ny || iz >= nz)
			return 0.0f;
		return field[ix][iy][iz];
	}
}

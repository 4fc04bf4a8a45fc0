/*
 * Computes first-arrival times from one shot on a gridded 2-D section and samples them at
 * receivers. The constructor reads the grid and stores the velocities as slowness. setupShot()
 * seeds exact times around the source and runs fast sweeps over a column window, holding the
 * result in time. receiverTime() interpolates that grid and adds the shot delay. setupShot() must
 * come before receiverTime(), and each call replaces the previous shot's times.
 */
package com.BrasaLin.Refraction.Eikonal2D;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * First-arrival times on a 2-D velocity section (distance along a line, depth), solved with the
 * fast sweeping method for the eikonal equation |grad t| = 1/v. The model folder holds FILE_NAME:
 * a first line "x0 y0 azimuthDegrees dx dz nx nz" (line origin, line direction from the x axis,
 * cell sizes in m, cell counts), then nz lines of nx velocities (m/s), top row first.
 * Times are in ms.
 */
public class Eikonal2DModel
{
	public static final String FILE_NAME = "eikonal2d.txt";
	/**
	 * Marks cells not yet reached; neighbours at or above this value are ignored.
	 */
	protected static final float FAR = 1.0e9f;

	protected double x0, y0, cos, sin, dx, dz;
	protected int nx, nz;
	protected float[][] slowness;	// s/m, [iz][ix]
	protected float[][] time;		// ms
	protected double shotTime;
	protected boolean valid;

	public Eikonal2DModel(String path)
	{
		try
		{
			// A folder path reads FILE_NAME inside it. Any read or parse failure leaves the model
			// invalid instead of throwing, and a velocity of 0 gives infinite slowness.
			File file = new File(path);
			if (file.isDirectory())
				file = new File(file, FILE_NAME);
			List<String> lines = Files.readAllLines(file.toPath());
			String[] h = lines.get(0).trim().split("\\s+");
			x0 = Double.parseDouble(h[0]);
			y0 = Double.parseDouble(h[1]);
			cos = Math.cos(Math.toRadians(Double.parseDouble(h[2])));
			sin = Math.sin(Math.toRadians(Double.parseDouble(h[2])));
			dx = Double.parseDouble(h[3]);
			dz = Double.parseDouble(h[4]);
			nx = Integer.parseInt(h[5]);
			nz = Integer.parseInt(h[6]);
			slowness = new float[nz][nx];
			for (int iz = 0; iz < nz; iz++)
			{
				String[] v = lines.get(iz + 1).trim().split("\\s+");
				for (int ix = 0; ix < nx; ix++)
					slowness[iz][ix] = (float) (1.0 / Double.parseDouble(v[ix]));
			}
			// Fewer than two cells in either direction, or a non-positive cell size, makes the
			// model invalid.
			valid = nx > 1 && nz > 1 && dx > 0.0 && dz > 0.0;
		}
		catch (Exception e)
		{
			valid = false;
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	protected double distance(double x, double y)
	{
		// This is the projection onto the line direction; at azimuth 90 it is y − y0.
		return (x - x0) * cos + (y - y0) * sin;
	}

	/**
	 * Solves the times from a shot at (sx, sy) and depth sd; shotDelay (ms) is added to every time.
	 * Cells farther along the line than maxOffset from the shot are left out.
	 */
	public void setupShot(int id, double sx, double sy, double sd, double shotDelay, double maxOffset)
	{
		shotTime = shotDelay;
		time = new float[nz][nx];
		double sxd = distance(sx, sy);
		// A column window around the shot, with one spare cell on each side: a shot at 500 m with
		// maxOffset 200 and dx 10 gives columns 29..71, clipped to the grid.
		int lo = Math.max(0, (int) Math.floor((sxd - maxOffset) / dx) - 1);
		int hi = Math.min(nx - 1, (int) Math.ceil((sxd + maxOffset) / dx) + 1);
		// The source cell is rounded and clamped into the grid.
		int cx = (int) Math.round(Math.max(0, Math.min(nx - 1, sxd / dx))), cz = (int) Math.round(Math.max(0, Math.min(nz - 1, sd / dz)));
		for (int iz = 0; iz < nz; iz++)
			for (int ix = 0; ix < nx; ix++)
			{
				// exact straight-ray times near the source start the sweeps
				double ddx = ix * dx - sxd, ddz = iz * dz - sd;
				// Only a 21 by 21 block around the source cell is seeded, using the source cell's
				// slowness; every other cell starts at FAR.
				boolean near = Math.abs(ix - cx) <= 10 && Math.abs(iz - cz) <= 10;
				time[iz][ix] = near ? (float) (1000.0 * Math.sqrt(ddx * ddx + ddz * ddz) * slowness[cz][cx]) : FAR;
			}
		// Four rounds of the four sweep orders are run: bit 0 of dir picks right or left, bit 1
		// down or up. Columns outside the window are never updated.
		for (int pass = 0; pass < 4; pass++)
			for (int dir = 0; dir < 4; dir++)
			{
				boolean right = (dir & 1) == 0, down = (dir & 2) == 0;
				for (int a = 0; a < nz; a++)
				{
					int iz = down ? a : nz - 1 - a;
					for (int b = lo; b <= hi; b++)
						update(iz, right ? b : hi - (b - lo), lo, hi);
				}
			}
	}

	/** Godunov upwind update of one cell. */
	protected void update(int iz, int ix, int lo, int hi)
	{
		// Neighbours outside the window or the grid count as FAR.
		double a = Math.min(ix > lo ? time[iz][ix - 1] : FAR, ix < hi ? time[iz][ix + 1] : FAR);
		double b = Math.min(iz > 0 ? time[iz - 1][ix] : FAR, iz < nz - 1 ? time[iz + 1][ix] : FAR);
		// f is the slowness in ms/m, so a 2000 m/s cell gives 0.5.
		double f = 1000.0 * slowness[iz][ix];
		if (a >= FAR && b >= FAR)
			return;
		// The one-sided first-order time from the smaller neighbour in each direction.
		double t = Math.min(a + dx * f, b + dz * f);
		if (a < FAR && b < FAR && t > Math.max(a, b))
		{
			// both neighbours upwind: solve ((t-a)/dx)^2 + ((t-b)/dz)^2 = f^2
			double wa = 1.0 / (dx * dx), wb = 1.0 / (dz * dz);
			double s = wa + wb, m = wa * a + wb * b;
			// This is the root of s·t² − 2m·t + (wa·a² + wb·b² − f²) = 0. A negative discriminant
			// is clamped to 0, and the root is used only when it is not below either neighbour.
			double t2 = (m + Math.sqrt(Math.max(0.0, m * m - s * (wa * a * a + wb * b * b - f * f)))) / s;
			if (t2 >= Math.max(a, b))
				t = Math.min(t, t2);
		}
		// Times only ever decrease, so repeated sweeps can only improve a cell.
		if (t < time[iz][ix])
			time[iz][ix] = (float) t;
	}

	/** Time (ms) at the receiver at (gx, gy) and depth, bilinear between cells; FAR outside the solved cells. */
	public float receiverTime(int id, double gx, double gy, double depth)
	{
		if (time == null)
			return FAR;
		double fx = distance(gx, gy) / dx, fz = depth / dz;
		// Points off the grid return FAR.
		if (fx < 0 || fz < 0 || fx > nx - 1 || fz > nz - 1)
			return FAR;
		// Clamping the base cell lets the last row or column be reached with weight 1; for
		// example, fx = 3.25 gives ix = 3 and u = 0.25.
		int ix = Math.min((int) fx, nx - 2), iz = Math.min((int) fz, nz - 2);
		double u = fx - ix, w = fz - iz;
		double t = (1 - u) * (1 - w) * time[iz][ix] + u * (1 - w) * time[iz][ix + 1] + (1 - u) * w * time[iz + 1][ix] + u * w * time[iz + 1][ix + 1];
		// shotTime is added only here, so the grid itself holds times without the shot delay.
		return t >= FAR ? FAR : (float) (t + shotTime);
	}
}

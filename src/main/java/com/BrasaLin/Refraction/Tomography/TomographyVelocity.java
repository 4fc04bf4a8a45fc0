/*
 * Holds a velocity volume on a regular grid and a vertical section cut from it, and paints the
 * section. valueAt() is the single sampler: bilinear across x and y, nearest cell in depth, and 0
 * outside the grid. The section is filled by TomographyProject.extractSection and is laid out in
 * world units along the line by worldBounds(). paint() reads the minimum, maximum and step set
 * beforehand through the setters.
 */
package com.BrasaLin.Refraction.Tomography;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A 3-D velocity volume (m/s; cells of dx × dy × dz from an origin, z down) and a vertical section of it.
 * Drawn in mode 1000 as the section coloured from the minimum to the maximum velocity, in any other mode
 * as iso-velocity lines every step m/s.
 */
public class TomographyVelocity implements Paintable
{
	public double x0, y0, dx = 50.0, dy = 50.0, dz = 10.0;
	public float[][][] volume = new float[1][1][1];	// [ix][iy][iz]
	/** The section of extractSection(): [distance sample][depth sample], spaced dx and dz. */
	public float[][] section = new float[0][0];
	/**
	 * Colour scale from minimum to maximum, and the contour interval; set through setMinimum and
	 * setMaximum.
	 */
	protected float minimum, maximum = 1f, step = 1000f;

	public void setMinimum(float minimum) { this.minimum = minimum; }

	public void setMaximum(float maximum, float step)
	{
		this.maximum = maximum;
		this.step = step;
	}

	/** Velocity at (x, y, z), bilinear in x and y, from the nearest depth cell; 0 outside the volume. */
	public float valueAt(double x, double y, double z)
	{
		// Cell coordinates: x = x0 + 2.25·dx gives fx = 2.25.
		double fx = (x - x0) / dx, fy = (y - y0) / dy;
		int iz = (int) Math.round(z / dz);
		int nx = volume.length, ny = volume[0].length;
		if (fx < 0 || fy < 0 || fx > nx - 1 || fy > ny - 1 || iz < 0 || iz >= volume[0][0].length)
			return 0f;
		// The lower index is capped at n − 2 so its neighbour exists; at the last node fx = nx − 1
		// this gives i = nx − 2 with u = 1. A one-cell axis uses index 0 on both sides.
		int i = Math.min((int) fx, Math.max(0, nx - 2)), j = Math.min((int) fy, Math.max(0, ny - 2));
		double u = fx - i, w = fy - j;
		int i1 = Math.min(i + 1, nx - 1), j1 = Math.min(j + 1, ny - 1);
		return (float) ((1 - u) * (1 - w) * volume[i][j][iz] + u * (1 - w) * volume[i1][j][iz] + (1 - u) * w * volume[i][j1][iz] + u * w * volume[i1][j1][iz]);
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		return new Rectangle2D.Double(0, 0, section.length * dx, section.length == 0 ? 0 : section[0].length * dz);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		// A floor on the range avoids dividing by zero when minimum equals maximum.
		float range = Math.max(1e-6f, maximum - minimum);
		for (int i = 0; i < section.length; i++)
			for (int k = 0; k < section[i].length; k++)
			{
				float v = section[i][k];
				if (mode == 1000)
					g.setColor(ColorGrid.scale(Math.max(0.0, Math.min(1.0, (v - minimum) / range))));
				else if (k + 1 < section[i].length && Math.floor(v / step) != Math.floor(section[i][k + 1] / step))
					g.setColor(java.awt.Color.BLACK);
				else
					continue;
				int px = (int) s.toScreenX(i * dx), py = (int) s.toScreenY(k * dz);
				int w = Math.max(1, (int) s.toScreenX((i + 1) * dx) - px), h = Math.max(1, Math.abs((int) s.toScreenY((k + 1) * dz) - py));
				// Colour mode fills whole cells; contour mode draws a one-pixel-high line at the
				// top of the cell.
				g.fillRect(px, py, w, mode == 1000 ? h : 1);
			}
	}
}

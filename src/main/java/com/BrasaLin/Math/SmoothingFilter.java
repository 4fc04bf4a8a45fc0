/*
 * Turns an uphole model into a coloured speed map: the constructor copies each layer's position
 * and speed into a SurfaceInterpolator and records the points' extent, and paint samples the
 * interpolator on a regular grid over that extent, filling one rectangle per sample.
 */
package com.BrasaLin.Math;

import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The uphole speeds smoothed over the points' extent: cells of the given spacing coloured by the distance-weighted
 * mean speed (weights 1/(d + spacing) when linear, else 1/(d² + spacing²)) of the points within maxDistance (0: all).
 */
public class SmoothingFilter implements Paintable
{
	protected final SurfaceInterpolator surface = new SurfaceInterpolator();
	protected final double spacing;
	protected double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

	public SmoothingFilter(UpholeModel model, double spacing, boolean linear, double maxDistance)
	{
		this.spacing = spacing;
		int n = model.layers.size();
		double[] x = new double[n], y = new double[n], v = new double[n];
		for (int i = 0; i < n; i++)
		{
			UpholeLayer l = model.layers.get(i);
			x[i] = l.x; y[i] = l.y; v[i] = l.speed;
			minX = Math.min(minX, l.x); maxX = Math.max(maxX, l.x);
			minY = Math.min(minY, l.y); maxY = Math.max(maxY, l.y);
		}
		surface.setPoints(x, y, v);
		// A maxDistance of 0 or less means no search limit; the cell spacing doubles as the
		// smoothing distance, and linear selects the 1/(d + s) weighting.
		surface.configure(maxDistance > 0 ? maxDistance : Double.MAX_VALUE, spacing, !linear);
		surface.enabled = true;
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		// The extent keeps its starting sentinels when the model has no layers, so nothing is
		// bounded or painted.
		return maxX < minX ? null : new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (maxX < minX) return;
		// Samples start at the minimum corner, one per spacing; an extent of 1000 with spacing 100
		// gives 11 columns.
		int nx = (int) ((maxX - minX) / spacing) + 1, ny = (int) ((maxY - minY) / spacing) + 1;
		float[][] v = new float[nx][ny];
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
			{
				v[i][j] = surface.interpolate(minX + i * spacing, minY + j * spacing);
				min = Math.min(min, v[i][j]); max = Math.max(max, v[i][j]);
			}
		ChartStyle s = canvas.getStyle();
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
			{
				double x0 = s.toScreenX(minX + (i - 0.5) * spacing), x1 = s.toScreenX(minX + (i + 0.5) * spacing);
				double y0 = s.toScreenY(minY + (j - 0.5) * spacing), y1 = s.toScreenY(minY + (j + 0.5) * spacing);
				g.setColor(ColorGrid.scale(max > min ? (v[i][j] - min) / (max - min) : 0.5));
				// Each rectangle is centred on its sample and widened by a pixel to avoid gaps;
				// min and abs handle a screen y axis that runs the other way.
				g.fill(new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1));
			}
	}
}

/*
 * Holds a square grid of values spread evenly over a world rectangle. setModel fills the grid from
 * an uphole model, and paint draws ten contour levels by running marching squares over every grid
 * cell once per level.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Contour lines, at ten levels coloured blue to red, of a grid of n by n values over a world rectangle; setModel
 * fills the grid with the uphole speeds, each grid point weighting every uphole by 1e6 / (1e6 + d^4).
 */
public class ContourPaintable implements Paintable
{
	protected String title;
	protected double minX, minY, maxX, maxY;
	protected double[][] values;

	public ContourPaintable(String title, double minX, double minY, double maxX, double maxY, int n)
	{
		this.title = title;
		// The corners are sorted, so the rectangle is valid whichever order they come in. The grid
		// has at least 2 points a side, so gridX and gridY never divide by zero.
		this.minX = Math.min(minX, maxX);
		this.maxX = Math.max(minX, maxX);
		this.minY = Math.min(minY, maxY);
		this.maxY = Math.max(minY, maxY);
		values = new double[Math.max(2, n)][Math.max(2, n)];
	}

	protected double gridX(double i) { return minX + i * (maxX - minX) / (values.length - 1); }
	protected double gridY(double j) { return minY + j * (maxY - minY) / (values[0].length - 1); }

	public void setModel(UpholeModel model)
	{
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
			{
				double sum = 0, weights = 0;
				for (UpholeLayer l : model.layers)
				{
					double d2 = (l.x - gridX(i)) * (l.x - gridX(i)) + (l.y - gridY(j)) * (l.y - gridY(j));
					// d2 is the squared distance, so the weight falls with the fourth power of
					// distance. At 1000 world units d2 squared is 1e12 and the weight is about
					// 1e-6, while an uphole on the grid point gets weight 1. With no layers, every
					// point becomes 0.
					double w = 1e6 / (1e6 + d2 * d2);
					sum += w * l.speed;
					weights += w;
				}
				values[i][j] = weights > 0 ? sum / weights : 0;
			}
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (double[] column : values)
			for (double v : column) { lo = Math.min(lo, v); hi = Math.max(hi, v); }
		g.setColor(Color.BLACK);
		if (title != null) g.drawString(title, 4, 14);
		// A flat grid draws only the title.
		if (!(hi > lo)) return;
		for (int k = 1; k <= 10; k++)
		{
			// Levels sit in the middle of ten equal bands: with values 0..100 they are 5, 15, ...,
			// 95, each coloured at the same fraction of the blue-to-red scale.
			double level = lo + (hi - lo) * (k - 0.5) / 10;
			g.setColor(ColorGrid.scale((k - 0.5) / 10));
			for (int i = 0; i + 1 < values.length; i++)
				for (int j = 0; j + 1 < values[i].length; j++)
					cell(g, s, i, j, level);
		}
	}

	/** Marching squares: joins the points where the level crosses the edges of cell (i,j). */
	protected void cell(Graphics2D g, ChartStyle s, int i, int j, double level)
	{
		double[] corner = { values[i][j], values[i + 1][j], values[i + 1][j + 1], values[i][j + 1] };
		int[][] at = { { i, j }, { i + 1, j }, { i + 1, j + 1 }, { i, j + 1 } };
		double[] px = new double[4], py = new double[4];
		int n = 0;
		for (int e = 0; e < 4; e++)
		{
			double a = corner[e], b = corner[(e + 1) % 4];
			// An edge is crossed only when its two ends lie on opposite sides of the level, and t
			// is the linear fraction along that edge.
			if ((a < level) == (b < level)) continue;
			double t = (level - a) / (b - a);
			int[] p = at[e], q = at[(e + 1) % 4];
			px[n] = s.toScreenX(gridX(p[0] + t * (q[0] - p[0])));
			py[n++] = s.toScreenY(gridY(p[1] + t * (q[1] - p[1])));
		}
		// Crossings are joined in pairs in edge order, so a saddle with four crossings draws two
		// segments.
		for (int k = 0; k + 1 < n; k += 2)
			g.drawLine((int) Math.round(px[k]), (int) Math.round(py[k]), (int) Math.round(px[k + 1]), (int) Math.round(py[k + 1]));
	}
}

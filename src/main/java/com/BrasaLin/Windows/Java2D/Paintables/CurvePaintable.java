/*
 * Holds a polygon as parallel x and y arrays, and everywhere uses only the first min(x.length,
 * y.length) points. paint, contains and worldBounds read the arrays directly, and load replaces
 * them with what save wrote.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/** A closed polygon in world coordinates, outlined in color and filled with fillColor when one is set. */
public class CurvePaintable implements Paintable
{
	public double[] x, y;
	public Color color = Color.BLACK;
	public Color fillColor;
	protected String name;

	public void setName(String name) { this.name = name; }

	/** True when there are at least three points, enough for an area. */
	public boolean hasData()
	{
		return x != null && y != null && Math.min(x.length, y.length) >= 3;
	}

	/** Whether (px,py) lies inside the polygon (even-odd rule); false without an area. */
	public boolean contains(double px, double py)
	{
		if (!hasData()) return false;
		boolean inside = false;
		int n = Math.min(x.length, y.length);
		// Ray casting: each edge from point j to point i that straddles py toggles inside when its
		// crossing x lies right of px. j starts at the last point, so the closing edge is tested
		// too. For the square (0,0),(2,0),(2,2),(0,2) and the point (1,1), only the right edge
		// toggles, giving true.
		for (int i = 0, j = n - 1; i < n; j = i++)
			if ((y[i] > py) != (y[j] > py) && px < x[j] + (py - y[j]) * (x[i] - x[j]) / (y[i] - y[j]))
				inside = !inside;
		return inside;
	}

	/** Writes the points, one "x y" pair a line. */
	public void save(String path) throws Exception
	{
		try (PrintWriter out = new PrintWriter(new FileWriter(path)))
		{
			// A null x writes an empty file.
			int n = x == null ? 0 : Math.min(x.length, y.length);
			for (int i = 0; i < n; i++) out.println(x[i] + " " + y[i]);
		}
	}

	/** Reads the points saved by {@link #save}. */
	public void load(String path) throws Exception
	{
		ArrayList<double[]> points = new ArrayList<double[]>();
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			for (String line; (line = in.readLine()) != null;)
			{
				// Fields are split on any run of whitespace. Lines with fewer than two fields are
				// skipped, and a non-numeric field throws.
				String[] f = line.trim().split("\\s+");
				if (f.length >= 2) points.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]) });
			}
		}
		x = new double[points.size()];
		y = new double[points.size()];
		for (int i = 0; i < x.length; i++) { x[i] = points.get(i)[0]; y[i] = points.get(i)[1]; }
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		if (x == null || y == null || Math.min(x.length, y.length) == 0) return null;
		// Seeding with the first point keeps the rectangle from stretching to include the origin.
		Rectangle2D.Double r = new Rectangle2D.Double(x[0], y[0], 0, 0);
		for (int i = 1; i < Math.min(x.length, y.length); i++) r.add(x[i], y[i]);
		return r;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		// Needs only two points to draw, unlike hasData's three. The path is always closed back to
		// the first point, and the fill goes under the outline.
		if (x == null || y == null || Math.min(x.length, y.length) < 2) return;
		ChartStyle s = canvas.getStyle();
		Path2D.Double path = new Path2D.Double();
		path.moveTo(s.toScreenX(x[0]), s.toScreenY(y[0]));
		for (int i = 1; i < Math.min(x.length, y.length); i++) path.lineTo(s.toScreenX(x[i]), s.toScreenY(y[i]));
		path.closePath();
		if (fillColor != null)
		{
			g.setColor(fillColor);
			g.fill(path);
		}
		g.setColor(color);
		g.draw(path);
	}
}

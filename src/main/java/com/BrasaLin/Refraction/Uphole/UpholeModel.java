/*
 * Keeps a list of uphole points and turns them into a gridded vertical-time surface. Points come
 * from load() (which replaces the list), importFrom() (which appends), or addPoint(). Both
 * computeSurface() and addPoint() read speeds through speedAt(). computeSurface() must be called
 * again after the points change, because importFrom() and addPoint() leave the old surface in
 * place. paint() draws the points on a plot canvas.
 */
package com.BrasaLin.Refraction.Uphole;

import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Uphole points and the surface they give: the vertical time (ms) through a near-surface layer of the
 * given thickness at the speed interpolated from the points (weights 1e6 / (1e6 + d^4), as the uphole
 * panel weights speeds). Files hold one point a line: x y speed (whitespace or commas).
 */
public class UpholeModel implements Paintable
{
	/**
	 * The list of points. Every reader of the model goes through it, and load() replaces its
	 * contents in place.
	 */
	public final ArrayList<UpholeLayer> layers = new ArrayList<>();
	/** The surface of the last computeSurface; null after clear(). */
	public FloatGrid surface;
	/** Section range along x set by the range handler. */
	public double rangeStart, rangeEnd;

	public void clear()
	{
		surface = null;
	}

	/** Speed at (x, y) interpolated from the points. */
	protected double speedAt(double x, double y)
	{
		// The tiny starting weight makes the result 0, not NaN, when there are no points. Example
		// weights: a point at 0 m gets 1, one at 10 m gets about 0.99, and one at 100 m gets about
		// 0.0099.
		double sum = 0.0, weights = 1e-20;
		for (UpholeLayer l : layers)
		{
			double d2 = (l.x - x) * (l.x - x) + (l.y - y) * (l.y - y);
			double w = 1e6 / (1e6 + d2 * d2);
			sum += w * l.speed;
			weights += w;
		}
		return sum / weights;
	}

	/** Grids the vertical time 1000 · thickness / speed on n × n bins over the points' extent. */
	public void computeSurface(int n, double thickness)
	{
		// Without points the method returns early, and any earlier surface stays in place.
		if (layers.isEmpty())
			return;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (UpholeLayer l : layers)
		{
			minX = Math.min(minX, l.x); maxX = Math.max(maxX, l.x);
			minY = Math.min(minY, l.y); maxY = Math.max(maxY, l.y);
		}
		// The bin size spreads the larger of the two extents over n - 1 bins, with a minimum of 1.
		// Example: a 1000 m extent with n = 11 gives 100 m bins.
		double bin = Math.max(1.0, Math.max(maxX - minX, maxY - minY) / (n - 1));
		Grid3D_Conversion g = new Grid3D_Conversion(minX, minY, 0, 0, 1, 1, bin, bin, 0.0);
		g.setBinCounts(n, n);
		FloatGrid grid = new FloatGrid(g);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
			{
				double x = grid.getX(i, j), y = grid.getY(i, j), v = speedAt(x, y);
				// Cells where the interpolated speed is not positive get no sample. Example: a
				// thickness of 10 m at 500 m/s gives 20 ms.
				if (v > 0.0)
					grid.addSample(x, y, (float) (1000.0 * thickness / v), 1f);
			}
		grid.finish();
		surface = grid;
	}

	/** Adds a point at (x, y) with the speed interpolated there (0 without points). */
	public void addPoint(double x, double y)
	{
		// The new point takes the speed interpolated from the existing points. The first point
		// added gets 0.
		layers.add(new UpholeLayer(x, y, layers.isEmpty() ? 0.0 : speedAt(x, y)));
	}

	public void setRange(double start, double end)
	{
		// The two ends are stored in order, so setRange(500, 100) keeps rangeStart = 100 and
		// rangeEnd = 500.
		rangeStart = Math.min(start, end);
		rangeEnd = Math.max(start, end);
	}

	protected static ArrayList<UpholeLayer> read(String file) throws Exception
	{
		ArrayList<UpholeLayer> list = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(file)))
		{
			// Fields may be separated by commas, whitespace or both. A line is skipped if it has
			// fewer than three fields or begins with #. A bad number throws and ends the read.
			String[] w = line.trim().split("[,\\s]+");
			if (w.length >= 3 && !w[0].startsWith("#"))
				list.add(new UpholeLayer(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2])));
		}
		return list;
	}

	/** Reads the points in place of the model's. */
	public void load(String file) throws Exception
	{
		// The file is read completely before the list is cleared. If parsing fails, the current
		// points stay untouched.
		ArrayList<UpholeLayer> list = read(file);
		layers.clear();
		layers.addAll(list);
		surface = null;
	}

	/** Adds the file's points to the model's. */
	public void importFrom(String file) throws Exception
	{
		// The surface is not reset here, so call computeSurface() afterwards.
		layers.addAll(read(file));
	}

	public void save(String file) throws Exception
	{
		try (PrintWriter out = new PrintWriter(file))
		{
			for (UpholeLayer l : layers)
				out.println(l.x + " " + l.y + " " + l.speed);
		}
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		g.setColor(Color.RED);
		for (UpholeLayer l : layers)
			g.fillOval((int) s.toScreenX(l.x) - 3, (int) s.toScreenY(l.y) - 3, 7, 7);
	}
}

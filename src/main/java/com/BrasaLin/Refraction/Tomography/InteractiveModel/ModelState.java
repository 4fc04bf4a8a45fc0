/*
 * Holds the interactive tomography control points and marks one of them current. setPick() adds a
 * point and makes it current, and moveTo() selects the nearest point. apply() fits that point's
 * picks to a straight line, sets its velocity and intercept, and writes every point to the project
 * file. load() reads the same file back and replaces all points; the last point read becomes
 * current. Picks are kept only in memory and never written to the file, and paint() draws each
 * point as a ring, red for the current one.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * The interactive tomography model: control points on the map, each with a start velocity and depth
 * and the picks of its gather (a ModelLayer). apply() fits the current point's picks with
 * t = intercept + 1000·offset / velocity. Saved in the project folder as FILE_NAME, one point a line.
 */
public class ModelState implements Paintable
{
	public static final String FILE_NAME = "tomography_points.txt";

	public static class ControlPoint
	{
		/**
		 * velocity and intercept are replaced by apply(); depth is kept as given.
		 */
		public double x, y, velocity, depth, intercept;
		public final ModelLayer layer = new ModelLayer();
	}

	public final ArrayList<ControlPoint> points = new ArrayList<>();
	protected ControlPoint current;

	/** The picks of the current control point; null without one. */
	public ModelLayer getLayer()
	{
		return current == null ? null : current.layer;
	}

	public int getCount()
	{
		return points.size();
	}

	/** Three or more control points outline an area the model's values are limited to. */
	public boolean usesPolygon()
	{
		return points.size() >= 3;
	}

	/** Adds a control point at (x, y) and makes it the current one. */
	public void setPick(double x, double y, double velocity, double depth)
	{
		current = new ControlPoint();
		current.x = x;
		current.y = y;
		current.velocity = velocity;
		current.depth = depth;
		points.add(current);
	}

	/** The control point nearest (x, y) becomes the current one. */
	public void moveTo(double x, double y)
	{
		for (ControlPoint p : points)
			if (current == null || Math.hypot(p.x - x, p.y - y) < Math.hypot(current.x - x, current.y - y))
				current = p;
	}

	/** Fits velocity and intercept time of the current point to its picks (least squares); needs two picks. */
	public void apply()
	{
		if (current == null || current.layer.picks.size() < 2)
			return;
		// Least-squares sums over the picks, using absolute offset so picks on both sides of the
		// source fit one line.
		double n = 0, sx = 0, st = 0, sxx = 0, sxt = 0;
		for (double[] p : current.layer.picks)
		{
			double x = Math.abs(p[0]);
			n++; sx += x; st += p[1]; sxx += x * x; sxt += x * p[1];
		}
		// Slope of time against offset: picks (1000, 400) and (2000, 700) give (3.6e6 − 3.3e6)/1e6
		// = 0.3.
		double slope = (n * sxt - sx * st) / (n * sxx - sx * sx);
		// Also rejects NaN, which a zero denominator gives when all picks share one offset; the
		// point then keeps its old values and nothing is saved.
		if (!(slope > 0.0))
			return;
		// 1000/0.3 ≈ 3333.3, with intercept (1100 − 900)/2 = 100 in the example.
		current.velocity = 1000.0 / slope;
		current.intercept = (st - slope * sx) / n;
		save();
	}

	public void reset()
	{
		points.clear();
		current = null;
	}

	/** Reads the project's control points (x y velocity depth intercept). */
	public void load() throws Exception
	{
		// All points are cleared first, so a missing file leaves an empty model.
		reset();
		String path = RefractionContext.getInstance().projectPath() + FILE_NAME;
		if (!Files.exists(Paths.get(path)))
			return;
		for (String line : Files.readAllLines(Paths.get(path)))
		{
			String[] w = line.trim().split("\\s+");
			// Blank or short lines are skipped; an unparsable number throws out of load().
			if (w.length < 5)
				continue;
			setPick(Double.parseDouble(w[0]), Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
			// setPick made the new point current, so the intercept goes to it.
			current.intercept = Double.parseDouble(w[4]);
		}
	}

	protected void save()
	{
		// Nothing is written until the context reports it is ready.
		if (!RefractionContext.getInstance().isReady())
			return;
		try (PrintWriter out = new PrintWriter(RefractionContext.getInstance().projectPath() + FILE_NAME))
		{
			for (ControlPoint p : points)
				out.println(p.x + " " + p.y + " " + p.velocity + " " + p.depth + " " + p.intercept);
		}
		catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		for (ControlPoint p : points)
		{
			g.setColor(p == current ? Color.RED : Color.BLUE);
			g.drawOval((int) s.toScreenX(p.x) - 4, (int) s.toScreenY(p.y) - 4, 8, 8);
		}
	}
}

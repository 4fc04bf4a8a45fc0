/*
 * Keeps a piecewise-linear first-break trend (time against absolute offset) and serves it in three
 * ways. It evaluates time and branch velocity, flattens gathers, and paints itself over a gather
 * or on the map. setModelPoints is the only writer of modelX and modelY and keeps them sorted by
 * offset, which branch() and therefore timeAt() and velocityAt() depend on. The map line (Source)
 * shares the model offsets: traceRays() places each point along the line's direction, and any
 * change of points clears rays until it is called again. save() and load() round-trip points and
 * line through two string lists in a ParameterTree.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * Moveout trend of the first breaks: time against offset, straight from zero time at zero offset through the model
 * points (modelX offsets, modelY times), each segment a refractor branch whose slope gives its velocity, and past the
 * last point along the last branch. Painted as its branches over a gather (PaintMode.Branch; with the misfit band of
 * half-width tolerance when filterEnabled) or, on the map, as the line the user drew from its source with the point
 * each branch ends at along it (PaintMode.Map).
 */
public class RefractionModel implements Paintable
{
	public enum PaintMode { Branch, Map }

	/** Where the line starts and its direction; rays holds the map position {x, y} of each model point, null until traceRays(). */
	public static class Source
	{
		/**
		 * dirX = 1 and dirY = 0 by default, so a line whose two ends coincide points along the x
		 * axis.
		 */
		public double x, y, dirX = 1, dirY;
		public double[][] rays;
	}

	/** The file a project keeps its model settings in. */
	public static class Archive
	{
		public final String path;

		public Archive(String path) { this.path = path; }

		public void update(ParameterTree settings) { settings.save(path); }
	}

	/**
	 * Settings keys shared by save() and load(); changing them makes earlier saved models
	 * unreadable by load().
	 */
	protected static final String POINTS = "trend_points", LINE = "trend_line";

	public double[] modelX = new double[0], modelY = new double[0];
	public boolean modelLoaded, filterEnabled;
	public double tolerance = 40.0;
	/** The line on the map, null when none is drawn. */
	public Source source;

	/** Replaces the model points by the first n of x (offsets) and y (times), in order of offset; the rays need tracing again. */
	public void setModelPoints(int n, double[] x, double[] y)
	{
		// Sorts indices rather than values so each x keeps its own y; n larger than either array
		// throws.
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) order[i] = i;
		// The sort is stable, so equal offsets keep their input order; timeAt returns the later
		// point's time for them.
		Arrays.sort(order, Comparator.comparingDouble(i -> x[i]));
		double[] ox = new double[n], oy = new double[n];
		for (int i = 0; i < n; i++) { ox[i] = x[order[i]]; oy[i] = y[order[i]]; }
		modelX = ox;
		modelY = oy;
		modelLoaded = n > 0;
		// The rays were placed from the old offsets, so they are dropped until traceRays() runs
		// again.
		if (source != null) source.rays = null;
	}

	/** The model's points (model) or the points traced along the line on the map. */
	public int pointCount(boolean model)
	{
		return model ? modelX.length : source == null || source.rays == null ? 0 : source.rays.length;
	}

	/** Branch holding the offset (its absolute value): the index of the model point it ends at. */
	protected int branch(double offset)
	{
		int i = 0;
		while (i < modelX.length - 1 && Math.abs(offset) > modelX[i]) i++;
		return i;
	}

	/** Time of the trend at the offset; 0 without model points. */
	public double timeAt(double offset)
	{
		if (modelX.length == 0) return 0;
		int i = branch(offset);
		// The first branch starts at the origin (0 offset, 0 time), not at the first point.
		double x0 = i == 0 ? 0 : modelX[i - 1], t0 = i == 0 ? 0 : modelY[i - 1];
		// With modelX {100, 300} and modelY {50, 110}, offset 200 gives 50 + 100·60/200 = 80 and
		// offset 500 gives 170, extrapolating the last branch; a zero-length branch returns its
		// end time to avoid dividing by zero.
		return modelX[i] == x0 ? modelY[i] : t0 + (Math.abs(offset) - x0) * (modelY[i] - t0) / (modelX[i] - x0);
	}

	/** Flattens the trend: shifts each trace by -timeAt(|offset|) ms (the opposite way when invert); false without offsets. */
	public boolean apply(Ensemble e, boolean invert)
	{
		// Uses the signed shift -timeAt for flattening and +timeAt to undo it.
		return Tools_Ensemble.shiftByOffset(e, x -> (invert ? 1 : -1) * timeAt(x), false);
	}

	/** Velocity (offset over time) of the branch holding the offset; 0 without model points. */
	public double velocityAt(double offset)
	{
		if (modelX.length == 0) return 0;
		int i = branch(offset);
		// Time span of the branch; a flat branch gives velocity 0 instead of dividing by zero.
		double dt = modelY[i] - (i == 0 ? 0 : modelY[i - 1]);
		// With the example points above, offset 200 lies on branch 1, so 200/60 ≈ 3.33 in offset
		// units per time unit.
		return dt == 0 ? 0 : (modelX[i] - (i == 0 ? 0 : modelX[i - 1])) / dt;
	}

	/** Starts the line on the map at (x0,y0), towards (x1,y1). */
	public void setLine(double x0, double y0, double x1, double y1)
	{
		source = new Source();
		source.x = x0;
		source.y = y0;
		// The direction is normalised, so traceRays() moves exactly modelX[i] map units along it.
		double d = Math.hypot(x1 - x0, y1 - y0);
		if (d > 0) { source.dirX = (x1 - x0) / d; source.dirY = (y1 - y0) / d; }
	}

	/** Places each model point along the line, at its offset from the source. */
	public void traceRays()
	{
		if (source == null) return;
		// One ray per model point, in offset order; the origin of the trend is the source itself.
		source.rays = new double[modelX.length][];
		for (int i = 0; i < modelX.length; i++)
			source.rays[i] = new double[] { source.x + modelX[i] * source.dirX, source.y + modelX[i] * source.dirY };
	}

	/** Removes what of the line is nearest the map position: the source (the whole line) or a model point. */
	public void removeNearest(double x, double y)
	{
		if (source == null) return;
		int nearest = -1;
		// The source starts as the best candidate, so a tie goes to the source and removes the
		// whole line.
		double best = Math.hypot(x - source.x, y - source.y);
		for (int i = 0; source.rays != null && i < source.rays.length; i++)
			if (Math.hypot(x - source.rays[i][0], y - source.rays[i][1]) < best)
			{
				best = Math.hypot(x - source.rays[i][0], y - source.rays[i][1]);
				nearest = i;
			}
		// Nearest is the source: the line goes and the model points stay.
		if (nearest < 0) { source = null; return; }
		// One point shorter; the remaining points are still sorted, and setModelPoints keeps them
		// so.
		double[] ox = new double[modelX.length - 1], oy = new double[modelX.length - 1];
		for (int i = 0, j = 0; i < modelX.length; i++)
			if (i != nearest) { ox[j] = modelX[i]; oy[j++] = modelY[i]; }
		setModelPoints(ox.length, ox, oy);
		// setModelPoints cleared the rays, so they are placed again for the shortened model.
		traceRays();
	}

	/** Removes the line from the map; the model points stay. */
	public void clear()
	{
		source = null;
	}

	public void save(ParameterTree settings)
	{
		ArrayList<String> points = new ArrayList<String>(), line = new ArrayList<String>();
		// One "offset time" string per point, in offset order.
		for (int i = 0; i < modelX.length; i++) points.add(modelX[i] + " " + modelY[i]);
		// The line is stored as "x y dirX dirY"; its rays are not stored.
		if (source != null) line.add(source.x + " " + source.y + " " + source.dirX + " " + source.dirY);
		settings.stringList_put(POINTS, points);
		settings.stringList_put(LINE, line);
	}

	/** Takes the points and the line kept in the settings. */
	public void load(ParameterTree settings)
	{
		ArrayList<String> points = settings.stringList_get(POINTS), line = settings.stringList_get(LINE);
		double[] x = new double[points.size()], y = new double[points.size()];
		for (int i = 0; i < x.length; i++)
		{
			String[] v = points.get(i).split(" ");
			x[i] = Double.parseDouble(v[0]);
			y[i] = Double.parseDouble(v[1]);
		}
		// Without a stored line the model has no source, even if one was shown before.
		source = null;
		if (!line.isEmpty())
		{
			String[] v = line.get(0).split(" ");
			source = new Source();
			source.x = Double.parseDouble(v[0]);
			source.y = Double.parseDouble(v[1]);
			source.dirX = Double.parseDouble(v[2]);
			source.dirY = Double.parseDouble(v[3]);
		}
		// Called after source is set, so the loaded line's rays stay null until traceRays().
		setModelPoints(x.length, x, y);
	}

	/** Saves the model to a file that load() can read back as a ParameterTree. */
	public void saveFile(String fileName)
	{
		ParameterTree settings = new ParameterTree();
		save(settings);
		settings.save(fileName);
	}

	/** Exports the branches as a text table: the offset each ends at, its time and its velocity. */
	public void exportFile(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName, "UTF-8"))
		{
			out.println("offset\ttime\tvelocity");
			// velocityAt at a point's own offset picks the branch ending there, so each row gives
			// that branch's velocity.
			for (int i = 0; i < modelX.length; i++) out.println(modelX[i] + "\t" + modelY[i] + "\t" + velocityAt(modelX[i]));
		}
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		// Map mode draws only the line; the trend curve is for gather mode.
		if (mode == PaintMode.Map.ordinal())
		{
			if (source == null) return;
			g.setColor(Color.RED);
			int sx = (int) Math.round(s.toScreenX(source.x)), sy = (int) Math.round(s.toScreenY(source.y));
			// Source as a filled oval, each model point as an X joined to the source by a straight
			// segment.
			PointPaintable.drawSymbol(g, Java2D_PointSymbol.FilledOval, sx, sy, 8);
			for (int i = 0; source.rays != null && i < source.rays.length; i++)
			{
				int px = (int) Math.round(s.toScreenX(source.rays[i][0])), py = (int) Math.round(s.toScreenY(source.rays[i][1]));
				g.drawLine(sx, sy, px, py);
				PointPaintable.drawSymbol(g, Java2D_PointSymbol.X, px, py, 6);
			}
			return;
		}
		if (modelX.length == 0) return;
		// The sorted set holds the view ends plus every break at 0, +x and -x inside the view, so
		// the path bends exactly at branch ends on both offset sides.
		TreeSet<Double> xs = new TreeSet<Double>();
		double x0 = s.horizontalMinimum(), x1 = s.horizontalMaximum();
		xs.add(Math.min(x0, x1));
		xs.add(Math.max(x0, x1));
		for (double x : modelX)
			for (double v : new double[] { 0, x, -x })
				if (v > Math.min(x0, x1) && v < Math.max(x0, x1)) xs.add(v);
		g.setColor(Color.RED);
		g.draw(branches(s, xs, 0));
		for (int i = 0; i < modelX.length; i++)
			PointPaintable.drawSymbol(g, Java2D_PointSymbol.HollowSquare, (int) Math.round(s.toScreenX(modelX[i])), (int) Math.round(s.toScreenY(modelY[i])), 6);
		// The dashed band lies tolerance time units above and below the trend, drawn only when
		// filterEnabled.
		if (!filterEnabled) return;
		g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f));
		g.draw(branches(s, xs, tolerance));
		g.draw(branches(s, xs, -tolerance));
	}

	/** The trend shifted by shift in time, through the offsets xs, in pixels. */
	protected Path2D branches(ChartStyle s, TreeSet<Double> xs, double shift)
	{
		Path2D.Double path = new Path2D.Double();
		// The first offset starts the path and every later one extends it, in increasing offset
		// from the sorted set.
		for (double x : xs)
			if (path.getCurrentPoint() == null) path.moveTo(s.toScreenX(x), s.toScreenY(timeAt(x) + shift));
			else path.lineTo(s.toScreenX(x), s.toScreenY(timeAt(x) + shift));
		return path;
	}
}

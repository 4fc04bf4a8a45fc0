/*
 * Holds velocity functions placed on a map and blends them at any point. load() and save() use the
 * same one-line-per-function text format. velocityAt() weights the functions by inverse squared
 * distance. selectNearest() and moveBy() let the view pick a function and drag it. paint() draws
 * each function's location, with the selected one in red.
 */
package com.BrasaLin.Stack;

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
 * Velocity functions at map locations: each gives the velocity (m/s) against offset (m), linear between its
 * knots and constant beyond them. Between locations the velocity is the inverse-square-distance mean of the
 * functions. Files hold one function a line: x y, then offset velocity pairs. One function can be selected.
 */
public class VelocityModel implements Paintable
{
	/**
	 * offsets and velocities are paired by index. offsets must rise and must hold at least one
	 * knot, since offsets[0] is always read.
	 */
	public static class Function
	{
		public double x, y;
		public double[] offsets, velocities;

		public double velocityAt(double offset)
		{
			int n = offsets.length;
			// Example: knots (0, 1500) and (1000, 2500) give 1900 at offset 400.
			if (offset <= offsets[0] || n == 1)
				return velocities[0];
			for (int i = 1; i < n; i++)
				if (offset <= offsets[i])
					return velocities[i - 1] + (offset - offsets[i - 1]) / (offsets[i] - offsets[i - 1]) * (velocities[i] - velocities[i - 1]);
			return velocities[n - 1];
		}
	}

	public final ArrayList<Function> functions = new ArrayList<>();
	/** The selected function; null when none is. */
	public Function selected;

	public int size()
	{
		return functions.size();
	}

	public void load(String file) throws Exception
	{
		functions.clear();
		// Loading clears both the functions and the selection. A parse error throws and leaves the
		// functions read so far.
		selected = null;
		for (String line : Files.readAllLines(Paths.get(file)))
		{
			String[] w = line.trim().split("[,\\s]+");
			// A line needs x, y and at least one offset-velocity pair, so it needs four or more
			// fields. Lines beginning with # are skipped.
			if (w.length < 4 || w[0].startsWith("#"))
				continue;
			Function f = new Function();
			f.x = Double.parseDouble(w[0]);
			f.y = Double.parseDouble(w[1]);
			// An odd final field is dropped.
			int n = (w.length - 2) / 2;
			f.offsets = new double[n];
			f.velocities = new double[n];
			for (int i = 0; i < n; i++)
			{
				f.offsets[i] = Double.parseDouble(w[2 + 2 * i]);
				f.velocities[i] = Double.parseDouble(w[3 + 2 * i]);
			}
			functions.add(f);
		}
	}

	public void save(String file) throws Exception
	{
		try (PrintWriter out = new PrintWriter(file))
		{
			for (Function f : functions)
			{
				// Writes the same layout that load() reads.
				StringBuilder line = new StringBuilder(f.x + " " + f.y);
				for (int i = 0; i < f.offsets.length; i++)
					line.append(' ').append(f.offsets[i]).append(' ').append(f.velocities[i]);
				out.println(line);
			}
		}
	}

	/** Selects the function nearest (x, y); true when the selection changed. */
	public boolean selectNearest(double x, double y)
	{
		Function nearest = null;
		for (Function f : functions)
			if (nearest == null || Math.hypot(f.x - x, f.y - y) < Math.hypot(nearest.x - x, nearest.y - y))
				nearest = f;
		// This compares identity, so choosing the same function again returns false.
		boolean changed = nearest != selected;
		selected = nearest;
		return changed;
	}

	/** Moves the selected function by (dx, dy). */
	public void moveBy(double dx, double dy)
	{
		if (selected == null)
			return;
		selected.x += dx;
		selected.y += dy;
	}

	/** Velocity at (x, y) for the offset; 0 without functions. */
	public double velocityAt(double x, double y, double offset)
	{
		double sum = 0.0, weights = 0.0;
		for (Function f : functions)
		{
			double d2 = (f.x - x) * (f.x - x) + (f.y - y) * (f.y - y);
			// A point closer than 0.001 m to a function uses that function alone, which avoids
			// dividing by 0.
			if (d2 < 1e-6)
				return f.velocityAt(offset);
			// Example: functions at distances 1 and 2 giving 2000 and 3000 have weights 1 and
			// 0.25, so the result is (2000 + 750) / 1.25 = 2200.
			sum += f.velocityAt(offset) / d2;
			weights += 1.0 / d2;
		}
		return weights > 0.0 ? sum / weights : 0.0;
	}

	/** The velocity against depth for the section view: the functions read with depth in place of offset. */
	public float valueAt(double x, double y, double depth)
	{
		return (float) velocityAt(x, y, depth);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		for (Function f : functions)
		{
			g.setColor(f == selected ? Color.RED : Color.BLUE);
			// Each function is drawn as a 9-pixel dot, red when selected and blue otherwise.
			g.fillOval((int) s.toScreenX(f.x) - 4, (int) s.toScreenY(f.y) - 4, 9, 9);
		}
	}
}

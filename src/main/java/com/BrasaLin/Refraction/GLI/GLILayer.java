/*
 * Keeps the map's GLI points, each owning its own GLISolution, plus a reference to the one
 * selected. setLocation() picks or creates the current point, updateSolution() solves it, and
 * paint() draws every point as a square coloured by its state. GLIModel reads the locations list
 * and each solution directly.
 */
package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/** The GLI locations of the map, each with its solution; one of them is the current location. */
public class GLILayer implements Paintable
{
	public static class Location
	{
		public double x, y, value;
		public final GLISolution solution = new GLISolution();
	}

	public final ArrayList<Location> locations = new ArrayList<>();
	protected Location current;

	/** The solution of the current location; null without one. */
	public GLISolution solution()
	{
		return current == null ? null : current.solution;
	}

	public void reset()
	{
		locations.clear();
		current = null;
	}

	/** The location within radius of (x, y) becomes the current one, else a new location there. */
	public void setLocation(double x, double y, double value, double radius)
	{
		// The nearest location within radius becomes current, and a tie keeps the earlier one;
		// otherwise a new location is appended. A reused location has its value overwritten.
		current = null;
		for (Location l : locations)
			if (Math.hypot(l.x - x, l.y - y) <= radius && (current == null || Math.hypot(l.x - x, l.y - y) < Math.hypot(current.x - x, current.y - y)))
				current = l;
		if (current == null)
		{
			current = new Location();
			current.x = x;
			current.y = y;
			locations.add(current);
		}
		current.value = value;
	}

	/** Solves the current location's picks. */
	public void updateSolution()
	{
		if (current != null)
			current.solution.solve();
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		for (Location l : locations)
		{
			// Current is red, a location with a segment of at least two picks is blue, the rest
			// are gray; each is drawn as an 8-pixel square centred on the point.
			g.setColor(l == current ? Color.RED : l.solution.hasData() ? Color.BLUE : Color.GRAY);
			g.drawRect((int) s.toScreenX(l.x) - 4, (int) s.toScreenY(l.y) - 4, 8, 8);
		}
	}
}

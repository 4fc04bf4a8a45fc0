/*
 * Holds a table and a choice of columns, which points() turns into coordinates for drawing, bounds
 * and hit tests. points() is recomputed on every call, so a changed table or column shows at the
 * next paint without further calls. paint keeps the ChartStyle it drew with in drawnStyle; idAt
 * maps points to pixels through it, so idAt finds nothing before the first paint. The canvas reads
 * legendVisible, color and legendText() to write its legend.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Points of a table: x and y from the named columns (the first two columns when none are named). With only a
 * value column named, the values are plotted against the entries of {@code values} or, without them, the row number.
 */
public class PointPaintable implements Paintable
{
	public boolean visible = true, showSymbols = true, showLines, showLabels, legendVisible = true;
	public int size = 3;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	public Color color = Color.BLACK;
	/**
	 * Holds the x positions of a value chart, by row; rows past its end fall back to the row
	 * number.
	 */
	public double[] values;
	/** Colour points by their value (its size, with colorByOffset) instead of color; autoFilter tells the table was filtered. */
	public boolean useColorScale, colorByOffset, autoFilter;

	protected Table_Abstract table;
	protected String xColumn, yColumn, valueColumn, label, name, group;
	protected ChartStyle drawnStyle;

	public void setTable(Table_Abstract table) { this.table = table; }
	public void setXColumn(String column) { xColumn = column; }
	public void setYColumn(String column) { yColumn = column; }
	public void setValueColumn(String column) { valueColumn = column; }
	/** Name in the legend. */
	public void setLabel(String label) { this.label = label; }
	/** Longer description; the legend uses it when there is no label. */
	public void setName(String name) { this.name = name; }
	/** Group the legend shows the layer under. */
	public void setGroup(String group) { this.group = group; }

	/** Back to the defaults: no table, columns or data. */
	public void reset()
	{
		table = null;
		xColumn = yColumn = valueColumn = null;
		values = null;
	}

	public String legendText() { return (group != null ? group + " " : "") + (label != null ? label : name); }

	/** The point coordinates, {x[], y[], value[] or null}; empty without a table. */
	protected double[][] points() throws Exception
	{
		if (table == null) return new double[][] { {}, {}, null };
		int n = table.row_count();
		// Naming only a value column switches to a value chart. If x or y is also named, the
		// values are still read for colours and labels, but the positions come from the x and y
		// columns.
		int vc = valueColumn == null ? -1 : table.column_indexOfColumn(valueColumn);
		double[] x = new double[n], y = new double[n], v = vc < 0 ? null : new double[n];
		boolean valueChart = vc >= 0 && xColumn == null && yColumn == null;
		// Unnamed x and y default to columns 0 and 1, so a table with no names set plots its first
		// two columns.
		int xc = xColumn == null ? 0 : table.column_indexOfColumn(xColumn);
		int yc = yColumn == null ? 1 : table.column_indexOfColumn(yColumn);
		for (int i = 0; i < n; i++)
		{
			if (v != null) v[i] = table.getDouble(i, vc);
			if (valueChart)
			{
				// Example: with values {10, 20} and three rows, x is 10, 20, 2.
				x[i] = values != null && i < values.length ? values[i] : i;
				y[i] = v[i];
			}
			else
			{
				x[i] = table.getDouble(i, xc);
				y[i] = table.getDouble(i, yc);
			}
		}
		return new double[][] { x, y, v };
	}

	/** Row of the point nearest to the world position (x,y), -1 when there are none. */
	public int findNearest(double x, double y) throws Exception
	{
		double[][] p = points();
		int best = -1;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < p[0].length; i++)
		{
			// The squared world distance is enough to compare points. Only a strictly smaller
			// distance replaces the best, so the first row wins a tie.
			double d = (p[0][i] - x) * (p[0][i] - x) + (p[1][i] - y) * (p[1][i] - y);
			if (d < bestD) { bestD = d; best = i; }
		}
		return best;
	}

	/** Row of the drawn point within a few pixels of (px,py), -1 when there is none. */
	public int idAt(int px, int py) throws Exception
	{
		if (drawnStyle == null) return -1;
		double[][] p = points();
		int row = -1;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < p[0].length; i++)
		{
			// Unlike findNearest, distance here is measured in pixels through the style of the
			// last paint, so a hit matches what is on screen.
			double dx = drawnStyle.toScreenX(p[0][i]) - px, dy = drawnStyle.toScreenY(p[1][i]) - py;
			if (dx * dx + dy * dy < bestD) { bestD = dx * dx + dy * dy; row = i; }
		}
		if (row < 0) return -1;
		// The nearest point counts only inside a square of size+3 pixels each way. With size 3, a
		// click 6 pixels off on both axes still hits, and one 7 pixels off on either axis misses.
		return Math.abs(drawnStyle.toScreenX(p[0][row]) - px) <= size + 3 && Math.abs(drawnStyle.toScreenY(p[1][row]) - py) <= size + 3 ? row : -1;
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		try
		{
			double[][] p = points();
			// A hidden layer or an empty table gives null, which computeRanges skips, so it leaves
			// the auto range alone.
			if (!visible || p[0].length == 0) return null;
			Rectangle2D.Double r = new Rectangle2D.Double(p[0][0], p[1][0], 0, 0);
			for (int i = 1; i < p[0].length; i++) r.add(p[0][i], p[1][i]);
			return r;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (!visible) return;
		double[][] p;
		try
		{
			p = points();
		}
		catch (Exception e)
		{
			// The exception is wrapped unchecked because paint cannot throw checked exceptions;
			// the canvas catches it for each layer.
			throw new IllegalStateException(e);
		}
		ChartStyle s = drawnStyle = canvas.getStyle();
		g.setColor(color);
		// vMin and vMax start inverted. When useColorScale is off or there are no values, vMax
		// stays below vMin and every point keeps color.
		double vMin = Double.MAX_VALUE, vMax = -Double.MAX_VALUE;
		for (int i = 0; useColorScale && p[2] != null && i < p[2].length; i++)
		{
			double v = colorByOffset ? Math.abs(p[2][i]) : p[2][i];
			vMin = Math.min(vMin, v);
			vMax = Math.max(vMax, v);
		}
		int lastX = 0, lastY = 0;
		for (int i = 0; i < p[0].length; i++)
		{
			if (vMax >= vMin)
				g.setColor(ColorGrid.scale(vMax > vMin ? ((colorByOffset ? Math.abs(p[2][i]) : p[2][i]) - vMin) / (vMax - vMin) : 0.5));
			int px = (int) Math.round(s.toScreenX(p[0][i])), py = (int) Math.round(s.toScreenY(p[1][i]));
			// Lines join the points in row order, starting at the previous point's pixel. The
			// first point draws no line, so the starting 0,0 is never used.
			if (showLines && i > 0) g.drawLine(lastX, lastY, px, py);
			if (showSymbols) drawSymbol(g, symbol, px, py, size);
			if (showLabels && p[2] != null) g.drawString(String.valueOf(p[2][i]), px + size + 1, py);
			lastX = px;
			lastY = py;
		}
	}

	/** Draws a symbol of half-width size centred on the pixel (x,y). */
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int size)
	{
		switch (symbol == null ? Java2D_PointSymbol.Plus : symbol)
		{
			case X:
				g.drawLine(x - size, y - size, x + size, y + size);
				g.drawLine(x - size, y + size, x + size, y - size);
				break;
			case FilledSquare:
				// Filled shapes are 2*size+1 wide so they cover x-size to x+size inclusive.
				// drawRect already outlines width+1 pixels, so the hollow square uses 2*size.
				g.fillRect(x - size, y - size, 2 * size + 1, 2 * size + 1);
				break;
			case HollowSquare:
				g.drawRect(x - size, y - size, 2 * size, 2 * size);
				break;
			case FilledOval:
				g.fillOval(x - size, y - size, 2 * size + 1, 2 * size + 1);
				break;
			default:
				g.drawLine(x - size, y, x + size, y);
				g.drawLine(x, y - size, x, y + size);
		}
	}
}

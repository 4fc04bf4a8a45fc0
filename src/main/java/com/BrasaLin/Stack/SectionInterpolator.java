/*
 * Reads picks per station from a text file and interpolates them between stations. The constructor
 * loads every line into a Trace. setSampling() sets the depth axis. getValues() then blends the
 * nearest picked stations on each side, and each station interpolates along depth through
 * Trace.valueAt(). Problems while reading are reported to ExceptionMonitor rather than thrown, so
 * reading stops at the first bad line. paint() draws every pick as a small cross.
 */
package com.BrasaLin.Stack;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Picked values along a line's stations, read from a file of one picked station a line: station index,
 * then depth value pairs. getValues() samples a station on the depth axis set by setSampling(), linear
 * between the picks of the nearest picked stations on either side. Painted, it marks each pick's depth
 * at its station (x = station index, y = depth, as the line's ColorGrid).
 */
public class SectionInterpolator implements Paintable
{
	protected final ArrayList<Trace> traces = new ArrayList<>();
	protected final int pointCount;
	/**
	 * These values are 0 until setSampling() runs, and until then getValues() returns an empty
	 * array.
	 */
	protected float start, spacing;
	protected int count;

	public SectionInterpolator(String path, int pointCount, SeismicLine line)
	{
		this.pointCount = pointCount;
		try
		{
			if (Files.exists(Paths.get(path)))
				for (String s : Files.readAllLines(Paths.get(path)))
				{
					String[] w = s.trim().split("[,\\s]+");
					// A blank line trims and splits into one empty field, so it is skipped.
					if (w[0].isEmpty())
						continue;
					Trace t = new Trace();
					t.position = Integer.parseInt(w[0]);
					// Fields after the station index are read in pairs, and an odd final field is
					// ignored. Trace.valueAt() walks the picks in file order, so each line must
					// list them in rising depth.
					for (int i = 1; i + 1 < w.length; i += 2)
						t.picks.add(new double[] { Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]) });
					traces.add(t);
				}
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	public int getTraceCount() { return traces.size(); }

	public Trace getTrace(int index) { return traces.get(index); }

	/** Number of traces with picks. */
	public int getValidTraceCount()
	{
		int n = 0;
		for (Trace t : traces)
			if (t.getPickCount() > 0)
				n++;
		return n;
	}

	public void setSampling(float start, float spacing, int count)
	{
		this.start = start;
		this.spacing = spacing;
		this.count = count;
	}

	/** The values of station s at the sampling depths (NaN without picked stations). */
	public float[] getValues(int s)
	{
		Trace left = null, right = null;
		for (Trace t : traces)
			if (t.getPickCount() > 0)
			{
				// left is the nearest picked station at or before s, and right is the nearest at
				// or after s. Stations without picks are ignored.
				if (t.position <= s && (left == null || t.position > left.position))
					left = t;
				if (t.position >= s && (right == null || t.position < right.position))
					right = t;
			}
		// A negative count gives an empty array.
		float[] values = new float[Math.max(0, count)];
		for (int k = 0; k < values.length; k++)
		{
			double depth = start + k * spacing;
			if (left == null && right == null)
				values[k] = Float.NaN;
			else if (left == null || right == null || left == right)
				values[k] = (float) (left != null ? left : right).valueAt(depth);
			else
			{
				// Example: left at station 10, right at 20, s = 14 gives f = 0.4, so each value is
				// 0.6 times left's plus 0.4 times right's.
				double f = (s - left.position) / (double) (right.position - left.position);
				values[k] = (float) ((1 - f) * left.valueAt(depth) + f * right.valueAt(depth));
			}
		}
		return values;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle style = canvas.getStyle();
		g.setColor(Color.BLACK);
		for (Trace t : traces)
			for (double[] p : t.picks)
			{
				// Each pick is drawn at x = station and y = its depth p[0], as a cross six pixels
				// wide.
				int x = (int) Math.round(style.toScreenX(t.position)), y = (int) Math.round(style.toScreenY(p[0]));
				g.drawLine(x - 3, y, x + 3, y);
				g.drawLine(x, y - 3, x, y + 3);
			}
	}
}

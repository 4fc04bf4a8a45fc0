/*
 * Holds one gather's picks and the polyline drawn from them. The expected order is prepare() to
 * sort the picks by offset, then draw() to build the line, then paint(). paint() uses only the
 * line from the last draw(), so changes to the picks or to the shift settings show only after
 * draw() is called again.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;

/**
 * The picks of one gather of the interactive tomography model: (offset m, time ms) pairs, drawn as a
 * line; with shiftEnabled the times are reduced by offset / shiftValue (linear moveout, m/s).
 */
public class ModelLayer implements Paintable
{
	public boolean visible = true, shiftEnabled;
	public double shiftValue = 3000.0;
	public Color color = Color.RED;
	/** Picks as {offset, time}. */
	public final ArrayList<double[]> picks = new ArrayList<>();
	/**
	 * The last line built by draw(); empty until then, so nothing is painted.
	 */
	protected double[][] line = new double[0][];

	/** Sorts the picks by offset. */
	public void prepare()
	{
		picks.sort((a, b) -> Double.compare(a[0], b[0]));
	}

	/** Builds the line drawn: the picks, with the moveout removed when shiftEnabled. */
	public void draw()
	{
		line = new double[picks.size()][];
		for (int i = 0; i < line.length; i++)
		{
			double[] p = picks.get(i);
			// The moveout removed is 1000·|offset|/shiftValue: offset 1500 at 600 with shiftValue
			// 3000 becomes 600 − 500 = 100. A shiftValue of 0 or below leaves the times as they
			// are.
			line[i] = new double[] { p[0], shiftEnabled && shiftValue > 0.0 ? p[1] - 1000.0 * Math.abs(p[0]) / shiftValue : p[1] };
		}
	}

	public boolean isDrawable()
	{
		// At least two points are needed for a line.
		return visible && line.length >= 2;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (!isDrawable())
			return;
		ChartStyle s = canvas.getStyle();
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < line.length; i++)
			if (i == 0)
				path.moveTo(s.toScreenX(line[i][0]), s.toScreenY(line[i][1]));
			else
				path.lineTo(s.toScreenX(line[i][0]), s.toScreenY(line[i][1]));
		g.setColor(color);
		g.draw(path);
	}
}

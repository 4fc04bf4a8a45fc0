/*
 * Builds and draws one section of a delay-time model along a map line. compute projects each
 * refractor's stations onto the line and keeps those within its length and half width. It stores
 * the kept stations as {distance along, refractor elevation} pairs sorted by distance in sections.
 * paint draws the datum as a horizontal line and one polyline per refractor, within the box from
 * worldBounds. When the owning StepDisplay has auto-advance on, a finished compute selects this
 * step's tab.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

/**
 * A section of a delay-time model along a line on the map: for each refractor, the elevation under the
 * stations (shots and receivers with delay times) within the half width of the line, by their distance
 * along it; optionally smoothed with a 3-point mean. Drawn as the datum and one line a refractor.
 */
public class ModelStep implements Paintable
{
	public double startX, startY, endX, endY;
	/** Per refractor, the {distance, elevation} points in distance order. */
	public final ArrayList<ArrayList<double[]>> sections = new ArrayList<>();
	protected double datum;
	protected StepDisplay display;

	public void compute(DelayTimeModel model, double x0, double y0, double x1, double y1, boolean smooth, double halfWidth)
	{
		startX = x0; startY = y0; endX = x1; endY = y1;
		// Old sections are cleared first, so a null model or a zero-length line leaves the list
		// empty; worldBounds then returns null and paint draws nothing.
		sections.clear();
		if (model == null)
			return;
		datum = model.elevation();
		double length = Math.hypot(x1 - x0, y1 - y0);
		if (length <= 0.0)
			return;
		// ux, uy is the unit vector along the line. along is the dot product with it and across is
		// the signed distance from the line. For example, line (0,0)-(10,0) and station (4,3) give
		// along 4 and across 3.
		double ux = (x1 - x0) / length, uy = (y1 - y0) / length;
		DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
		for (int k = 1; k <= model.layerCount(); k++)
		{
			ArrayList<double[]> points = new ArrayList<>();
			ArrayList<double[]> stations = c.stationDelays(k, true);
			stations.addAll(c.stationDelays(k, false));
			for (double[] s : stations)
			{
				double along = (s[0] - x0) * ux + (s[1] - y0) * uy, across = -(s[0] - x0) * uy + (s[1] - y0) * ux;
				if (along >= 0.0 && along <= length && Math.abs(across) <= halfWidth)
					points.add(new double[] { along, model.refractorElevation(k, s[2]) });
			}
			points.sort((a, b) -> Double.compare(a[0], b[0]));
			if (smooth)
			{
				double[] e = new double[points.size()];
				for (int i = 0; i < e.length; i++)
					e[i] = (points.get(Math.max(0, i - 1))[1] + points.get(i)[1] + points.get(Math.min(e.length - 1, i + 1))[1]) / 3.0;
				for (int i = 0; i < e.length; i++)
					points.get(i)[1] = e[i];
			}
			sections.add(points);
		}
		if (display != null && display.autoAdvance)
			display.setSelectedIndex(display.steps.indexOf(this));
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		Rectangle2D b = worldBounds(mode);
		if (b == null)
			return;
		g.setColor(Color.GREEN.darker());
		g.drawLine((int) s.toScreenX(b.getMinX()), (int) s.toScreenY(datum), (int) s.toScreenX(b.getMaxX()), (int) s.toScreenY(datum));
		// Refractors beyond the fourth reuse these colours in turn.
		Color[] colors = { Color.BLUE, Color.RED, Color.MAGENTA, Color.ORANGE };
		for (int k = 0; k < sections.size(); k++)
		{
			Path2D.Double path = new Path2D.Double();
			for (double[] p : sections.get(k))
				if (path.getCurrentPoint() == null)
					path.moveTo(s.toScreenX(p[0]), s.toScreenY(p[1]));
				else
					path.lineTo(s.toScreenX(p[0]), s.toScreenY(p[1]));
			g.setColor(colors[k % colors.length]);
			g.draw(path);
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		Rectangle2D.Double b = null;
		for (ArrayList<double[]> section : sections)
			for (double[] p : section)
				if (b == null)
					b = new Rectangle2D.Double(p[0], Math.min(p[1], datum), 0.0, Math.abs(p[1] - datum));
				else
					b.add(p[0], p[1]);
		return b;
	}
}

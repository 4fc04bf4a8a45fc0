/*
 * Keeps the picks as a list of segments of {x, y} pairs, edits them from mouse clicks and paints
 * them itself. The canvas draws it over its layers on each repaint, so mouseClicked only needs to
 * repaint the component. After each broadcast, listeners read changed and showStatus and call
 * pick() to copy the segments into a ModelLayer or a GLISolution.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.GLI.GLISolution;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Picks on a gather (x the trace's offset in m, y the time in ms), in segments: a left click adds a pick to the current
 * segment, a shift-click starts a new segment, a right click removes the nearest pick, each reported with showStatus
 * set; a double click asks for the picks to be applied (changed). With shiftEnabled the layers it fills remove a
 * linear moveout of shiftValue m/s.
 */
public class PickEventHandler extends CanvasEventHandler implements Paintable
{
	public boolean changed, showStatus, shiftEnabled;
	public double shiftValue = 3000.0;
	protected ArrayList<ArrayList<double[]>> segments = new ArrayList<ArrayList<double[]>>();

	/** Valid with at least one segment and two picks in every segment. */
	public boolean isValid()
	{
		// An empty segment list is invalid too. A segment never stays empty, because removing its
		// last pick removes the segment.
		for (ArrayList<double[]> s : segments)
			if (s.size() < 2) return false;
		return !segments.isEmpty();
	}

	public String getErrorMessage() { return isValid() ? "" : "Every segment needs at least two picks"; }

	/** Number of segments picked. */
	public double getValue() { return segments.size(); }

	public void clear()
	{
		segments.clear();
		changed = false;
	}

	/** Gives the picks, as one line, and the moveout setting to the layer (for a preview too). */
	public void pick(ModelLayer layer, boolean preview)
	{
		// Copies each pick array, so later edits here leave the layer's picks unchanged; the
		// segment boundaries are lost.
		layer.picks.clear();
		for (ArrayList<double[]> s : segments)
			for (double[] p : s) layer.picks.add(p.clone());
		layer.shiftEnabled = shiftEnabled;
		layer.shiftValue = shiftValue;
	}

	/** Gives the segments and the moveout setting to the solution (for a preview too). */
	public void pick(GLISolution solution, boolean preview)
	{
		solution.segments.clear();
		for (ArrayList<double[]> s : segments)
		{
			ArrayList<double[]> copy = new ArrayList<double[]>();
			for (double[] p : s) copy.add(p.clone());
			solution.segments.add(copy);
		}
		// The same two settings fill the solution's smoothing fields: shiftEnabled sets
		// smoothEnabled, and shiftValue becomes smoothRadius.
		solution.smoothEnabled = shiftEnabled;
		solution.smoothRadius = shiftValue;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		double x = worldX(e), y = worldY(e);
		changed = false;
		showStatus = true;
		// A double click first arrives as a single click, which adds a pick at that spot before
		// changed is set.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2)
		{
			changed = true;
			showStatus = false;
		}
		else if (e.getButton() == MouseEvent.BUTTON1)
		{
			// A new segment starts at the first pick or on a shift-click; otherwise the pick goes
			// to the end of the last segment.
			if (segments.isEmpty() || e.isShiftDown()) segments.add(new ArrayList<double[]>());
			segments.get(segments.size() - 1).add(new double[] { x, y });
		}
		else if (e.getButton() == MouseEvent.BUTTON3 && !segments.isEmpty())
		{
			ArrayList<double[]> in = null;
			double[] nearest = null;
			for (ArrayList<double[]> s : segments)
				for (double[] p : s)
					if (nearest == null || Math.hypot(p[0] - x, p[1] - y) < Math.hypot(nearest[0] - x, nearest[1] - y))
					{
						nearest = p;
						in = s;
					}
			in.remove(nearest);
			if (in.isEmpty()) segments.remove(in);
		}
		else
			return;
		e.getComponent().repaint();
		broadcast();
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		g.setColor(Color.MAGENTA);
		for (ArrayList<double[]> segment : segments)
			for (double[] p : segment)
				g.drawRect((int) s.toScreenX(p[0]) - 3, (int) s.toScreenY(p[1]) - 3, 6, 6);
	}
}

/*
 * Reads the manager's locations and its cmpX/cmpY on every call. worldBounds spans all locations
 * and is null when there are none, so the canvas then leaves this layer out of the auto range.
 * paint draws each location as a 5-pixel dot, then rings the selected position.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** The locations of the sparse CMP gathers on a map, the selected one (cmpX, cmpY) marked in red. */
public class SparseCmpPaintable implements Paintable
{
	protected SparseCmpGatherManager manager;

	public SparseCmpPaintable(SparseCmpGatherManager manager)
	{
		this.manager = manager;
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		Rectangle2D.Double r = null;
		for (Point2D.Double p : manager.locations)
			if (r == null) r = new Rectangle2D.Double(p.x, p.y, 0, 0);
			else r.add(p);
		return r;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		g.setColor(Color.DARK_GRAY);
		for (Point2D.Double p : manager.locations)
			g.fillOval((int) Math.round(s.toScreenX(p.x)) - 2, (int) Math.round(s.toScreenY(p.y)) - 2, 5, 5);
		// With no gathers the red ring is skipped; cmpX and cmpY are not checked against the
		// locations.
		if (manager.locations.isEmpty()) return;
		g.setColor(Color.RED);
		g.drawOval((int) Math.round(s.toScreenX(manager.cmpX)) - 5, (int) Math.round(s.toScreenY(manager.cmpY)) - 5, 10, 10);
	}
}

/*
 * Builds a polyline of world points from left clicks, repainting and broadcasting after every
 * click; listeners read the points through pointCount, pointX and pointY. The dragging and
 * finished flags carry the state: a single click adds a point while dragging, and a double click
 * ends the polygon but keeps its points. paint draws the segments only while dragging.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Draws a polygon point by point while active: each left click adds a world point and is reported with dragging set;
 * a double click ends it, reported with finished set. The next click starts a new polygon.
 */
public class PolygonEditHandler extends CanvasEventHandler implements Paintable
{
	public boolean active = true, dragging, finished;
	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public int pointCount() { return points.size(); }
	public double pointX(int i) { return points.get(i)[0]; }
	public double pointY(int i) { return points.get(i)[1]; }

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (!active || e.getButton() != MouseEvent.BUTTON1) return;
		// A click after a finished polygon, or with none in progress, starts over, so the first
		// single click after a double click clears the old points before adding its own.
		if (finished || !dragging)
		{
			points.clear();
			finished = false;
		}
		if (e.getClickCount() >= 2)
		{
			dragging = false;
			finished = true;
		}
		else
		{
			points.add(new double[] { worldX(e), worldY(e) });
			dragging = true;
		}
		e.getComponent().repaint();
		broadcast();
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (!dragging) return;
		ChartStyle s = canvas.getStyle();
		g.setColor(Color.RED);
		for (int i = 1; i < points.size(); i++)
			g.drawLine((int) s.toScreenX(pointX(i - 1)), (int) s.toScreenY(pointY(i - 1)), (int) s.toScreenX(pointX(i)), (int) s.toScreenY(pointY(i)));
	}
}

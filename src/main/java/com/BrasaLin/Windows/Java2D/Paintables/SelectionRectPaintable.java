/*
 * Outlines the rectangle between minX/minY and maxX/maxY in screen space. minX alone signals that
 * a selection exists: its starting value -99999 is below -9999, so nothing is drawn until it is
 * set.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/** A selected rectangle between two world corners (min below -9999 means nothing is selected). */
public class SelectionRectPaintable implements Paintable
{
	public double minX = -99999, minY = -99999, maxX = -99999, maxY = -99999;
	public boolean dashed = true, visible;
	public int lineWidth = 1;
	public Color color = Color.RED;

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (!visible || minX < -9999) return;
		ChartStyle s = canvas.getStyle();
		double x0 = s.toScreenX(minX), x1 = s.toScreenX(maxX), y0 = s.toScreenY(minY), y1 = s.toScreenY(maxY);
		g.setColor(color);
		g.setStroke(dashed ? new BasicStroke(Math.max(1, lineWidth), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f)
				: new BasicStroke(Math.max(1, lineWidth)));
		// The corners may come in either order and the y axis may flip on screen, so the top left
		// is the smaller pixel and the size is the absolute difference.
		g.drawRect((int) Math.round(Math.min(x0, x1)), (int) Math.round(Math.min(y0, y1)),
				(int) Math.round(Math.abs(x1 - x0)), (int) Math.round(Math.abs(y1 - y0)));
	}
}

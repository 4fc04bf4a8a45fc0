/*
 * Draws light grey lines across the whole plot at the ticks ChartStyle.ticks gives for the style's
 * current limits and the steps xStep and yStep: vertical lines for x values, horizontal lines for
 * y values.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Graphics2D;

/** Grid lines at the axis ticks of a canvas. */
public class PlotGrid implements Paintable
{
	public boolean horizontal = true;
	public boolean vertical = true;

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		g.setColor(Color.LIGHT_GRAY);
		if (vertical)
			for (double x : ChartStyle.ticks(s.xMin, s.xMax, s.xStep))
			{
				int px = (int) Math.round(s.toScreenX(x));
				g.drawLine(px, 0, px, s.height);
			}
		if (horizontal)
			for (double y : ChartStyle.ticks(s.yMin, s.yMax, s.yStep))
			{
				int py = (int) Math.round(s.toScreenY(y));
				g.drawLine(0, py, s.width, py);
			}
	}
}

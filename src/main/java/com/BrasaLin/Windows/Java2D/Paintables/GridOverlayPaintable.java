/*
 * Draws in screen pixels across the current clip width, converting only the y values through the
 * canvas' style. The first line is blue and the second a darker green.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

/** Up to two guide lines across the plot, each from its start value at the left edge to its end value at the right edge. */
public class GridOverlayPaintable implements Paintable
{
	public boolean firstLineEnabled, secondLineEnabled;
	public double firstLineStart, firstLineEnd, secondLineStart, secondLineEnd;

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		// The lines run from pixel 0 to the clip width, so their ends follow the visible area, not
		// world x.
		int w = g.getClipBounds().width;
		g.setColor(Color.BLUE);
		if (firstLineEnabled)
			g.drawLine(0, (int) Math.round(s.toScreenY(firstLineStart)), w, (int) Math.round(s.toScreenY(firstLineEnd)));
		g.setColor(Color.GREEN.darker());
		if (secondLineEnabled)
			g.drawLine(0, (int) Math.round(s.toScreenY(secondLineStart)), w, (int) Math.round(s.toScreenY(secondLineEnd)));
	}
}

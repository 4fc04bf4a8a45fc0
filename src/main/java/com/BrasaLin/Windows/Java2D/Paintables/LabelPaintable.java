/*
 * Writes tick values over the plot area. For each axis, the world range covered by the clip
 * rectangle goes through ChartStyle.ticks with a step of 0, each value is formatted by
 * TopPlotRenderer.label, and it is placed at the tick's screen position.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.TopPlotRenderer;

import java.awt.Color;
import java.awt.Graphics2D;

/** Tick values written inside the plot: x values along the top edge, y values along the left edge. */
public class LabelPaintable implements Paintable
{
	public boolean showXLabels = true, showYLabels = true;

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		// The pixel size comes from the clip rectangle; the canvas sets the clip to its whole
		// image before it calls paint.
		int w = g.getClipBounds().width, h = g.getClipBounds().height;
		g.setColor(Color.DARK_GRAY);
		int ascent = g.getFontMetrics().getAscent();
		if (showXLabels)
			for (double t : ChartStyle.ticks(s.toWorldX(0), s.toWorldX(w), 0))
				g.drawString(TopPlotRenderer.label(t), (int) Math.round(s.toScreenX(t)) + 2, ascent);
		if (showYLabels)
			for (double t : ChartStyle.ticks(s.toWorldY(0), s.toWorldY(h), 0))
				g.drawString(TopPlotRenderer.label(t), 2, (int) Math.round(s.toScreenY(t)) - 2);
	}
}

/*
 * render draws a standalone axis image for a value range; label() formats the tick values and is
 * also used by LabelPaintable.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Draws a horizontal axis strip: min at the left edge, max at the right, ticks hanging from the bottom line. */
public class TopPlotRenderer
{
	public BufferedImage render(int width, int height, double min, double max)
	{
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.drawLine(0, height - 1, width, height - 1);
		for (double t : ChartStyle.ticks(min, max, 0))
		{
			// Ticks map linearly to pixels: with min 0, max 100 and width 200, a tick at 50 lands
			// on x = 100.
			int x = (int) Math.round((t - min) / (max - min) * width);
			g.drawLine(x, height - 6, x, height - 1);
			String label = label(t);
			int w = g.getFontMetrics().stringWidth(label);
			// Each label is centred on its tick but clamped so it starts at or after 0 and ends at
			// or before the right edge.
			g.drawString(label, Math.max(0, Math.min(width - w, x - w / 2)), height - 8);
		}
		g.dispose();
		return image;
	}

	/** Tick label: whole numbers without decimals. */
	public static String label(double v)
	{
		// Whole values smaller than 1e12 in size print as integers (2500.0 gives 2500); other
		// values use four significant digits (0.125 gives 0.1250).
		return v == Math.rint(v) && Math.abs(v) < 1e12 ? Long.toString((long) v) : String.format("%.4g", v);
	}
}

/*
 * Renders the strip into a new ARGB image at least one pixel each way. Tick values come from
 * ChartStyle.ticks and labels from TopPlotRenderer.label.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Draws a vertical axis strip: min at the top edge, max at the bottom, ticks against the right line. */
public class LeftPlotRenderer
{
	public BufferedImage render(int width, int height, double min, double max)
	{
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.drawLine(width - 1, 0, width - 1, height);
		int ascent = g.getFontMetrics().getAscent();
		for (double t : ChartStyle.ticks(min, max, 0))
		{
			// Maps a tick linearly from min at row 0 to max at row height: with min 0, max 100 and
			// height 200, the tick at 25 lands on row 50.
			int y = (int) Math.round((t - min) / (max - min) * height);
			g.drawLine(width - 6, y, width - 1, y);
			String label = TopPlotRenderer.label(t);
			int w = g.getFontMetrics().stringWidth(label);
			g.drawString(label, Math.max(0, width - 8 - w), Math.max(ascent, Math.min(height, y + ascent / 2)));
		}
		g.dispose();
		return image;
	}
}

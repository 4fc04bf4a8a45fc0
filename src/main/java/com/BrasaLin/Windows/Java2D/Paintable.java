package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Something a {@link PlotCanvas} draws as one of its layers. The int a caller adds the object with
 * (layer order, or a drawing mode such as RefractionModel.PaintMode) is handed back as {@code mode}.
 */
public interface Paintable
{
	/** Draws in world coordinates: the canvas' style converts them to pixels. */
	void paint(Graphics2D g, PlotCanvas canvas, int mode);

	/** World extent of the data, used when the canvas fits its view; null when it has none. */
	default Rectangle2D worldBounds(int mode) { return null; }
}

/*
 * Stores values per column and sample. On each paint it finds their range, colours one image pixel
 * per cell, and stretches the image over the world rectangle that worldBounds reports.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Values on a grid of columns (x = column number) by samples (y = start + sample * step), drawn as cells
 * coloured from blue (smallest value) to red (largest).
 */
public class ColorGrid implements Paintable
{
	protected float[][] values;
	protected double start = 0, step = 1;

	public ColorGrid(int columns, int samples)
	{
		values = new float[columns][samples];
	}

	public void set(int column, int sample, float value)
	{
		values[column][sample] = value;
	}

	/** Vertical position of the first sample and the distance between samples. */
	public void setAxis(double start, double step)
	{
		this.start = start;
		this.step = step;
	}

	/** Colour of t in [0,1] on the blue-to-red scale. */
	public static Color scale(double t)
	{
		// NaN maps to 0 and values outside [0,1] are clamped. The hue runs from 0.66 at t=0 down
		// to 0 at t=1, so t=0.5 gives hue 0.33.
		t = Math.max(0, Math.min(1, Double.isNaN(t) ? 0 : t));
		return Color.getHSBColor((float) (0.66 * (1 - t)), 1f, 1f);
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		if (values.length == 0 || values[0].length == 0) return null;
		// Cells are centred on their column number and sample position, so the extent starts half
		// a cell early. For example, 4 columns and 10 samples from start 0 with step 2 span x
		// -0.5..3.5 and y -1..19.
		return new Rectangle2D.Double(-0.5, start - step / 2, values.length, values[0].length * step);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		int nx = values.length, ns = nx == 0 ? 0 : values[0].length;
		if (ns == 0) return;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float[] column : values)
			for (float v : column) { if (v < min) min = v; if (v > max) max = v; }
		BufferedImage image = new BufferedImage(nx, ns, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ns; j++)
				image.setRGB(i, j, scale(max > min ? (values[i][j] - min) / (max - min) : 0.5).getRGB());
		ChartStyle s = canvas.getStyle();
		g.drawImage(image, (int) Math.round(s.toScreenX(-0.5)), (int) Math.round(s.toScreenY(start - step / 2)),
				(int) Math.round(s.toScreenX(nx - 0.5)), (int) Math.round(s.toScreenY(start + (ns - 0.5) * step)), 0, 0, nx, ns, null);
	}
}

/*
 * Keeps the axis ranges, plot size and map style of a canvas and derives from them a linear
 * world-to-pixel mapping: scaleX and scaleY are pixels per world unit, and offsetX and offsetY
 * center a Basemap plot. Every setter that changes a range, the size or the style calls
 * updateScale, so the conversions always match the current state. zoom and pan change the ranges
 * directly, and ticks is a free helper for axis labels.
 */
package com.BrasaLin.Windows.Java2D;

import java.util.ArrayList;

/**
 * Axis ranges, plot size and map style of a canvas, and the world/screen conversion they give.
 * Normal: x right, y up. Inverted: y grows downward (sections, gathers). Basemap: y up, one scale on both axes.
 */
public class ChartStyle
{
	public enum MapStyle { Normal, Basemap, Inverted }

	protected MapStyle mapStyle = MapStyle.Normal;
	protected double xMin = 0, xMax = 1, yMin = 0, yMax = 1, xStep = 0, yStep = 0;
	/** An axis that was not given a range follows the data of the canvas. */
	protected boolean xAuto = true, yAuto = true;
	protected int width = 300, height = 300;
	/**
	 * Pixels per world unit and pixel offsets, valid only after updateScale.
	 */
	protected double scaleX = 300, scaleY = 300, offsetX = 0, offsetY = 0;

	public void setMapStyle(MapStyle style)
	{
		mapStyle = style;
		updateScale();
	}

	public void setXRange(double min, double max) { setXRange(min, max, 0.0); }
	public void setYRange(double min, double max) { setYRange(min, max, 0.0); }

	/** Fixed range with a tick step (0: chosen from the range). */
	public void setXRange(double min, double max, double step)
	{
		xMin = min; xMax = max; xStep = step; xAuto = false;
		updateScale();
	}

	public void setYRange(double min, double max, double step)
	{
		yMin = min; yMax = max; yStep = step; yAuto = false;
		updateScale();
	}

	/** Range that, when automatic, follows the data instead. */
	public void setXRange(double min, double max, boolean automatic)
	{
		setXRange(min, max, 0.0);
		xAuto = automatic;
	}

	public void setYRange(double min, double max, boolean automatic)
	{
		setYRange(min, max, 0.0);
		yAuto = automatic;
	}

	public void setPlotSize(int w, int h)
	{
		width = Math.max(1, w);
		height = Math.max(1, h);
		updateScale();
	}

	/** Recomputes the pixel scale from the ranges, plot size and map style. */
	public void updateScale()
	{
		// A zero-width range counts as width 1, so the scale never divides by zero.
		double dx = (xMax - xMin) != 0 ? xMax - xMin : 1;
		double dy = (yMax - yMin) != 0 ? yMax - yMin : 1;
		scaleX = width / dx;
		scaleY = height / dy;
		offsetX = 0;
		offsetY = 0;
		if (mapStyle == MapStyle.Basemap)
		{
			// Basemap uses the smaller scale on both axes and centers the rest: a 300x200 plot of
			// x 0..10 and y 0..5 gives scales 30 and 40, then 30 for both, with offsetX 0 and
			// offsetY (200-150)/2 = 25.
			double s = Math.min(Math.abs(scaleX), Math.abs(scaleY));
			// signum keeps the direction of a reversed range (min above max).
			scaleX = Math.signum(scaleX) * s;
			scaleY = Math.signum(scaleY) * s;
			offsetX = (width - dx * scaleX) / 2;
			offsetY = (height - dy * scaleY) / 2;
		}
	}

	public double toScreenX(double x) { return offsetX + (x - xMin) * scaleX; }

	public double toScreenY(double y)
	{
		if (mapStyle == MapStyle.Inverted)
			return offsetY + (y - yMin) * scaleY;
		// In Normal and Basemap pixel y grows downward while world y grows up, so yMin maps to the
		// bottom, height - offsetY.
		return height - offsetY - (y - yMin) * scaleY;
	}

	public double toWorldX(double px) { return xMin + (px - offsetX) / scaleX; }

	public double toWorldY(double py)
	{
		if (mapStyle == MapStyle.Inverted)
			return yMin + (py - offsetY) / scaleY;
		// This inverts toScreenY exactly for each style.
		return yMin + (height - offsetY - py) / scaleY;
	}

	/** Zooms by factor about the world point (x,y), which stays at its pixel. */
	public void zoom(double factor, double x, double y, boolean inX, boolean inY)
	{
		// The distance of each bound from the fixed point is divided by factor: zooming 0..10 by 2
		// about 5 gives 2.5..7.5.
		if (inX) { xMin = x + (xMin - x) / factor; xMax = x + (xMax - x) / factor; xAuto = false; }
		if (inY) { yMin = y + (yMin - y) / factor; yMax = y + (yMax - y) / factor; yAuto = false; }
		updateScale();
	}

	/** Moves the view so that the content follows a drag of (dx,dy) pixels. */
	public void pan(double dx, double dy)
	{
		// The drag is turned into world units; in the non-inverted styles pixel y is opposite
		// world y, so dy changes sign.
		double wx = dx / scaleX, wy = (mapStyle == MapStyle.Inverted ? dy : -dy) / scaleY;
		xMin -= wx; xMax -= wx; yMin -= wy; yMax -= wy;
		xAuto = false; yAuto = false;
		updateScale();
	}

	public double horizontalMinimum() { return xMin; }
	public double horizontalMaximum() { return xMax; }
	public double verticalMinimum() { return yMin; }
	public double verticalMaximum() { return yMax; }

	/** Tick values in [min,max] at step, or at a round step giving about 8 ticks when step is 0. */
	public static ArrayList<Double> ticks(double min, double max, double step)
	{
		ArrayList<Double> out = new ArrayList<Double>();
		double lo = Math.min(min, max), hi = Math.max(min, max);
		// An empty or non-finite span, or a NaN bound, gives no ticks.
		if (!(hi > lo) || Double.isInfinite(hi - lo)) return out;
		// A missing step, or one that would give more than 200 ticks, is replaced by a round 1, 2,
		// 5 or 10 times a power of ten.
		if (!(step > 0) || (hi - lo) / step > 200)
		{
			double raw = (hi - lo) / 8, p = Math.pow(10, Math.floor(Math.log10(raw)));
			// For 0..100, raw is 12.5, p is 10 and raw/p is 1.25, so the step is 10 and the ticks
			// are 0, 10, ..., 100.
			step = raw / p < 1.5 ? p : raw / p < 3.5 ? 2 * p : raw / p < 7.5 ? 5 * p : 10 * p;
		}
		// The small tolerance keeps hi when rounding in the sums falls just short of it.
		for (double t = Math.ceil(lo / step) * step; t <= hi + step * 1e-9; t += step)
			out.add(Math.abs(t) < step * 1e-9 ? 0.0 : t);
		return out;
	}
}

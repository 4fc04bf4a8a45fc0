/*
 * Estimates a value at any point from the scattered samples set by setPoints, scanning every
 * sample on each call; configure and enabled choose between weighted averaging and nearest-sample
 * lookup.
 */
package com.BrasaLin.Math;

/**
 * Value of a surface known at scattered points: inverse-distance weighted mean of the points within the search
 * radius, weights 1/(d² + s²) (squared) or 1/(d + s), s being the smoothing distance. Disabled, or with no point
 * in the radius, it gives the nearest point's value.
 */
public class SurfaceInterpolator
{
	public boolean enabled;

	protected double[] x = {}, y = {}, v = {};
	protected double radius = Double.MAX_VALUE, smoothing = 1.0;
	protected boolean squared = true;

	public void setPoints(double[] x, double[] y, double[] values)
	{
		// The arrays are kept as given, not copied, so later changes by the caller show in the
		// results.
		this.x = x; this.y = y; this.v = values;
	}

	public void configure(double radius, double smoothing, boolean squared)
	{
		this.radius = radius;
		this.smoothing = smoothing;
		this.squared = squared;
	}

	public float interpolate(double px, double py)
	{
		double sum = 0, wsum = 0, nearest = Double.MAX_VALUE, nearestValue = 0;
		for (int i = 0; i < v.length; i++)
		{
			double d = Math.hypot(x[i] - px, y[i] - py);
			if (d < nearest) { nearest = d; nearestValue = v[i]; }
			if (!enabled || d > radius) continue;
			// With smoothing 1 and squared weights, samples at 0 and 10 get 1 and 1/101, so a
			// nearby sample dominates without an infinite weight at d = 0.
			double w = squared ? 1.0 / (d * d + smoothing * smoothing) : 1.0 / (d + smoothing);
			sum += w * v[i];
			wsum += w;
		}
		// With no samples at all the result is 0.
		return (float) (wsum > 0 ? sum / wsum : nearestValue);
	}
}

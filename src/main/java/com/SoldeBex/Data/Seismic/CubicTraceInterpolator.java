/*
 * Keeps a sampled trace by reference through prepareInput, then answers single-point or
 * regular-grid queries with Catmull-Rom cubic interpolation, giving zero outside the samples.
 * prepareInput must come first, and inputValid tells whether there is anything to interpolate.
 */
package com.SoldeBex.Data.Seismic;

/**
 * Cubic (Catmull-Rom) interpolation of regularly sampled trace values; zero outside the trace.
 */
public class CubicTraceInterpolator
{
	protected float[] input;
	protected float firstCoord;
	protected float interval;

	/** Takes the samples to interpolate, the coordinate of the first one and the sample interval. */
	public void prepareInput(float[] samples, float firstCoord, float interval)
	{
		this.input = samples;
		this.firstCoord = firstCoord;
		this.interval = interval;
	}

	public boolean inputValid()
	{
		return input != null && input.length > 1 && interval > 0.0f;
	}

	/** The interpolated value at the coordinate. */
	public float interpolate(float coord)
	{
		// Fractional sample index. For example, samples [0,1,2,3] with firstCoord 0, interval 1
		// and coord 1.5 give pos 1.5, i 1 and t 0.5, and the formula returns 1.5, so linear data
		// is reproduced.
		float pos = (coord - firstCoord) / interval;
		int i = (int) Math.floor(pos);
		if (i < 0 || i > input.length - 1)
			return 0.0f;
		// The last sample has no right neighbour, so only an exact hit on it returns a value.
		if (i == input.length - 1)
			return pos == i ? input[i] : 0.0f;
		float t = pos - i;
		// Neighbours past either end are clamped to the end samples.
		float p0 = input[Math.max(i - 1, 0)];
		float p1 = input[i];
		float p2 = input[i + 1];
		float p3 = input[Math.min(i + 2, input.length - 1)];
		return p1 + 0.5f * t * (p2 - p0 + t * (2.0f * p0 - 5.0f * p1 + 4.0f * p2 - p3 + t * (3.0f * (p1 - p2) + p3 - p0)));
	}

	/** Fills output with the values at firstCoord, firstCoord + interval, ... */
	public void interpolate(float[] output, float firstCoord, float interval)
	{
		for (int i = 0; i < output.length; i++)
			output[i] = interpolate(firstCoord + i * interval);
	}
}

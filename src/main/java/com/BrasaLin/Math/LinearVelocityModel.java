/*
 * Overrides velocityAt so LinearTransform.getTime uses a velocity that grows with distance.
 */
package com.BrasaLin.Math;

/** A line whose velocity grows linearly with distance from the start of its range, held within the range. */
public class LinearVelocityModel extends LinearTransform
{
	protected double velocity = 1500.0, gradient, start, end = Double.MAX_VALUE;

	public void setVelocity(double velocity) { this.velocity = velocity; }
	public void setGradient(double gradient) { this.gradient = gradient; }
	public void setRange(double start, double end) { this.start = start; this.end = end; }

	@Override
	public double velocityAt(double distance)
	{
		double d = Math.max(start, Math.min(end, distance));
		// Distances are clamped into the range first: velocity 1500, gradient 0.5 and start 100
		// give 1600 at 300 and 1500 at 50.
		return velocity + gradient * (d - start);
	}
}

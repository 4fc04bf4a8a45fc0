/*
 * Maps world points to signed distances and bin indices along a GridGeometry line and back;
 * subclasses supply a velocity so getTime can turn distance into travel time.
 */
package com.BrasaLin.Math;

/** Bin numbers along a 2-D line and their world locations; bin 0 is at the origin. */
public class LinearTransform extends GridGeometry
{
	/** Distance along the line of the world location's projection. */
	public double distanceOf(double x, double y)
	{
		return (x - originX) * Math.cos(angle) + (y - originY) * Math.sin(angle);
	}

	/** Bin nearest to the projection of the world location onto the line. */
	public int indexOf(double x, double y)
	{
		// Rounds to the nearest bin: with bin size 25, a distance of 37.4 gives 1 and 37.5 gives
		// 2; points behind the origin give negative indices.
		return (int) Math.round(distanceOf(x, y) / binSize);
	}

	public double xOf(int index) { return originX + index * binSize * Math.cos(angle); }
	public double yOf(int index) { return originY + index * binSize * Math.sin(angle); }

	/** Travel time in ms along the line from the origin at the velocity the model gives there (two-way when asked). */
	public float getTime(double x, double y, float frequency, boolean twoWay)
	{
		double d = Math.abs(distanceOf(x, y));
		// With the base class's infinite velocity this is 0; at 3000 units and 1500 per second it
		// is 2000 ms.
		double t = 1000.0 * d / velocityAt(d);
		return (float) (twoWay ? 2 * t : t);
	}

	/** Velocity at a distance along the line; a plain line has none. */
	public double velocityAt(double distance) { return Double.POSITIVE_INFINITY; }

	@Override
	public LinearTransform clone() { return (LinearTransform) super.clone(); }
}

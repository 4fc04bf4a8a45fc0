/*
 * Holds an azimuth range in radians and tests angles against it, either selecting inside the range
 * or, when inverted, outside it. setLimits normalizes both limits into [0, 2π), and accept
 * normalizes each azimuth the same way before comparing.
 */
package com.SoldeBex.Math;

/** Selects azimuths (radians) inside a range, or outside it when inverted. */
public class AzimuthSelector
{
	protected double minimum = 0.0;
	protected double maximum = 2.0 * Math.PI;
	protected boolean invert = false;

	public AzimuthSelector()
	{
	}

	public void setLimits(double minimum, double maximum, boolean invert)
	{
		// The span is checked before normalizing, because wrapping would map a full circle such as
		// 0 to 2π onto 0 to 0.
		boolean full = maximum - minimum >= 2.0 * Math.PI;
		this.minimum = full ? 0.0 : normalize(minimum);
		this.maximum = full ? 2.0 * Math.PI : normalize(maximum);
		this.invert = invert;
	}

	protected static double normalize(double angle)
	{
		// Java's % keeps the sign of the dividend, so -0.5 stays -0.5 here and the next line lifts
		// it to about 5.78.
		angle %= 2.0 * Math.PI;
		return angle < 0.0 ? angle + 2.0 * Math.PI : angle;
	}

	/** True when the azimuth is selected; a range whose minimum exceeds its maximum wraps through north. */
	public boolean accept(double azimuth)
	{
		double a = normalize(azimuth);
		// Example: limits 5.5 and 0.5 give minimum > maximum, so 6.0 and 0.2 are inside and 3.0 is
		// outside.
		boolean inside = minimum <= maximum ? (a >= minimum && a <= maximum) : (a >= minimum || a <= maximum);
		// Comparing the result with invert flips it only when invert is set.
		return inside != invert;
	}
}

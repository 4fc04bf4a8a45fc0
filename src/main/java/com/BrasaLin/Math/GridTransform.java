/*
 * Accumulates running sums for a least-squares line, then computeFit solves for slope and
 * intercept and transform projects points onto that line. reset must precede a new fit, since
 * addPoint only adds to the sums.
 */
package com.BrasaLin.Math;

/**
 * Least-squares line y = slope·x + intercept through added points; transform() projects a point onto the line.
 * redValue and greenValue are the fitted slope and intercept.
 */
public class GridTransform
{
	public double slope, intercept, distance, transformedX, transformedY, redValue, greenValue;

	protected double n, sx, sy, sxx, sxy;

	public void reset() { n = sx = sy = sxx = sxy = 0; }

	public void addPoint(double x, double y)
	{
		n++; sx += x; sy += y; sxx += x * x; sxy += x * y;
	}

	public void computeFit()
	{
		double d = n * sxx - sx * sx;
		// With no points or all x equal the determinant is 0 and the slope falls back to 0, giving
		// a flat line at the mean y, or at 0 with no points.
		slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
		intercept = n == 0 ? 0 : (sy - slope * sx) / n;
		redValue = slope;
		greenValue = intercept;
	}

	/** Sets transformedX/Y to the point's projection onto the line and distance to its distance from (0, intercept). */
	public void transform(double x, double y)
	{
		double s = 1 + slope * slope;
		transformedX = (x + slope * (y - intercept)) / s;
		transformedY = slope * transformedX + intercept;
		distance = transformedX * Math.sqrt(s);
	}
}

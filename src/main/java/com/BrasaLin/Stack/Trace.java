/*
 * Holds one station's picks as {depth, value} pairs and interpolates a value at any depth.
 * valueAt() walks the pairs in list order, so the list must be in rising depth.
 */
package com.BrasaLin.Stack;

import java.util.ArrayList;

/** The picks of one station of a section: {depth, value} pairs, by depth. */
public class Trace
{
	public int position;
	public final ArrayList<double[]> picks = new ArrayList<>();

	public int getPickCount()
	{
		return picks.size();
	}

	/** Value at the depth, linear between picks and constant beyond them (NaN without picks). */
	public double valueAt(double depth)
	{
		int n = picks.size();
		if (n == 0)
			return Double.NaN;
		if (depth <= picks.get(0)[0])
			return picks.get(0)[1];
		for (int i = 1; i < n; i++)
		{
			double[] a = picks.get(i - 1), b = picks.get(i);
			if (depth <= b[0])
				return a[1] + (depth - a[0]) / (b[0] - a[0]) * (b[1] - a[1]);
		}
		return picks.get(n - 1)[1];
	}
}

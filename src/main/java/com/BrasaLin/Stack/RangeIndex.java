/*
 * Reads a section's depth-axis sampling from a small text file holding three fields: count, min
 * and max. It never throws. A missing file leaves all three values at 0, and other errors are
 * reported to ExceptionMonitor.
 */
package com.BrasaLin.Stack;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The depth axis of a section, from its file "count min max" (none when the file is missing). */
public class RangeIndex
{
	protected int count;
	protected double min, max;

	public RangeIndex(String path)
	{
		try
		{
			// For a missing file the method returns before parsing, so count, min and max stay 0.
			if (!Files.exists(Paths.get(path)))
				return;
			String[] w = new String(Files.readAllBytes(Paths.get(path))).trim().split("\\s+");
			count = Integer.parseInt(w[0]);
			min = Double.parseDouble(w[1]);
			max = Double.parseDouble(w[2]);
		}
		catch (Exception e)
		{
			// If parsing fails, the fields read before the bad one keep their values and the rest
			// stay 0.
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	public int getCount() { return count; }

	public double getMin() { return min; }

	public double getMax() { return max; }
}

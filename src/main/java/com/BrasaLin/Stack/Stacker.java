/*
 * Smooths an ensemble across offsets in place. All samples and offsets are copied out first. Each
 * pass replaces every trace with a tapered, weighted mean of the traces near its offset, and the
 * next pass works on that result. After the last pass the traces are written back and each start
 * time is shifted by delta.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * Offset stack of an ensemble: each trace becomes the weighted mean of the traces whose offset
 * is within size/2 of its own; the weight is 1 within width and falls linearly to 0 at size/2.
 * The stack is repeated count times, and the stacked traces are shifted by delta ms.
 */
public class Stacker
{
	protected float delta;

	public void setDelta(double delta)
	{
		this.delta = (float) delta;
	}

	public void stack(Ensemble e, int count, float size, float width)
	{
		int offset = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET);
		int n = e.traceCount();
		// The ensemble is left unchanged if it has no offset header entry or no traces.
		if (offset < 0 || n < 1)
			return;
		float[][] samples = new float[n][];
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
		{
			samples[i] = new float[e.trace(i).data().length()];
			e.trace(i).data().copyToArray(samples[i]);
			x[i] = e.trace(i).header().getDouble(offset);
		}
		double half = 0.5 * size;
		for (int pass = 0; pass < count; pass++)
		{
			float[][] stacked = new float[n][];
			for (int i = 0; i < n; i++)
			{
				double[] sum = new double[samples[i].length];
				double weights = 0.0;
				for (int j = 0; j < n; j++)
				{
					double d = Math.abs(x[j] - x[i]);
					// A trace always includes itself, even when half is 0 or less.
					if (d >= half && j != i)
						continue;
					// Example: size 100 gives half = 50. With width 20, a neighbour 35 away gets
					// weight (50 - 35) / (50 - 20) = 0.5.
					double w = d <= width ? 1.0 : (half - d) / (half - width);
					// A shorter neighbour contributes only to the samples it has.
					for (int k = 0; k < Math.min(sum.length, samples[j].length); k++)
						sum[k] += w * samples[j][k];
					weights += w;
				}
				stacked[i] = new float[sum.length];
				for (int k = 0; k < sum.length; k++)
					stacked[i][k] = (float) (sum[k] / weights);
			}
			// The next pass smooths this pass's output.
			samples = stacked;
		}
		for (int i = 0; i < n; i++)
		{
			e.trace(i).data().insertArray(samples[i], samples[i].length);
			// The shift is applied once, after all passes, and count = 0 still applies it.
			e.trace(i).data().addShiftToFirstSampleCoord(delta);
		}
	}
}

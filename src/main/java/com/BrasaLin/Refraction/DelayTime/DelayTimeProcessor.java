/*
 * Runs outlier rejection over the calculator's gathered picks, reading its package-visible fields
 * directly, then solves once more and writes the tables as DelayTimeManager does.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.util.Iterator;

/**
 * Solves the delay times in passes: after each solution the picks of refractor firstLayer and deeper
 * whose misfit exceeds three times their layer's RMS misfit are dropped; then the tables are updated.
 */
public class DelayTimeProcessor
{
	protected static DelayTimeProcessor instance;

	public static synchronized DelayTimeProcessor getInstance()
	{
		if (instance == null) instance = new DelayTimeProcessor();
		return instance;
	}

	public void process(int passes, int firstLayer)
	{
		try
		{
			DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
			// Zero passes just solves and writes once. Removed picks stay out of the calculator
			// until they are gathered again.
			for (int pass = 0; pass < passes; pass++)
			{
				c.recalculate();
				// The arrays are sized to this solution's layers; layerAt never exceeds
				// getCount(), which is the last index.
				double[] sum = new double[c.velocities.length], count = new double[c.velocities.length];
				for (DelayTimeCalculator.Pick p : c.picks.values())
				{
					int k = c.data.layerAt(p.shot, p.offset);
					double r = misfit(c, p, k);
					sum[k] += r * r;
					count[k]++;
				}
				for (Iterator<DelayTimeCalculator.Pick> it = c.picks.values().iterator(); it.hasNext(); )
				{
					DelayTimeCalculator.Pick p = it.next();
					int k = c.data.layerAt(p.shot, p.offset);
					// Example: a layer RMS of 4 ms drops picks whose |misfit| is above 12 ms.
					// Layers shallower than firstLayer keep all their picks.
					if (k >= firstLayer && Math.abs(misfit(c, p, k)) > 3.0 * Math.sqrt(sum[k] / count[k]))
						it.remove();
				}
			}
			c.recalculate();
			c.update();
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static double misfit(DelayTimeCalculator c, DelayTimeCalculator.Pick p, int k)
	{
		// Unsolved layers give a misfit of 0, so none of their picks is dropped.
		if (c.velocities[k] <= 0.0)
			return 0.0;
		return p.time - 1000.0 * p.offset / c.velocities[k] - DelayTimeCalculator.delay(c.shotDelays, p.shot, k)
				- DelayTimeCalculator.delay(c.receiverDelays, p.receiver, k);
	}
}

/*
 * Builds a two-trace gather, with offsets 0 and 1000 m, that each hold a single spike on the
 * hyperbola for 2000 m/s and t0 = 300 ms. It then applies NormalMoveoutWorker at that velocity and
 * checks that both spikes line up at the zero-offset time.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

class NormalMoveoutWorkerTest
{
	/**
	 * Returns the index of the largest sample; the strict comparison keeps the earliest index on
	 * ties.
	 */
	static int peak(Ensemble e, int trace)
	{
		float[] s = new float[e.trace(trace).data().length()];
		e.trace(trace).data().copyToArray(s);
		int best = 0;
		for (int i = 1; i < s.length; i++)
			if (s[i] > s[best])
				best = i;
		return best;
	}

	@Test
	void flattensAHyperbolicEventOntoItsZeroOffsetTime() throws Exception
	{
		Ensemble e = new Ensemble();
		int offset = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET, DataType.Double);
		double velocity = 2000.0, t0 = 300.0;
		double[] offsets = { 0.0, 1000.0 };
		for (int t = 0; t < offsets.length; t++)
		{
			float[] s = new float[250];
			// Offset over velocity gives 1000·1000/2000 = 500 ms, so tx = √(300² + 500²) ≈ 583.1
			// ms and the spike goes at sample round(145.8) = 146.
			double tx = Math.sqrt(t0 * t0 + Math.pow(1000.0 * offsets[t] / velocity, 2));
			s[(int) Math.round(tx / 4.0)] = 1.0f;
			e.addTrace().data().insertArray(s, s.length);
			e.trace(t).data().setSampleInterval(4.0f);
			e.trace(t).header().putDouble(offset, offsets[t]);
		}
		NormalMoveoutWorker worker = new NormalMoveoutWorker();
		// velocity and maximum offset are read under one hidden key
		worker.parameters.double_put(null, velocity);
		worker.parameters.double_put("", velocity);
		worker.performWork(e);
		// 300 ms at 4 ms sampling is sample 75. The far trace may land one sample off, because of
		// rounding when the spike was placed and when it was moved.
		assertEquals(75, peak(e, 0));
		assertEquals(75, peak(e, 1), 1);
	}
}

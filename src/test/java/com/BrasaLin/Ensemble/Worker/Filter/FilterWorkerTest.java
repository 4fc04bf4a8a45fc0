/*
 * Passes a 1 s trace holding a 5 Hz and a 150 Hz sine through a FilterWorker with default settings
 * and expects only the 5 Hz sine back, to within 0.05.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class FilterWorkerTest
{
	@Test
	void theLowPassKeepsFiveHertzAndRemovesOneHundredFifty() throws Exception
	{
		int n = 500;
		float dt = 2.0f;
		float[] s = new float[n];
		for (int i = 0; i < n; i++)
			s[i] = (float) (Math.sin(2 * Math.PI * 5 * i * dt / 1000) + Math.sin(2 * Math.PI * 150 * i * dt / 1000));
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(s, n);
		e.trace(0).data().setSampleInterval(dt);
		new FilterWorker().performWork(e);
		e.trace(0).data().copyToArray(s);
		// The first and last 50 samples (100 ms each) are skipped, where the filter's edge effects
		// would exceed the tolerance.
		for (int i = 50; i < n - 50; i++)
			assertEquals(Math.sin(2 * Math.PI * 5 * i * dt / 1000), s[i], 0.05);
	}
}

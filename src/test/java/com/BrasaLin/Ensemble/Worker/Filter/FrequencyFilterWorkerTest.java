/*
 * Passes a 1 s trace holding a 20 Hz and a 100 Hz sine through a FrequencyFilterWorker with
 * default settings and expects only the 20 Hz sine back, to within 0.1.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class FrequencyFilterWorkerTest
{
	@Test
	void theBandPassKeepsTwentyHertzAndRemovesOneHundred() throws Exception
	{
		int n = 500;
		float dt = 2.0f;
		float[] s = new float[n];
		for (int i = 0; i < n; i++)
			s[i] = (float) (Math.sin(2 * Math.PI * 20 * i * dt / 1000) + Math.sin(2 * Math.PI * 100 * i * dt / 1000));
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(s, n);
		e.trace(0).data().setSampleInterval(dt);
		new FrequencyFilterWorker().performWork(e);
		e.trace(0).data().copyToArray(s);
		// 50 samples are skipped at each end, where edge effects would break the tolerance.
		for (int i = 50; i < n - 50; i++)
			assertEquals(Math.sin(2 * Math.PI * 20 * i * dt / 1000), s[i], 0.1);
	}
}

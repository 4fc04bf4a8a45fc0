/*
 * Runs NoiseLevelWorker on one 40 Hz sine trace raised by 5 and one without the shift. It expects
 * only the raised trace to be flagged and that trace's bias to be taken out.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class NoiseLevelWorkerTest
{
	@Test
	void flagsAndRemovesADcBias() throws Exception
	{
		int n = 400;
		float[] biased = new float[n], clean = new float[n];
		for (int i = 0; i < n; i++)
		{
			// At 2 ms sampling one 40 Hz cycle takes 12.5 samples, so 400 samples hold 32 whole
			// cycles.
			clean[i] = (float) Math.sin(2 * Math.PI * 40 * i * 0.002);
			biased[i] = 5.0f + clean[i];
		}
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(biased, n);
		e.addTrace().data().insertArray(clean, n);
		for (int t = 0; t < 2; t++)
			e.trace(t).data().setSampleInterval(2.0f);
		new NoiseLevelWorker().performWork(e);
		assertTrue(e.trace(0).dcBiasFlag);
		assertFalse(e.trace(1).dcBiasFlag);
		float[] s = new float[n];
		e.trace(0).data().copyToArray(s);
		double mean = 0.0;
		// Samples 100 to 299 span 0.4 s, which is 16 whole cycles, so the sine averages to zero
		// and any mean left over is bias.
		for (int i = 100; i < 300; i++)
			mean += s[i] / 200.0;
		assertEquals(0.0, mean, 0.05);
	}
}

/*
 * Gives AgcWorker a 2 ms window and expects it to throw, clear its success flag, and leave the
 * trace's samples 1, 5, -3 unchanged.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class AgcWorkerTest
{
	@Test
	void aWindowBelowFourMillisecondsFailsTheWorker()
	{
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(new float[] { 1, 5, -3 }, 3);
		AgcWorker agc = new AgcWorker();
		// 2.0 ms is below the 4 ms minimum the test name gives.
		agc.parameters.double_put(null, 2.0);
		agc.parameters.double_put("", 2.0);
		assertThrows(Exception.class, () -> agc.performWork(e));
		assertFalse(agc.success);
		float[] s = new float[3];
		e.trace(0).data().copyToArray(s);
		// Samples that match exactly show the failed run did not scale the trace at all.
		assertArrayEquals(new float[] { 1, 5, -3 }, s);
	}
}

/*
 * Checks that AmplitudeSmoothingWorker handles traces shorter than its window. A constant trace of
 * 10 or 20 samples must be processed without an exception, report success, and come out with the
 * expected values.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class AmplitudeSmoothingWorkerTest
{
	@Test
	void tracesShorterThanTwiceTheWindowAreSmoothedInsteadOfFailingTheWorker()
	{
		//	default window 50 ms at 4 ms: 12 samples; one trace is shorter than the window, one shorter than twice it
		for (int length : new int[] { 10, 20 })
		{
			Ensemble e = new Ensemble();
			FloatArrayWrapper data = e.addTrace().data();
			float[] in = new float[length];
			for (int i = 0; i < in.length; i++)
				in[i] = 10;
			data.insertArray(in, in.length);
			data.setSampleInterval(4);
			// A new worker for each length, so nothing carries over between the two traces.
			AmplitudeSmoothingWorker worker = new AmplitudeSmoothingWorker();
			assertDoesNotThrow(() -> worker.performWork(e));
			assertTrue(worker.success);
			float[] out = new float[length];
			e.trace(0).data().copyToArray(out);
			float[] expected = in.clone();
			// Samples before index 12 keep the input 10 and samples from 12 on become 2; at length
			// 10 no sample reaches index 12, so that trace stays unchanged.
			for (int i = 12; i < expected.length; i++)
				expected[i] = 2;
			assertArrayEquals(expected, out, 1e-5f);
		}
	}
}

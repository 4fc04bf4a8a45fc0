/*
 * Runs TraceDecimator with a step of 3 on seven one-sample traces holding 0 to 6. It expects the
 * traces holding 0, 3 and 6 to remain.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class TraceDecimatorTest
{
	@Test
	void keepsEveryNthTrace() throws Exception
	{
		Ensemble e = new Ensemble();
		for (int i = 0; i < 7; i++)
			e.addTrace().data().insertArray(new float[] { i }, 1);
		TraceDecimator decimator = new TraceDecimator();
		decimator.parameters.int_put(null, 3);
		decimator.parameters.int_put("", 3);
		decimator.performWork(e);
		assertEquals(3, e.traceCount());
		float[] s = new float[1];
		// The third trace left holds 6, so the kept traces are counted from the first one and the
		// input order is kept.
		e.trace(2).data().copyToArray(s);
		assertEquals(6.0f, s[0]);
	}
}

/*
 * Runs StackWorker with default settings on three single-sample traces at offsets 0, 10 and 100 m.
 * It expects each trace to be replaced by the mean of the traces near it in offset.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

class StackWorkerTest
{
	@Test
	void eachTraceBecomesTheMeanOfItsOffsetNeighbours() throws Exception
	{
		Ensemble e = new Ensemble();
		int offset = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET, DataType.Double);
		double[] offsets = { 0, 10, 100 };
		float[] values = { 1, 3, 10 };
		for (int i = 0; i < 3; i++)
		{
			e.addTrace().data().insertArray(new float[] { values[i] }, 1);
			e.trace(i).header().putDouble(offset, offsets[i]);
		}
		new StackWorker().performWork(e);
		float[] s = new float[1];
		// Traces at 0 and 10 m fall within each other's neighbourhood, so each becomes (1 + 3)/2 =
		// 2. The trace at 100 m has no neighbour and keeps 10.
		float[] expected = { 2, 2, 10 };
		for (int i = 0; i < 3; i++)
		{
			e.trace(i).data().copyToArray(s);
			assertEquals(expected[i], s[0], 1e-5f);
		}
	}
}

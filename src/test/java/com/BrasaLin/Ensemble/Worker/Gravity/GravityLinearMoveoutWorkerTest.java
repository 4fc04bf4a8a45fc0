/*
 * Checks GravityLinearMoveoutWorker: each trace's start time must move by its offset divided by
 * the velocity given, and with no velocity given the worker must throw and leave the traces where
 * they were.
 */
package com.BrasaLin.Ensemble.Worker.Gravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

class GravityLinearMoveoutWorkerTest
{
	/**
	 * Builds one two-sample trace per offset and writes that offset into the shared OFFSET header
	 * entry.
	 */
	static Ensemble ensemble(double... offsets)
	{
		Ensemble e = new Ensemble();
		int offset = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.OFFSET, DataType.Double);
		for (double x : offsets)
		{
			e.addTrace().data().insertArray(new float[] { 1, 2 }, 2);
			e.trace(e.traceCount() - 1).header().putDouble(offset, x);
		}
		return e;
	}

	@Test
	void shiftsEachTraceByItsOffsetOverTheVelocity() throws Exception
	{
		Ensemble e = ensemble(1000, -500);
		GravityLinearMoveoutWorker worker = new GravityLinearMoveoutWorker();
		worker.parameters.double_put(null, 2000.0);
		worker.parameters.double_put("", 2000.0);
		worker.performWork(e);
		// 1000 m at 2000 m/s is 0.5 s, so the start moves to -500 ms. The -500 m trace also moves
		// earlier, to -250 ms, so only the size of the offset counts, not its sign.
		assertEquals(-500.0f, e.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3f);
		assertEquals(-250.0f, e.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-3f);
	}

	@Test
	void aZeroVelocityFailsTheWorker()
	{
		Ensemble e = ensemble(1000);
		// No velocity is put in the parameters, so the worker runs with its default, which the
		// test name gives as zero.
		assertThrows(Exception.class, () -> new GravityLinearMoveoutWorker().performWork(e));
		// A start still at 0 shows the failed run applied no shift.
		assertEquals(0.0f, e.trace(0).data().getFirstSampleCoord_WithShifts());
	}
}

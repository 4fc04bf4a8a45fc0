/*
 * Shifts two traces, starting at 0 and 100 ms, by a slider time of −12.5 ms and checks that the
 * worker reports a valid output and that both starts moved by that amount.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Ensemble.Ensemble;
import org.junit.jupiter.api.Test;

class SliderTimeShiftWorkerTest
{
	@Test
	void everyTraceWithDataIsShiftedByTheSliderTime() throws Exception
	{
		Ensemble e = new Ensemble();
		e.addTrace().data().insertArray(new float[] { 1, 2, 3 }, 3);
		e.addTrace().data().insertArray(new float[] { 4, 5, 6 }, 3);
		e.trace(1).data().setFirstSampleCoord(100.0f);
		SliderTimeShiftWorker worker = new SliderTimeShiftWorker();
		worker.parameters.double_put(null, -12.5);
		worker.parameters.double_put("", -12.5);
		worker.performWork(e);
		assertTrue(worker.outputValid(0));
		// 0 − 12.5 = −12.5 ms here, and 100 − 12.5 = 87.5 ms for the second trace, so every trace
		// gets the same shift whatever its start.
		assertEquals(-12.5f, e.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-4f);
		assertEquals(87.5f, e.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-4f);
	}
}

/*
 * Builds three traces with receivers at (100, 10), (0, 100) and (−100, −5) and source headers that
 * are never written. It checks that AzimuthFilterWorker with default settings writes a new
 * ensemble without the 0–45° trace, and that a selector spanning 0 to 2π keeps every trace.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.AzimuthSelector;

import org.junit.jupiter.api.Test;

class AzimuthFilterWorkerTest
{
	@Test
	void byDefaultDropsTheTracesBetweenZeroAndFortyFiveDegrees() throws Exception
	{
		Ensemble e = new Ensemble();
		EnsembleHeaderDictionary d = e.dictionary();
		int rx = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X, DataType.Double);
		int ry = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y, DataType.Double);
		d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X, DataType.Double);
		d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y, DataType.Double);
		// Only (100, 10), at atan2(10, 100) ≈ 5.7°, lies between 0 and 45°. The others are near
		// 90° and 183°.
		double[][] receivers = { { 100, 10 }, { 0, 100 }, { -100, -5 } };
		for (double[] r : receivers)
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble(rx, r[0]);
			t.header().putDouble(ry, r[1]);
		}
		AzimuthFilterWorker worker = new AzimuthFilterWorker();
		worker.performWork(e);
		Ensemble result = worker.output(0);
		assertEquals(2, result.traceCount());
		// Receiver x of 0 shows the kept traces start with (0, 100), so the dropped trace is the
		// first one.
		assertEquals(0.0, result.trace(0).header().getDouble(rx));
		// The result goes to a separate output ensemble; the input still holds all three traces.
		assertEquals(3, e.traceCount());

		AzimuthSelector fullCircle = new AzimuthSelector();
		// 0 to 2π radians is the whole circle, so filterAzimuth removes nothing.
		fullCircle.setLimits(0.0, 2.0 * Math.PI, false);
		e.filterAzimuth(fullCircle);
		assertEquals(3, e.traceCount());
	}
}

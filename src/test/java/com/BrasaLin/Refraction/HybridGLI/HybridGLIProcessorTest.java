/*
 * Builds refracted picks over a known weathering layer, runs the delay-time calculator on them,
 * and checks that HybridGLIProcessor writes thickness and delay grids that match. It also checks
 * the static shifts it puts on traces. The synthetic gathers feed the calculator shared by the
 * RefractionContext. The processor opens a folder with a start velocity, creates the grids,
 * reopens the folder reading the values back, and then shifts one gather.
 */
package com.BrasaLin.Refraction.HybridGLI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class HybridGLIProcessorTest
{
	static final double V0 = 600.0, V1 = 2000.0;
	/**
	 * Vertical-slowness term for V0 over V1: sqrt(1/600² − 1/2000²) ≈ 1.59e-3 s/m, which turns a
	 * thickness in m into a one-way delay.
	 */
	static final double COS = Math.sqrt(1 / (V0 * V0) - 1 / (V1 * V1));

	/**
	 * Layer thickness grows from 8 m at x = 0 to 18 m at x = 2000.
	 */
	static double thickness(double x) { return 8.0 + x / 200.0; }

	/**
	 * Delay in ms; at x = 1000 the thickness is 13 m, giving about 20.7 ms.
	 */
	static double delay(double x) { return 1000.0 * thickness(x) * COS; }

	/** Refracted picks of shots every 100 m into receivers every 25 m along y = 0, 0..2000 m. */
	static Ensemble gather(int s)
	{
		Ensemble e = new Ensemble();
		int[] h = new int[7];
		String[] names = { Tools_Ensemble.SHOT_ID, Tools_Ensemble.RECEIVER_ID, Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y,
				Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER_Y };
		for (int i = 0; i < 6; i++)
			h[i] = e.dictionary().addEntry(Tools_Ensemble.GROUP, names[i], i < 2 ? DataType.Int : DataType.Double);
		h[6] = e.dictionary().addEntry(EnsemblePicks.PICKS, DelayTimeCalculator.PICK, DataType.Float);
		double xs = 100.0 * s;
		for (int r = 0; r <= 80; r++)
		{
			double xr = 25.0 * r;
			EnsembleTrace t = e.addTrace();
			t.header().putInt(h[0], s);
			t.header().putInt(h[1], 100 + r);
			t.header().putDouble(h[2], xs);
			t.header().putDouble(h[4], xr);
			// Traces within 100 m of the shot carry NO_PICK, so only refracted arrivals at offsets
			// of 100 m or more feed the calculator.
			boolean refracted = Math.abs(xr - xs) >= 100.0;
			// Pick time is offset over V1 plus the delays under the source and the receiver.
			t.header().putFloat(h[6], refracted ? (float) (1000.0 * Math.abs(xr - xs) / V1 + delay(xs) + delay(xr)) : EnsemblePicks.NO_PICK);
			// Each trace holds 10 zero samples at 1 ms, enough for shifts to be applied to it.
			t.data().insertArray(new float[10], 10);
			t.data().setSampleInterval(1.0f);
		}
		return e;
	}

	@Test
	void gridsFromStartVelocity() throws Exception
	{
		RefractionContext.getInstance().openProject(Files.createTempDirectory("hybrid").toString());
		DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
		// Shots every 100 m from 0 to 2000 m, each gather with 81 receivers at 25 m spacing.
		for (int s = 0; s <= 20; s++)
			c.apply(gather(s), true, false, false, false, false);
		DelayTimeData data = new DelayTimeData();
		data.points.add(new DelayTimeData.ShotPoint(0, 60.0));
		c.setDelayTimeData(data);

		HybridGLIProcessor p = new HybridGLIProcessor();
		p.openFolder("layers", V0);
		p.createGrids();
		// A start velocity of -9999 is passed here, so the assertions below depend on what
		// createGrids wrote to the folder.
		p.openFolder("layers", -9999.0);	// read back from the folder
		assertEquals(2, p.getLayerNames().size());
		assertEquals(1, p.getDelayTimes().getCount());
		for (double x : new double[] { 150.0, 1000.0, 1850.0 })
		{
			assertEquals(thickness(x), p.getLayerGrid(HybridGLIProcessor.THICKNESS).valueAt(x, 0.0), 0.1);
			assertEquals(delay(x), p.getLayerGrid(HybridGLIProcessor.DELAY + 1).valueAt(x, 0.0), 0.1);
		}

		Ensemble e = gather(7);
		p.applyShifts(e, true, true, true, true);
		int shift = e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, HybridGLIProcessor.SHIFT);
		// Trace 50 of shot 7 has its receiver at 1250 m, so the shift is delay(700) + delay(1250)
		// ≈ 18.3 + 22.7 ≈ 41.0 ms.
		assertEquals(delay(700.0) + delay(25.0 * 50), e.trace(50).header().getFloat(shift), 0.2);
		// The first sample's shifted coordinate must move by the negative of the header shift.
		assertEquals(-e.trace(50).header().getFloat(shift), e.trace(50).data().getFirstSampleCoord_WithShifts(), 1e-3);
	}
}

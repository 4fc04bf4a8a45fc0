/*
 * Checks that StackFilter corrects a synthetic reflection for moveout with a constant velocity,
 * flattening it to its zero-offset time, and appends a stacked trace whose semblance is high only
 * for the right velocity. The gather helper makes 24 traces, each with a Ricker pulse on a
 * hyperbola. The model helper writes a one-line velocity file. The peak helper finds the largest
 * sample and the semblance helper reads the header of the appended trace.
 */
package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class StackFilterTest
{
	/** A gather with one reflection, t0 = 200 ms under 2000 m/s, offsets 0..1150 m. */
	static Ensemble gather()
	{
		Ensemble e = new Ensemble();
		int sx = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X, DataType.Double);
		int sy = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y, DataType.Double);
		int rx = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X, DataType.Double);
		int ry = e.dictionary().addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y, DataType.Double);
		for (int i = 0; i < 24; i++)
		{
			// Offsets run 0 to 1150 m; two-way time follows a hyperbola, for example sqrt(200² +
			// 575²) ≈ 608.8 ms at 1150 m.
			double x = 50.0 * i, t = Math.sqrt(200.0 * 200.0 + Math.pow(1000.0 * x / 2000.0, 2));
			float[] s = new float[500];
			for (int k = 0; k < s.length; k++)
			{
				// A 30 Hz Ricker wavelet centred on t; sample k sits at 2k ms, since the trace is
				// sampled at 2 ms.
				double a = Math.PI * 30.0 * (2.0 * k - t) / 1000.0;
				s[k] = (float) ((1 - 2 * a * a) * Math.exp(-a * a));
			}
			EnsembleTrace trace = e.addTrace();
			trace.data().insertArray(s, s.length);
			trace.data().setSampleInterval(2.0f);
			trace.header().putDouble(sx, 0.0);
			trace.header().putDouble(sy, 0.0);
			trace.header().putDouble(rx, x);
			trace.header().putDouble(ry, 0.0);
		}
		return e;
	}

	static VelocityModel model(double velocity) throws Exception
	{
		File f = File.createTempFile("velocity", ".txt");
		Files.write(f.toPath(), ("600 0 0 " + velocity + " 2000 " + velocity + "\n").getBytes());
		VelocityModel m = new VelocityModel();
		m.load(f.getPath());
		return m;
	}

	/**
	 * Index of the largest absolute sample; on a tie the earlier index is kept.
	 */
	static int peak(EnsembleTrace t)
	{
		float[] s = new float[t.data().length()];
		t.data().copyToArray(s);
		int p = 0;
		for (int k = 1; k < s.length; k++)
			if (Math.abs(s[k]) > Math.abs(s[p]))
				p = k;
		return p;
	}

	static double semblance(Ensemble e)
	{
		return e.trace(e.traceCount() - 1).header().getDouble(e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, StackFilter.SEMBLANCE));
	}

	@Test
	void moveoutFlattensTheEventAndStacksIt() throws Exception
	{
		Ensemble e = gather();
		new StackFilter().process(e, model(2000.0), 0.0f, 35.0);
		// Processing appends one stacked trace to the 24 inputs.
		assertEquals(25, e.traceCount());
		for (int i = 0; i < 24; i += 5)
			assertEquals(100, peak(e.trace(i)), 1);
		assertEquals(100, peak(e.trace(24)), 1);
		assertTrue(semblance(e) > 0.7);

		Ensemble slow = gather();
		new StackFilter().process(slow, model(1400.0), 0.0f, 35.0);
		// At 1400 m/s the hyperbola is not flattened, so the traces add out of phase and semblance
		// drops below 0.3.
		assertTrue(semblance(slow) < 0.3);
	}
}

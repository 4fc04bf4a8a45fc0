/*
 * Builds a synthetic refraction line: 16 shots and 61 receivers over a refractor that dips, with
 * picks made from two velocities and one-way delays. It checks that DelayTimeCalculator gets the
 * velocities, delays, layer labels and model picks back from those picks. The calculator first
 * takes in every gather and is given the crossover data, and only then does a second call write
 * the headers. Further tests check that the processor ignores an outlying pick and that delay-time
 * data files merge, append and validate as expected.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class DelayTimeCalculatorTest
{
	/**
	 * V1 is the weathering-layer velocity and V2 the refractor velocity, both in m/s.
	 */
	static final double V1 = 800.0, V2 = 2500.0;

	/** Thickness of the weathering layer at x: a dipping refractor. */
	static double thickness(double x) { return 10.0 + x / 300.0; }

	/** One-way delay time (ms) at x, from the layered model. */
	static double delay(double x)
	{
		DelayTimeBuffer b = new DelayTimeBuffer();
		b.layerCount = 1;
		b.thicknesses[0] = thickness(x);
		b.velocities[0] = V1;
		b.velocities[1] = V2;
		// The one-layer buffer's delay for the refractor under thickness(x) is the reference the
		// headers are checked against.
		return b.delayAt(1);
	}

	/** Shot gathers of a line: shots every 200 m, receivers every 50 m over 0..3000 m; picks of the direct
	 *  arrival up to 50 m and of the refraction from 200 m on (none near the crossover). */
	static ArrayList<Ensemble> gathers()
	{
		ArrayList<Ensemble> list = new ArrayList<>();
		for (int s = 0; s <= 15; s++)
		{
			Ensemble e = new Ensemble();
			EnsembleHeaderDictionary d = e.dictionary();
			int shot = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_ID, DataType.Int);
			int receiver = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_ID, DataType.Int);
			int sx = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X, DataType.Double);
			int sy = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y, DataType.Double);
			int rx = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X, DataType.Double);
			int ry = d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y, DataType.Double);
			int pick = d.addEntry(EnsemblePicks.PICKS, DelayTimeCalculator.PICK, DataType.Float);
			// Shots run from 0 to 3000 m in steps of 200 m, the same span as the receivers.
			double xs = 200.0 * s;
			for (int r = 0; r <= 60; r++)
			{
				double xr = 50.0 * r, x = Math.abs(xr - xs);
				float t = EnsemblePicks.NO_PICK;
				// A direct arrival at 50 m takes 1000·50/800 = 62.5 ms. A refracted arrival takes
				// the offset's time at V2 plus the delay under the shot and under the receiver.
				if (x <= 50.0)
					t = (float) (1000.0 * x / V1);
				else if (x >= 200.0)
					t = (float) (1000.0 * x / V2 + delay(xs) + delay(xr));
				EnsembleTrace trace = e.addTrace();
				// Shot ids are 1000 plus the shot number, and the crossover data names only shot
				// 1000.
				trace.header().putInt(shot, 1000 + s);
				trace.header().putInt(receiver, r);
				trace.header().putDouble(sx, xs);
				trace.header().putDouble(sy, 0.0);
				trace.header().putDouble(rx, xr);
				trace.header().putDouble(ry, 0.0);
				trace.header().putFloat(pick, t);
			}
			list.add(e);
		}
		return list;
	}

	static DelayTimeData crossovers(double offset)
	{
		// A single shot point with a crossover at 120 m, which lies between the last direct pick
		// (50 m) and the first refracted pick (200 m), so every pick falls in one layer.
		DelayTimeData data = new DelayTimeData();
		data.points.add(new DelayTimeData.ShotPoint(1000, offset));
		return data;
	}

	static float header(Ensemble e, int trace, String name)
	{
		return e.trace(trace).header().getFloat(e.dictionary().getEntryIndex(Tools_Ensemble.GROUP, name));
	}

	@Test
	void delayTimesAndRefractorVelocityFromPicks()
	{
		DelayTimeCalculator calc = new DelayTimeCalculator();
		ArrayList<Ensemble> gathers = gathers();
		for (Ensemble e : gathers)
			calc.apply(e, true, false, false, false, false);
		calc.setDelayTimeData(crossovers(120.0));
		// All the crossover data goes into one delay model.
		assertEquals(1, calc.delayModel().size());

		// Receiver 20 is at 1000 m, at offset 0, so it is a direct pick. Receiver 40 is at 2000 m,
		// at offset 1000, so it is refracted.
		Ensemble e = gathers.get(5);	// shot at 1000 m
		calc.apply(e, false, true, true, true, true);
		assertEquals(V1, header(e, 20, Tools_Ensemble.SHOT_VELOCITY + 0), 1.0);
		assertEquals(V2, header(e, 40, Tools_Ensemble.SHOT_VELOCITY + 1), 5.0);
		assertEquals(delay(1000.0), header(e, 40, Tools_Ensemble.SHOT_DELAY + 1), 0.2);
		for (int r : new int[] { 0, 33, 60 })
			assertEquals(delay(50.0 * r), header(e, r, Tools_Ensemble.RECEIVER_DELAY + 1), 0.2);
		int layer = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, DelayTimeCalculator.LAYER);
		assertEquals(0, e.trace(20).header().getInt(layer));
		assertEquals(1, e.trace(40).header().getInt(layer));
		int model = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, DelayTimeCalculator.MODEL_PICK);
		int pick = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, DelayTimeCalculator.PICK);
		// Receiver 50 lies 1500 m from the shot, and its model pick must match its real pick to
		// within 0.3 ms.
		assertEquals(e.trace(50).header().getFloat(pick), e.trace(50).header().getFloat(model), 0.3);
	}

	@Test
	void processorDropsOutlyingPicks() throws Exception
	{
		// Opens a project in a temporary directory so that RefractionContext's shared calculator,
		// which the processor works on, can be used.
		RefractionContext.getInstance().openProject(Files.createTempDirectory("dtp").toString());
		DelayTimeCalculator calc = RefractionContext.getDelayTimeCalculator();
		ArrayList<Ensemble> gathers = gathers();
		Ensemble bad = gathers.get(7);
		int pick = bad.dictionary().getEntryIndex(EnsemblePicks.PICKS, DelayTimeCalculator.PICK);
		// Shot 7 is at 1400 m and receiver 45 at 2250 m, so this 850 m refracted pick is made 80
		// ms late.
		bad.trace(45).header().putFloat(pick, bad.trace(45).header().getFloat(pick) + 80.0f);
		for (Ensemble e : gathers)
			calc.apply(e, true, false, false, false, false);
		calc.setDelayTimeData(crossovers(120.0));
		DelayTimeProcessor.getInstance().process(2, 1);
		calc.apply(bad, false, true, false, false, false);
		// After processing, the bad trace still shows V2 and the delay at 1400 m, so the late pick
		// did not skew them.
		assertEquals(V2, header(bad, 45, Tools_Ensemble.SHOT_VELOCITY + 1), 2.0);
		assertEquals(delay(1400.0), header(bad, 45, Tools_Ensemble.SHOT_DELAY + 1), 0.2);
	}

	@Test
	void dataFilesMergeAndValidation() throws Exception
	{
		File dir = Files.createTempDirectory("dt").toFile();
		File a = new File(dir, "a.txt"), b = new File(dir, "b.txt");
		// File a separates values with spaces and file b with commas, and both hold shot 30.
		Files.write(a.toPath(), "10 100 400\n30 120 450\n".getBytes());
		Files.write(b.toPath(), "20,110,420\n30,130,460\n".getBytes());
		DelayTimeData data = new DelayTimeData();
		data.replaceFromFile(a.getPath());
		data.mergeFile(b.getPath());
		// Shots 10, 20 and 30 give three points with two values each, six in all; a shot repeated
		// in the merged file does not add a point.
		assertEquals(3, data.getNumberOfShotPoints());
		assertEquals(2, data.getCount());
		assertEquals(6, data.getInterceptTxrCount());
		assertTrue(data.isShotPointValid(1) && data.isShotPointValid(2) && data.isValid());
		assertEquals(2, data.layerAt(29, 470.0));
		// 459 counts as layer 1 only against b's 460 for shot 30, not a's 450, so the merge kept
		// b's row.
		assertEquals(1, data.layerAt(31, 459.0));

		data.appendFile(a.getPath());
		// Appending a's rows adds shots 10 and 30 again, for five points, and point 3 (the second
		// shot 10) fails validation.
		assertFalse(data.isShotPointValid(3));
		data.points.get(0).crossovers = new double[] { 300.0, 200.0 };
		// Crossovers that fall from 300 to 200 make the data invalid and set an error message.
		assertFalse(data.isValid());
		assertFalse(data.errorMessage.isEmpty());

		Files.write(b.toPath(), "40 x\n".getBytes());
		assertThrows(NumberFormatException.class, () -> data.replaceFromFile(b.getPath()));
		// The failed replace leaves the five points from before the bad file in place.
		assertEquals(5, data.getNumberOfShotPoints());
	}
}

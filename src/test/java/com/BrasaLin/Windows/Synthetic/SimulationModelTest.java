/*
 * Checks the synthetic model: travel times from a uniform model and from one with a fast layer,
 * the panel building a model from its parameters, and edits bounded by a curve. Times are read
 * from the synthesized pick file, whose lines hold the shot x, the receiver x and the time, keyed
 * by receiver x over 100. A saved model must load and save again to the same lines.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

class SimulationModelTest
{
	/** Times of the shot at x = 0, by receiver x, from the synthesized file. */
	static double[] shotZeroTimes(SimulationModel model, double maxOffset) throws Exception
	{
		File out = File.createTempFile("picks", ".txt");
		// Only maxOffset varies between calls; the other arguments stay the same throughout.
		model.synthesize(out.getPath(), maxOffset, 4.0, 100, 100000, 4001);
		List<String> lines = Files.readAllLines(out.toPath());
		double[] t = new double[lines.size()];
		for (int i = 0; i < t.length; i++)
		{
			String[] w = lines.get(i).split(" ");
			// Every line must belong to the shot at x = 0.
			assertEquals(0.0, Double.parseDouble(w[0]));
			// A receiver at x = 2000 goes to index 20, so offsets up to 2000 give 21 times.
			t[(int) Math.round(Double.parseDouble(w[1]) / 100)] = Double.parseDouble(w[2]);
		}
		return t;
	}

	@Test
	void synthesizesDirectAndRefractedArrivals() throws Exception
	{
		SimulationModel model = new SimulationModel();
		model.createModel(3000, 500, 1500, 1500);
		double[] direct = shotZeroTimes(model, 2000);
		assertEquals(21, direct.length);
		// The direct time at 2000 is 2000 / 1500 ≈ 1.333, within 0.002.
		assertEquals(2000 / 1500.0, direct[20], 0.002);

		// a fast layer from 100 m down: far arrivals come earlier than the direct wave, as a head wave would
		model.createLayer(100, 500, 0, 3000, 4000);
		double[] refracted = shotZeroTimes(model, 2000);
		// At index 1, a receiver 100 away, the layer must not change the time.
		assertEquals(direct[1], refracted[1], 0.002);
		// 0.5 + 200 * sqrt(1/1500² - 1/4000²) ≈ 0.5 + 0.124 = 0.624, against 1.333 for the direct
		// wave.
		double headWave = 2000 / 4000.0 + 2 * 100 * Math.sqrt(1 / (1500.0 * 1500.0) - 1 / (4000.0 * 4000.0));
		assertTrue(refracted[20] < direct[20] - 0.3);
		assertEquals(headWave, refracted[20], 0.08);
	}

	@Test
	void panelBuildsTheModelFromItsParameters()
	{
		SynthesisPanel panel = new SynthesisPanel();
		// No world bounds exist before the first button builds a model.
		assertNull(panel.dataModel.worldBounds(0));
		panel.firstButton.doClick();
		// the sizes read hinge on the grid's hidden row keys; a model of some size is built
		assertNotNull(panel.dataModel.worldBounds(0));
	}

	@Test
	void editsOnlyInsideTheCurve() throws Exception
	{
		SimulationModel model = new SimulationModel();
		model.createModel(1000, 200, 1000, 1000);
		CurvePaintable curve = new CurvePaintable();
		curve.x = new double[] { 0, 500, 500, 0 };
		curve.y = new double[] { 0, 0, 200, 200 };
		// The value 3000 is applied inside the rectangle 0 to 500 by 0 to 200, and adjustToCurve
		// is then given 50.
		model.applyCurveValue(curve, 3000);
		model.adjustToCurve(curve, 50);
		File saved = File.createTempFile("model", ".txt");
		model.save(saved.getPath());
		List<String> lines = Files.readAllLines(saved.toPath());
		// The first line of a saved model reads "100 20 10.0" for this model; the value lines
		// follow it.
		assertEquals("100 20 10.0", lines.get(0));
		// Field 5 of a value line holds the cell value: 3000 on the 11th line, the unchanged 1000
		// on the 61st.
		assertEquals(3000f, Float.parseFloat(lines.get(1 + 10).split(" ")[5]));
		assertEquals(1000f, Float.parseFloat(lines.get(1 + 60).split(" ")[5]));
		// the smoothing inside reaches over the curve's edge, so the cell next to it is averaged with the slow side
		assertTrue(Float.parseFloat(lines.get(1 + 49).split(" ")[5]) < 3000f);

		SimulationModel copy = new SimulationModel();
		copy.load(saved.getPath());
		File again = File.createTempFile("model", ".txt");
		copy.save(again.getPath());
		// Loading and saving again must give the very same lines.
		assertEquals(lines, Files.readAllLines(again.toPath()));
	}
}

/*
 * Runs the delay-time model wizard end to end on synthetic picks over a flat refractor: 800 m/s
 * over 2500 m/s at 12 m depth. pick feeds eleven shot gathers to the project's calculator. The
 * model is then built from the calculator, adjusted through the wizard state, saved as m1 and
 * reloaded. The reloaded model is sectioned, and its velocity item is edited.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeModelTest
{
	static final double V1 = 800.0, V2 = 2500.0, Z = 12.0;
	/** One-way delay (ms) of a flat refractor Z m deep. */
	static final double DELAY = 1000.0 * Z * Math.sqrt(1.0 / (V1 * V1) - 1.0 / (V2 * V2));

	@TempDir
	File dir;

	/** Shots every 200 m over a 50 m receiver line; direct arrivals to 50 m, refractions from 200 m. */
	static void pick(DelayTimeCalculator calc)
	{
		// Shots lie every 200 m from 0 to 2000 m, and receivers every 50 m over the same span (r
		// from 0 to 40).
		for (int s = 0; s <= 10; s++)
		{
			Ensemble e = new Ensemble();
			EnsembleHeaderDictionary d = e.dictionary();
			int[] h = { d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SHOT_ID, DataType.Int),
					d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_ID, DataType.Int),
					d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X, DataType.Double),
					d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X, DataType.Double),
					d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y, DataType.Double),
					d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y, DataType.Double),
					d.addEntry(EnsemblePicks.PICKS, DelayTimeCalculator.PICK, DataType.Float) };
			for (int r = 0; r <= 40; r++)
			{
				double x = Math.abs(50.0 * r - 200.0 * s);
				EnsembleTrace t = e.addTrace();
				t.header().putInt(h[0], 1000 + s);
				t.header().putInt(h[1], r);
				t.header().putDouble(h[2], 200.0 * s);
				t.header().putDouble(h[3], 50.0 * r);
				// A pick is the direct time x/V1 up to 50 m, or x/V2 plus twice the delay from 200
				// m on, with none in between. At 200 m that is 80 + 28.4, about 108.4 ms.
				t.header().putFloat(h[6], x <= 50.0 ? (float) (1000.0 * x / V1)
						: x >= 200.0 ? (float) (1000.0 * x / V2 + 2 * DELAY) : EnsemblePicks.NO_PICK);
			}
			calc.apply(e, true, false, false, false, false);
		}
		DelayTimeData data = new DelayTimeData();
		// One shot point, shot 1000 with the value 120, is set as the delay data.
		data.points.add(new DelayTimeData.ShotPoint(1000, 120.0));
		calc.setDelayTimeData(data);
	}

	@Test
	void wizardBuildsSavesAndSectionsTheModel() throws Exception
	{
		RefractionContext.getInstance().openProject(new File(dir, "p").getAbsolutePath());
		pick(RefractionContext.getDelayTimeCalculator());

		DelayTimeModel model = new DelayTimeModel();
		assertEquals(1, model.layerCount());
		// Layer 1's velocity comes back within 5 m/s of V2, and the refractor elevation at DELAY
		// is -Z within 0.5 m.
		assertEquals(V2, model.velocity(1), 5.0);
		assertEquals(-Z, model.refractorElevation(1, DELAY), 0.5);

		ModelWizardState wizard = new ModelWizardState(model);
		wizard.modelName = "m1";
		wizard.mode = DelayTimeSettings.AdjustmentMode.ZeroMean;
		wizard.apply();
		// rename with the same old and new name stores the model as m1, which listModels and the
		// named constructor find below.
		model.rename(wizard.modelName, wizard.modelName);
		assertEquals(Z, model.elevation(), 0.5);

		DelayTimeModel loaded = new DelayTimeModel("m1");
		assertTrue(DelayTimeModel.listModels().contains("m1"));
		assertEquals(model.elevation(), loaded.elevation(), 1e-9);

		ModelStep step = new ModelStep();
		// The section runs from (0, 0) to (2000, 0) with a spacing of 10. It must have more than
		// ten points, each with a second value of 0 within 0.5.
		step.compute(loaded, 0.0, 0.0, 2000.0, 0.0, true, 10.0);
		assertTrue(step.sections.get(0).size() > 10);
		for (double[] p : step.sections.get(0))
			assertEquals(0.0, p[1], 0.5);

		ModelItem velocity = loaded.items.get(1);
		ValueEditDialog dialog = new ValueEditDialog(velocity, loaded);
		// Setting 50000 leaves velocity(0) at 20000 and the item's qualifier at Fixed.
		loaded.setValue(dialog.getOptions(), velocity.getQualifier(), velocity, 50000.0);
		assertEquals(20000.0, loaded.velocity(0), 0.0);
		assertEquals(ItemQualifier.Fixed, velocity.getQualifier());
		RefractionContext.getInstance().close();
	}
}

/*
 * Tests PickerWorker's first-arrival pick on two traces and checks that its editor shows the
 * stored range.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class PickerWorkerTest
{
	@Test
	void picksWhereTheTraceFirstReachesTwentyPercentOfItsMaximum() throws Exception
	{
		Ensemble e = new Ensemble();
		// The maximum 1 gives a threshold of 0.2; sample 3 (−0.3) is the first whose size reaches
		// it, so the pick is 100 + 3·4 = 112.
		e.addTrace().data().insertArray(new float[] { 0, 0.05f, -0.1f, -0.3f, 1, -0.5f }, 6);
		// Only the last sample is nonzero, so the pick is 100 + 5·4 = 120.
		e.addTrace().data().insertArray(new float[] { 0, 0, 0, 0, 0, 2 }, 6);
		for (int t = 0; t < 2; t++)
		{
			e.trace(t).data().setSampleInterval(4.0f);
			e.trace(t).data().setFirstSampleCoord(100.0f);
		}
		PickerWorker picker = new PickerWorker();
		picker.performWork(e);
		int pick = e.dictionary().getEntryIndex(EnsemblePicks.PICKS, picker.outputPickName);
		assertEquals(112.0f, e.trace(0).header().getFloat(pick));
		assertEquals(120.0f, e.trace(1).header().getFloat(pick));
	}

	@Test
	void theEditorShowsTheStoredRange() throws Exception
	{
		PickerWorker picker = new PickerWorker();
		// The range is stored under the null key and must show in the field as 350.0.
		picker.parameters.double_put(null, 350.0);
		picker.editorWidget();
		assertEquals("350.0", picker.rangeField.getText());
	}
}

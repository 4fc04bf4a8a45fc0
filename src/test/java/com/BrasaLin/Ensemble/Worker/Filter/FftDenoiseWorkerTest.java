/*
 * Tests FftDenoiseWorker on eight identical ramp traces: a filtered sample must stay near its
 * input value. After one run, the editor widget, built on the Swing thread, must show the noise
 * threshold and high cut that the worker holds.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FftDenoiseWorkerTest
{
	@Test
	void theSamplesUpToTheEndTimeAreKept() throws Exception
	{
		int n = 250;
		float[] s = new float[n];
		for (int i = 0; i < n; i++)
			s[i] = i * 4.0f / 1000;
		Ensemble e = new Ensemble();
		e.dictionary().addEntry(null, null, DataType.Int);
		for (int t = 0; t < 8; t++)
		{
			e.addTrace().data().insertArray(s, n);
			e.trace(t).data().setSampleInterval(4.0f);
		}
		new FftDenoiseWorker().performWork(e);
		e.trace(3).data().copyToArray(s);
		assertEquals(0.4, s[100], 0.01);
	}

	@Test
	void theEditorShowsTheNoiseThresholdAndHighCutTheWorkUses() throws Exception
	{
		FftDenoiseWorker worker = new FftDenoiseWorker();
		worker.performWork(new Ensemble());
		// A Runnable cannot throw checked exceptions, so any of them is rethrown as
		// RuntimeException, which invokeAndWait then passes on to the test.
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				worker.editorWidget();
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		assertEquals(0.2, worker.noiseThreshold);
		assertEquals(worker.noiseThreshold, Double.parseDouble(worker.noiseThresholdField.getText()));
		// The slider shows the fraction as a percentage, hence the factor 100.
		assertEquals(100 * worker.highCutFraction, worker.highCutSlider.getDoubleValue(), 1e-9);
	}
}

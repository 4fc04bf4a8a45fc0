/*
 * Checks that EnsembleWorker_Sequence runs an ensemble through its workers in the order they were
 * added, stops with the first worker's exception without running the rest, and relays a worker's
 * parameter change as its own event with itself as sender. The helpers build an ensemble with one
 * trace per sample array and copy a trace's samples back out.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class EnsembleWorker_SequenceTest
{
	static Ensemble ensemble(float[]... traces)
	{
		Ensemble e = new Ensemble();
		for (float[] samples : traces)
			e.addTrace().data().insertArray(samples, samples.length);
		return e;
	}

	static float[] samples(Ensemble e, int trace)
	{
		float[] s = new float[e.trace(trace).data().length()];
		e.trace(trace).data().copyToArray(s);
		return s;
	}

	@Test
	void runsTheWorkersInOrder() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		ExponentWorker square = new ExponentWorker();
		square.setExponent(2.0);
		sequence.add(square);
		sequence.add(new AmplitudeWorker());
		// Squaring with the sign kept gives 1, −4, 0.25; the expected values are these divided by
		// 4, the largest magnitude, which shows the amplitude step saw the squared data.
		Ensemble result = sequence.work(ensemble(new float[] { 1, -2, 0.5f }));
		assertArrayEquals(new float[] { 0.25f, -1f, 0.0625f }, samples(result, 0), 1e-5f);
	}

	@Test
	void stopsAtTheFirstFailureWithItsMessage()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		ExponentWorker square = new ExponentWorker();
		square.setExponent(2.0);
		TraceDecimator decimator = new TraceDecimator();
		// Both parameters set to 0 make the decimator fail with an integer division by zero, and
		// the test expects exactly that message from the sequence.
		decimator.parameters.int_put(null, 0);
		decimator.parameters.int_put("", 0);
		sequence.add(square);
		sequence.add(decimator);
		sequence.add(new AmplitudeWorker());
		Ensemble input = ensemble(new float[] { 1, -2 }, new float[] { 3, 0 });
		Exception failure = assertThrows(Exception.class, () -> sequence.work(input));
		assertEquals("/ by zero", failure.getMessage());
		// The square was applied to the input itself before the failure: 3 became 9 and 0 stayed
		// 0, and no later step changed them.
		assertArrayEquals(new float[] { 9, 0 }, samples(input, 1), 1e-5f);
	}

	@Test
	void passesAWorkersChangeOnAsItsOwn() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		ExponentWorker worker = new ExponentWorker();
		sequence.add(worker);
		Object[] seen = new Object[1];
		sequence.addListener((sender, data) -> seen[0] = sender);
		// Simulates a change in the worker's parameter widget; the sequence must re-send it with
		// itself as sender and mark its status as changed.
		worker.handleParameterWidgetChanged(null);
		assertSame(sequence, seen[0]);
		assertTrue(sequence.status.changed);
	}
}

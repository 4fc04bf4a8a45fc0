/*
 * Builds gathers of traces that each carry a single boolean header. It runs
 * TraceHeaderFilterWorker twice, with the same settings, and expects the traces whose flag matches
 * to be removed each time.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class TraceHeaderFilterWorkerTest
{
	static Ensemble flagged(boolean... flags)
	{
		Ensemble e = new Ensemble();
		// This is the dictionary's first entry, so it has index 0, which the getBool(0) below
		// relies on.
		int index = e.dictionary().addEntry("F", "F", DataType.Bool);
		for (boolean f : flags)
			e.addTrace().header().putBool(index, f);
		return e;
	}

	@Test
	void removesTheTracesWhoseFlagMatchesOnEveryRun() throws Exception
	{
		TraceHeaderFilterWorker worker = new TraceHeaderFilterWorker();
		// the hidden keys of group, name and match mode are one key: "F" names the entry, reads as false
		worker.parameters.string_put(null, "F");
		worker.parameters.string_put("", "F");
		for (int run = 0; run < 2; run++)
		{
			// The flags are true, false, true, false. Removing the false ones leaves two traces
			// that are both true.
			Ensemble e = flagged(true, false, true, false);
			// A fresh gather goes into the same worker on each run, so a count of two both times
			// shows that nothing from the earlier run stays in its output.
			worker.performWork(e);
			assertEquals(2, worker.output(0).traceCount());
			assertEquals(true, worker.output(0).trace(1).header().getBool(0));
		}
	}
}

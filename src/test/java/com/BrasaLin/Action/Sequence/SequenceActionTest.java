/*
 * Tests SequenceAction running a worker sequence, with one stub worker class that counts what it
 * sees serving as both source and processor. Run through ActionRunner, the action must pull every
 * ensemble from the source into the processor and switch the sequence to the Processing type. It
 * must stop at the first failing worker and keep that worker's message, and a sequence with no
 * source must fail. A further test checks that an EnsembleIterator over a one-ensemble source
 * answers hasNext before handing anything out.
 */
package com.BrasaLin.Action.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class SequenceActionTest {

	/** A worker that passes ensembles on; as a source it hands out {@code count} ensembles. */
	static class Worker extends EnsembleWorker_Base {
		/**
		 * given counts ensembles handed out as a source and seen counts work calls; failAt is the
		 * work call, counted from 1, that fails, and −1 means none.
		 */
		int count, given, seen, failAt = -1;
		Ensemble last;
		Worker(boolean source, int count) { isSource = source; this.count = count; }
		public String uniqueID() { return "test"; }
		public boolean hasEditorWidget() { return false; }
		public JComponent editorWidget() { return null; }
		public void getParametersFromWidget() {}
		/**
		 * Resets given, so a prepared source yields count ensembles again.
		 */
		public boolean prepareSource() { given = 0; return true; }
		public boolean hasMoreEnsembles() { return given < count; }
		public Ensemble nextEnsemble() { given++; progressMessage = "ensemble " + given; return new Ensemble(); }
		public double percentDone() { return 100.0 * given / count; }
		protected void work(Ensemble e) {
			seen++;
			last = e;
			// On the failAt-th call seen already equals failAt, so that call sets success false
			// and the message.
			if (seen == failAt) { success = false; errorMessage = "bad ensemble"; }
		}
		public int outputCount() { return 1; }
		public boolean outputValid(int i) { return true; }
		public String outputName(int i) { return "out"; }
		/**
		 * Returns the last ensemble worked on, which the sequence passes to the next worker.
		 */
		public Ensemble output(int i) { return last; }
	}

	@Test
	void runsEveryEnsembleOfTheSourceThroughTheSequence() {
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		Worker source = new Worker(true, 3), processor = new Worker(false, 0);
		sequence.add(source);
		sequence.add(processor);
		SequenceAction action = new SequenceAction();
		action.sequence = sequence;
		assertTrue(new ActionRunner().execute(action));
		// Three source ensembles give three work calls in the processor.
		assertEquals(3, processor.seen);
		// The action has switched the sequence, built as Interactive, to Processing.
		assertEquals(EnsembleWorker_Sequence.SequenceType.Processing, sequence.sequenceType);
	}

	@Test
	void anIteratorAnswersHasNextBeforeItsFirstEnsemble() throws Exception {
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new Worker(true, 1));
		assertTrue(new EnsembleIterator(RefractionContext.getInstance(), true, sequence, null).hasNext());
	}

	@Test
	void workerFailureStopsTheActionWithTheWorkersMessage() {
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		Worker source = new Worker(true, 3), processor = new Worker(false, 0);
		// The second ensemble fails, so the third should never reach the processor.
		processor.failAt = 2;
		sequence.add(source);
		sequence.add(processor);
		SequenceAction action = new SequenceAction();
		action.sequence = sequence;
		assertFalse(new ActionRunner().execute(action));
		assertEquals("bad ensemble", action.errorMessage);
		// seen is 2, not 3, because the run stops at the failure.
		assertEquals(2, processor.seen);

		SequenceAction noSource = new SequenceAction();
		noSource.sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		// With only a non-source worker there is nothing to pull ensembles from, so the action
		// must fail.
		noSource.sequence.add(new Worker(false, 0));
		assertFalse(new ActionRunner().execute(noSource));
		assertTrue(noSource.failed);
	}
}

/*
 * Checks that choosing a worker from WorkerMenuButton adds a new instance of that worker to the
 * SequenceView's interactive sequence and shows that instance's editor. The prototype is taken
 * from the SyntheticEnsembleWorker registry, as the menu offers it.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.Amplitude.ExponentWorker;
import com.BrasaLin.Ensemble.Worker.SyntheticEnsembleWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.awt.event.ActionEvent;
import org.junit.jupiter.api.Test;

class SequenceViewTest
{
	@Test
	void aWorkerPickedFromTheMenuJoinsTheSequenceAndShowsItsEditor() throws Exception
	{
		SequenceView view = new SequenceView("", EnsembleWorker_Sequence.SequenceType.Interactive);
		EnsembleWorker_Base prototype = null;
		SyntheticEnsembleWorker registry = SyntheticEnsembleWorker.getInstance();
		// Scans every category the registry lists for the sequence's type and keeps the last
		// ExponentWorker found.
		for (String category : registry.listWorkers(true, view.getWorker().getType()))
			for (EnsembleWorker_Base w : registry.workersOf(category))
				if (w instanceof ExponentWorker)
					prototype = w;
		WorkerMenuButton button = new WorkerMenuButton(view.getWorker(), true, view);
		// The event's source is a WorkerMenuItem wrapping the prototype, as a click on that menu
		// entry delivers.
		button.actionPerformed(new ActionEvent(new WorkerMenuButton.WorkerMenuItem(prototype), 0, ""));
		EnsembleWorker_Sequence sequence = view.getWorker();
		assertEquals(1, sequence.size());
		assertTrue(sequence.worker(0) instanceof ExponentWorker);
		// The sequence holds a new instance, so the registry's prototype is not shared with it.
		assertNotSame(prototype, sequence.worker(0));
		// The editor panel's first child is the added worker's own editor widget.
		assertSame(sequence.worker(0).editorWidget(), view.editorPanel.getComponent(0));
	}
}

/*
 * Drives a two-page wizard to check that Next stays disabled until the current page reports itself
 * complete, and that Finish ends the run with each page's values applied once. run blocks on the
 * test thread until the wizard closes. A helper thread therefore polls until the dialog is showing
 * and then queues the clicks on the event thread, writing the button states into an array for the
 * test thread to assert after run returns.
 */
package com.BrasaLin.Windows.Wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

class WizardDialogTest {

	/**
	 * A minimal page whose completeness the test switches by hand and which counts its applyValues
	 * calls.
	 */
	static class Page extends LinearLayoutWidget implements WizardPage {
		GenericObjectListener listener = new GenericObjectListener();
		boolean complete = false;
		int applied = 0;

		Page() { super(Direction.Vertical, 0, null); }
		@Override public GenericObjectListener getListener() { return listener; }
		@Override public boolean isComplete() { return complete; }
		@Override public void applyValues() { applied++; }
	}

	@Test
	void nextWaitsForACompletePageAndFinishCompletesTheWizard() {
		Page first = new Page(), second = new Page();
		second.complete = true;
		// Slot 0 holds Next's state before the first page is complete, slot 1 its state after.
		boolean[] nextEnabled = new boolean[2];
		WizardDialog wizard = new WizardDialog(new ArrayList<WizardDialog.Step>(Arrays.asList(
				new WizardDialog.Step(first, "One", ""), new WizardDialog.Step(second, "Two", ""))), "Wizard", 400, 300);
		// The clicks can't come from the test thread because run does not return until Finish is
		// pressed.
		new Thread(() -> {
			while (!wizard.isShowing()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
			SwingUtilities.invokeLater(() -> {
				// This click comes while the first page is incomplete, and the assertions expect
				// the wizard to stay put with Next disabled.
				wizard.nextButton.doClick();
				nextEnabled[0] = wizard.nextButton.isEnabled();
				first.complete = true;
				// The broadcast makes the wizard ask isComplete again; changing the field on its
				// own is not what the test relies on.
				first.listener.broadcast(first, null);
				nextEnabled[1] = wizard.nextButton.isEnabled();
				wizard.nextButton.doClick();
				wizard.finishButton.doClick();
			});
		}).start();
		wizard.run();
		assertFalse(nextEnabled[0]);
		assertTrue(nextEnabled[1]);
		assertTrue(wizard.completed);
		// Each page is applied exactly once, even though Next was clicked twice.
		assertEquals(1, first.applied);
		assertEquals(1, second.applied);
	}
}

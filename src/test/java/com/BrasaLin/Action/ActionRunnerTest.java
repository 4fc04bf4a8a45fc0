/*
 * Checks ActionRunner.execute through its effects on ActionBase: initialize runs before execute,
 * leftover failure state is cleared, the title goes out as a level-1 message and progress ends at
 * 100. A thrown exception, a cancelled run and an importer with no input all make execute return
 * false and mark the action failed.
 */
package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.Import.TraceGridImporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionRunnerTest {

	/**
	 * Records each message with its level as a prefix; percent starts at -1 so that a percentage
	 * that was never set shows.
	 */
	static class Recorder implements IProgressMonitor {
		List<String> messages = new ArrayList<String>();
		double percent = -1;
		public void setMessage_Level1(String m) { messages.add("1:" + m); }
		public void setMessage_Level2(String m) { messages.add("2:" + m); }
		public void setPercentDone(double p) { percent = p; }
	}

	@Test
	void runsInitializedActionAndReportsProgressAndCompletion() {
		Recorder rec = new Recorder();
		// The instance initializer gives the action a failed flag and an error message left from
		// before, which the run must clear.
		ActionBase action = new ActionBase() {
			boolean initialized;
			{ title = "job"; failed = true; errorMessage = "old"; }
			protected void initialize() { initialized = true; }
			public boolean execute(IProgressMonitor m) {
				assertTrue(initialized);
				m.setMessage_Level2("half");
				m.setPercentDone(50);
				return true;
			}
		};
		assertTrue(new ActionRunner(rec).execute(action));
		assertFalse(action.failed);
		assertNull(action.errorMessage);
		assertTrue(rec.messages.contains("1:job"));
		assertTrue(rec.messages.contains("2:half"));
		// execute stopped at 50, so the 100 comes from the runner.
		assertEquals(100, rec.percent);
	}

	@Test
	void failureIsReportedWithItsMessage() {
		Recorder rec = new Recorder();
		ActionBase throwing = new ActionBase() {
			public boolean execute(IProgressMonitor m) { throw new IllegalStateException("disk full"); }
		};
		assertFalse(new ActionRunner(rec).execute(throwing));
		assertTrue(throwing.failed);
		assertEquals("disk full", throwing.errorMessage);
		assertEquals("2:disk full", rec.messages.get(rec.messages.size() - 1));

		ActionBase cancelled = new ActionBase() {
			// Inside the anonymous class, cancelled names the action's own field, not the local
			// variable being declared; the action sets no message, yet one is there afterwards.
			public boolean execute(IProgressMonitor m) { cancelled = true; return false; }
		};
		assertFalse(new ActionRunner(rec).execute(cancelled));
		assertTrue(cancelled.failed);
		assertNotNull(cancelled.errorMessage);
	}

	@Test
	void importerWithoutInputFailsThroughTheRunner() {
		TraceGridImporter importer = new TraceGridImporter();
		assertFalse(new ActionRunner().execute(importer));
		assertTrue(importer.failed);
	}
}

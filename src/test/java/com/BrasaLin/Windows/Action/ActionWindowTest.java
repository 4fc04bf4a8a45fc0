/*
 * Checks that ActionWindow runs an ActionList's actions in order, shows each as done, failed with
 * its message, or waiting, and starts none after the first failure.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ActionWindowTest {

	/**
	 * The action reports 50% progress and succeeds only when error is null. It stores error in
	 * errorMessage, which the window shows after "failed: ".
	 */
	static ActionBase action(String title, final String error) {
		ActionBase a = new ActionBase() {
			public boolean execute(IProgressMonitor m) {
				m.setPercentDone(50);
				errorMessage = error;
				return error == null;
			}
		};
		a.title = title;
		return a;
	}

	@Test
	void runsTheListInOrderAndStopsAtTheFirstFailure() throws Exception {
		ActionList list = new ActionList();
		list.add(action("export", null));
		list.add(action("import", "file missing"));
		list.add(action("reload", null));
		ActionWindow window = new ActionWindow(list);
		for (int i = 0; i < 100 && !window.lines.get(1).contains("failed"); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {});
		}
		assertEquals("export: done", window.lines.get(0));
		assertEquals("import: failed: file missing", window.lines.get(1));
		assertEquals("reload: waiting", window.lines.get(2));
		window.dispose();
	}
}

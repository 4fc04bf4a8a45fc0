/*
 * Opens the sequence dialog, whose constructor does not return while it is shown, and has a helper
 * thread click its run button. Afterwards it looks through the showing windows for a list whose
 * first entry starts with "Sequence", the sign that the sequence reached another window.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SequenceDialogTest {

	@Test
	void runHandsTheSequenceToAnActionWindow() {
		new Thread(() -> {
			SequenceDialog dialog = null;
			while (dialog == null) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
				for (Window w : Window.getWindows())
					if (w instanceof SequenceDialog && w.isShowing()) dialog = (SequenceDialog) w;
			}
			SwingUtilities.invokeLater(dialog.runButton::doClick);
		}).start();
		// The constructor returns only once run has closed the dialog.
		new SequenceDialog();
		String line = null;
		// Every showing window is scanned; the last one with a non-empty list sets line.
		for (Window w : Window.getWindows()) {
			JList<?> list = w.isShowing() ? list(w) : null;
			if (list != null && list.getModel().getSize() > 0) line = list.getModel().getElementAt(0).toString();
		}
		assertTrue(line != null && line.startsWith("Sequence"), String.valueOf(line));
	}

	/**
	 * Returns the first JList found depth first, or null.
	 */
	static JList<?> list(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JList) return (JList<?>) c;
			if (c instanceof Container && list((Container) c) != null) return list((Container) c);
		}
		return null;
	}
}

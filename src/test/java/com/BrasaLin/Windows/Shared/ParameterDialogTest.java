/*
 * Checks the parameter dialog built from a title and a list of names, with one label and one text
 * field per name. A helper thread fills the fields and clicks OK or Cancel once the modal window
 * is showing, while the test thread waits in showDialog. The tests then read the values back
 * through getValue, which takes a fallback and bounds, and through getText, and check how accepted
 * is set when the same dialog is shown twice.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ParameterDialogTest {

	// Runs the user's action on the event thread once the (modal) window is up
	static void whenShown(Window window, Runnable action) {
		new Thread(() -> {
			while (!window.isShowing()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
			SwingUtilities.invokeLater(action);
		}).start();
	}

	@Test
	void typedValuesReachTheCallerAfterOk() {
		// Three names after the title give three fields and three labels, in the order given.
		ParameterDialog dialog = new ParameterDialog(null, "Pick", "Velocity", "Offset", "Name");
		assertEquals(3, dialog.fields.size());
		assertEquals("Offset", dialog.labels.get(1).getText());
		whenShown(dialog, () -> {
			dialog.fields.get(0).setText("1500");
			dialog.fields.get(1).setText("abc");
			dialog.fields.get(2).setText("line7");
			dialog.okButton.doClick();
		});
		dialog.showDialog();
		assertTrue(dialog.accepted);
		// By the cases here getValue takes the field index, a fallback, a lower and an upper
		// bound; 1500 lies within 500 to 10000 and comes back as typed.
		assertEquals(1500, dialog.getValue(0, 3000, 500, 10000));
		// "abc" cannot be read as a number, so the fallback 500 is returned.
		assertEquals(500, dialog.getValue(1, 500, 100, 2000));
		assertEquals("line7", dialog.getText(2));
	}

	@Test
	void valueOutsideItsRangeIsRefused() {
		ParameterDialog dialog = new ParameterDialog(null, "Layers", "Velocity", "Intercept");
		whenShown(dialog, () -> {
			dialog.fields.get(0).setText("50000");
			dialog.fields.get(1).setText("-7000");
			dialog.okButton.doClick();
		});
		dialog.showDialog();
		// 50000 is held at the upper bound 10000, and the field is rewritten with that value as
		// "10000.0".
		assertEquals(10000, dialog.getValue(0, 3000, 500, 10000));
		assertEquals("10000.0", dialog.fields.get(0).getText());
		// -7000 is raised to the lower bound -100.
		assertEquals(-100, dialog.getValue(1, 100, -100, 100000));
	}

	@Test
	void cancelOfAReusedDialogIsNotAccepted() {
		ParameterDialog dialog = new ParameterDialog(null, "Name", "Name");
		whenShown(dialog, () -> dialog.okButton.doClick());
		dialog.showDialog();
		assertTrue(dialog.accepted);
		whenShown(dialog, () -> {
			dialog.fields.get(0).setText("other");
			dialog.cancelButton.doClick();
		});
		dialog.showDialog();
		// Cancel on a later showing must clear the earlier accepted, and getText then gives null
		// rather than the typed "other".
		assertFalse(dialog.accepted);
		assertNull(dialog.getText(0));
	}
}

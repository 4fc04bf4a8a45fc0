/*
 * Checks that the delay-mode and delay-value dialogs store their choices in the open project and
 * that Cancel stores nothing. Each dialog's load method shows it modally and returns only once it
 * closes. whenShown therefore starts a polling thread before that call, and the thread presses the
 * buttons on the event thread once the window appears.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayValueMode;
import com.BrasaLin.Refraction.RefractionContext;
import java.awt.Window;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayModeValueDialogTest
{
	@TempDir
	File dir;

	/** Runs the action on the event thread once the window is showing (the dialogs are modal). */
	static void whenShown(Window window, Runnable action)
	{
		// Polls every 20 ms with no time limit and stops quietly if interrupted.
		new Thread(() -> {
			while (!window.isShowing())
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			SwingUtilities.invokeLater(action);
		}).start();
	}

	@Test
	void dialogsStoreModeAndClampedValueInTheProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "d").getAbsolutePath());

		DelayModeDialog mode = new DelayModeDialog();
		whenShown(mode, () -> { mode.modeSelector.setSelectedIndex(1); mode.okButton.doClick(); });
		mode.loadMode();
		assertEquals(DelayMode.fromIndex(1), context.getDelayMode());

		DelayValueDialog value = new DelayValueDialog();
		whenShown(value, () -> { value.modeSelector.setSelectedIndex(2); value.valueField.setText("25000"); value.okButton.doClick(); });
		value.loadValues();
		assertTrue(value.accepted);
		assertEquals(DelayValueMode.fromIndex(2), context.getDelayValueMode());
		// The typed value 25000 is stored as 12000, so the dialog clamps it.
		assertEquals(12000.0, context.getDelayValue(), 0.0);

		DelayValueDialog cancelled = new DelayValueDialog();
		// After Cancel with 300 typed, the stored value stays 12000.
		whenShown(cancelled, () -> { cancelled.valueField.setText("300"); cancelled.cancelButton.doClick(); });
		cancelled.loadValues();
		assertEquals(12000.0, context.getDelayValue(), 0.0);
		context.close();
	}
}
